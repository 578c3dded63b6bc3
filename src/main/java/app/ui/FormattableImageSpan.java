/*
 * Image span that can be passed as a format argument. When formatted into Spannable output, it
 * appends fixed placeholder text from TextDecoder and attaches itself over that text, so the image
 * replaces it when rendered. Any other output type gets nothing, and the flags, width and
 * precision are ignored.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import app.lifecycle.TextDecoder;

import java.io.IOException;
import java.util.Formattable;
import java.util.Formatter;

public class FormattableImageSpan extends ImageSpan implements Formattable
{

    public FormattableImageSpan(Drawable drawable)
    {
        super(drawable);
    }

    @Override
    public void formatTo(Formatter formatter, int flags, int width, int precision)
    {
        Appendable out = formatter.out();
        if (out instanceof Spannable s)
        {
            // The start is read before appending so the span covers exactly the appended text.
            int start = s.length();
            try
            {
                String text = TextDecoder.decode("T2UZbxhpPg==", "testflag");
                out.append(text);
                // Inclusive-exclusive: text inserted at the span's start joins the span, while
                // text at its end does not.
                s.setSpan(this, start, start + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}

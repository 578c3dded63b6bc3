/*
 * Wraps the text in a SpannableString. When the drawable loads and the index is in range, it sets
 * an ImageSpan over exactly one character.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

/**
 * Builds text with a drawable shown in place of one of its characters.
 */
public class SpanBuilder {

    /** The character at index is replaced by the drawable, drawn at width x height pixels. */
    public static CharSequence withImage(Context context, String text, int drawableRes, int index, int width, int height) {
        SpannableString span = new SpannableString(text);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // Either failure returns the text unstyled rather than throwing. For "ab", only index 0 or
        // 1 gets the image.
        if (drawable == null || index < 0 || index >= text.length()) {
            return span;
        }
        // ImageSpan sizes and draws by the drawable's bounds, so without setBounds the image would
        // take up no space.
        drawable.setBounds(0, 0, width, height);
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}

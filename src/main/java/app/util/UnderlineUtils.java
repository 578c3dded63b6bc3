/*
 * Wraps the text in a SpannableString with one UnderlineSpan from start to end, sets it on the
 * view, and returns the same view for chaining. Indices outside the text make setSpan throw.
 */
package app.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public final class UnderlineUtils {

    public static TextView underlineText(TextView tv,
                                         String text,
                                         int start, int end, int flags) {
        SpannableString sb = new SpannableString(text);
        sb.setSpan(new UnderlineSpan(), start, end, flags);
        tv.setText(sb);
        return tv;
    }
}

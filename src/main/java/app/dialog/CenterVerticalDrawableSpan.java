/*
 * Draws a resource drawable centred on the text's vertical midpoint, and widens the line metrics
 * so the drawable fits. Sizing and loading come from ResourceDrawableSpan, whose bounds start at
 * 0,0.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class CenterVerticalDrawableSpan extends ResourceDrawableSpan {
    public CenterVerticalDrawableSpan(Context context, int resId, int width, int height) {
        super(context, resId, width, height);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text's midpoint sits at descent minus half the font height, and the drawable's top
        // goes half its height above that. For example, with ascent -30, descent 8 and a 20px
        // drawable, the result is 8-19-10 = -21 relative to the baseline.
        int transY = fm.descent - (fm.descent - fm.ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2;
        transY += y;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint =  paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            // With the same numbers, centerY = -30+19 = -11, so ascent becomes -21 and bottom
            // becomes -1, enough to hold the 20px drawable.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // The advance width is rect.right, which equals the width because the bounds start at 0.
        return rect.right;
    }
}

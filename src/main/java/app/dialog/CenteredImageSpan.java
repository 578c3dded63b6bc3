/*
 * Draws an ImageSpan drawable centred vertically between the baseline's ascent and descent; sizing
 * is left to ImageSpan.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // For example, with y=100, ascent -30, descent 8 and a 20px-high drawable: (108+70)/2 - 10
        // = 79.
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}

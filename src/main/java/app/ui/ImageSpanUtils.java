/*
 * Builds a SpannableString that puts an icon in front of text. The drawable is sized to a square
 * of dp converted to pixels and set over the first of two leading spaces. The nested span centres
 * it in the line and swallows any exception while drawing or measuring, in which case it draws
 * nothing or reports a width of 16.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class ImageSpanUtils
{
    public static SpannableString createImageText(Context context, int imgRes, String text, int dp) {
        // Two spaces: the image replaces the first, and the second keeps a gap before the text.
        SpannableString spannableString = new SpannableString("  " + text);
        Drawable drawable = context.getResources().getDrawable(imgRes);
        // Rounds dp to pixels; e.g. density 1.5 and 15 dp give 22.5 + 0.5, which truncates to 23.
        int size = (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);
        drawable.setBounds(0, 0, size, size);

        PaddedImageSpan paddedImageSpan = new PaddedImageSpan(drawable);
        // Exclusive-exclusive, so text inserted at either edge does not extend the image span.
        spannableString.setSpan(paddedImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static class PaddedImageSpan extends ImageSpan {

        public PaddedImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            try
            {
                Drawable drawable = getDrawable();
                canvas.save();
                // Centres the image in the line box, using the bottom bound as its height (the top
                // is set to 0 above). Example: top 0, bottom 60 and a 40px image give a shift of
                // 10.
                int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            } catch (Exception ignore) {}

        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            try
            {
                Rect rect = getDrawable().getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();

                    int fontHeight = fmPaint.bottom - fmPaint.top;
                    int drHeight = rect.bottom - rect.top;
                    // The metrics are centred on the image's middle and reach a quarter of the
                    // font height past it on each side. Example: a 40px image and font height 48
                    // give top 8 and bottom 32, so ascent is -32 and descent is 8.
                    int top = drHeight / 2 - fontHeight / 4;
                    int bottom = drHeight / 2 + fontHeight / 4;

                    fm.ascent = -bottom;
                    fm.top = -bottom;
                    fm.bottom = top;
                    fm.descent = top;
                }
                return rect.right;
            } catch (Exception ignore) {}
            // Fixed width of 16 pixels, used when measuring threw.
            return 0x10;
        }
    }
}

/*
 * Image span that centres its drawable vertically on the text line. getSize reports the drawable's
 * right bound as the width and rewrites the line metrics around the text's centre. draw translates
 * the canvas so the drawable's middle sits on that same centre.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(
            Canvas canvas,
            CharSequence text,
            int start,
            int end,
            float x,
            int top,
            int y,
            int bottom,
            Paint paint)
    {
        Drawable drawable = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y是绘制文本的基线坐标
        // fm.descent 和 fm.ascent 分别是字体的下降线和上升线的高度
        // fm.descent - fm.ascent 就是文本的总高度

        // 计算垂直居中位置
        int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;

        // 平移画布到绘制图片的新位置
        canvas.translate(x, transY);

        // 在平移后的位置绘制图片
        drawable.draw(canvas);

        // 恢复画布状态，避免影响其他文本的绘制
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();

        // 设置fm以确保图片垂直居中
        if (fm != null) {
            Paint.FontMetricsInt originalFm = paint.getFontMetricsInt();
            int descent = originalFm.descent;
            int ascent = originalFm.ascent;

            int imageHeight = rect.bottom - rect.top;
            int halfTextHeight = (descent - ascent) / 2;
            int halfImageHeight = imageHeight / 2;
            // The centre relative to the baseline is halfTextHeight + ascent. With ascent -40,
            // descent 10 and a 30px image this is -15, so ascent and top become -30 and descent
            // and bottom become 0.
            int centerOffset = halfTextHeight + ascent - (halfImageHeight);

            fm.ascent = centerOffset;
            fm.top = centerOffset;
            fm.descent = halfTextHeight + ascent + halfImageHeight;
            fm.bottom = halfTextHeight + ascent + halfImageHeight;
        }

        // The width is the right bound, which equals the drawable's width only when its left bound
        // is 0.
        return rect.right;
    }
}

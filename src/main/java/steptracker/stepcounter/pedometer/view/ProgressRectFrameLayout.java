/*
 * Draws a rectangular progress outline around the layout's children: a thin background stroke
 * around the whole rectangle, then a thicker stroke that starts near the middle of the top edge
 * and runs clockwise as far as progressPercent allows. onDraw first splits the perimeter into five
 * pieces in edgeRatios. It then asks segmentFraction how much of each piece the current progress
 * covers, and scales each leg of progressPath by that amount. A single Paint is reconfigured for
 * the two strokes on every draw.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.lifecycle.TextDecoder;

public class ProgressRectFrameLayout extends FrameLayout {
    private final float density;

    private int progressWidth = 13;
    private int bgStrokeWidth = 3;
    private int progressColor;
    private int bgColor;
    private int cornerRadius = 6;
    private float progressPercent = 0f;
    /**
     * Integer division, so 13/4 gives 3 dp; the progress path starts this far left of the top
     * middle, and its first leg is lengthened by the same amount.
     */
    private int segmentGap = progressWidth/4;
    private Path bgPath = new Path();
    private Path progressPath = new Path();
    private Paint paint = new Paint();
    PathEffect cornerEffect;
    /**
     * Perimeter shares, refilled in each onDraw, for the right half of the top edge, the right
     * edge, the bottom edge, the left edge and the left half of the top; together they sum to 1.
     */
    float[] edgeRatios = new float[5];

    public ProgressRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        progressColor = Color.parseColor(TextDecoder.decode("UEYyRjRGRg==", "testflag"));
        bgColor = Color.parseColor(TextDecoder.decode("UDFCZhRmD2Zm", "testflag"));
        cornerEffect = new CornerPathEffect(cornerRadius * density);
        // ViewGroups skip onDraw by default; without this call the outline would never be painted.
        setWillNotDraw(false);
    }

    /**
     * Returns how much of piece index the overall ratio covers, from 0 to 1, by first subtracting
     * every earlier piece. Example with width 200 and height 100 (pieces about 0.167, 0.167,
     * 0.333, 0.167, 0.167) and ratio 0.25: piece 0 gives 1; piece 1 is left with 0.083 and gives
     * 0.5; piece 2 is left with a negative rest and gives 0. Indices outside the array give 0.
     */
    private float segmentFraction(float ratio, int index) {
        if (index < 0 || index >= edgeRatios.length)
            return 0;
        for (int i = 1; i < index + 1; i++) {
            ratio -= edgeRatios[i - 1];
        }
        if (ratio > edgeRatios[index]) {
            return 1f;
        } else if (ratio > 0){
            return ratio / edgeRatios[index];
        } else {
            return 0;
        }
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置路径参数
        final int width = getWidth();
        final int height = getHeight();
        edgeRatios[0] = width * 0.25f / (width + height);
        edgeRatios[1] = height * 0.5f / (width + height);
        edgeRatios[2] = edgeRatios[0] * 2;
        edgeRatios[3] = edgeRatios[1];
        edgeRatios[4] = edgeRatios[0];
        final float strokeWidth = progressWidth * density;
        final float gap = segmentGap * density;
        bgPath.reset();
        progressPath.reset();
        bgPath.moveTo(strokeWidth / 2f, strokeWidth / 2f); //左上角
        bgPath.rLineTo(width - strokeWidth, 0);
        bgPath.rLineTo(0, height - strokeWidth);
        bgPath.rLineTo(strokeWidth - width, 0);
        bgPath.close();
        // Each following leg is scaled by its piece's fraction, so the path stops partway along
        // the first edge that progress does not fully cover.
        progressPath.moveTo(width / 2f - gap, strokeWidth / 2f); //上路中
        progressPath.rLineTo((width / 2f + gap - strokeWidth/2f) * segmentFraction(progressPercent, 0), 0);
        progressPath.rLineTo(0, (height - strokeWidth) * segmentFraction(progressPercent, 1));
        progressPath.rLineTo((strokeWidth - width) * segmentFraction(progressPercent, 2), 0);
        progressPath.rLineTo(0, (strokeWidth - height) * segmentFraction(progressPercent, 3));
        progressPath.rLineTo((width/2 + gap - strokeWidth)* segmentFraction(progressPercent, 4), 0);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(cornerEffect);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // The background is stroked first so the thicker progress stroke paints over it.
        paint.setStrokeWidth(bgStrokeWidth * density);
        paint.setColor(bgColor);
        canvas.drawPath(bgPath, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        canvas.drawPath(progressPath, paint);
    }

    /**
     * A redraw is requested only when the color actually changes.
     */
    public void setProgressColor(int color) {
        if (color != progressColor) {
            progressColor = color;
            postInvalidate();
        }
    }

    /**
     * Only stores the value, as a fraction of the perimeter from 0 to 1; it is read at the next
     * onDraw, so the caller must trigger a redraw for it to show.
     */
    public void setProgressPercent(float ratio) {
        progressPercent = ratio;
    }
}

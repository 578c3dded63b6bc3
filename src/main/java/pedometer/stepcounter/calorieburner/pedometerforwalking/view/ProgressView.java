/*
 * Ring progress indicator that draws an arc from the top whose sweep is progress in degrees, drawn
 * as at least 10 and at most 350, with filled dots at both ends. setProgress sets the stroke width
 * (in dp, scaled by density) and progress and redraws; onMeasure stores the size that onDraw and
 * drawCapAt read.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 环形进度条
 *
 */
public class ProgressView extends View {
    private Paint ringPaint = new Paint();
    private float ringWidth = 14;
    /**
     * Sweep in degrees; 200 until setProgress is called.
     */
    private int progress = 200;
    private int ringColor;
    private float density;

    RectF ringBounds = new RectF();
    private int viewHeight;
    private int viewWidth;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        density = context.getResources().getDisplayMetrics().density;

        ringColor = context.getResources().getColor(R.color.blue_1478ef);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        density = context.getResources().getDisplayMetrics().density;
        ringColor = context.getResources().getColor(R.color.blue_1478ef);
    }

    /**
     * Fills a dot of diameter imgSize at an angle on the ring's centre line, measured clockwise
     * from the top; e.g. outR 100, stroke 20, width 220 at 90 degrees gives centre (210, 110), the
     * right-hand point. This matches the arc in a square view.
     */
    private void drawCapAt(Canvas canvas, float outR,float imgSize,int degree) {
        ringPaint.setStrokeWidth(0);
        ringPaint.setStyle(Paint.Style.FILL);
        double deltaX,deltaY;
        deltaX = outR * Math.sin(Math.PI * degree / 180);
        deltaY = outR * (1-Math.cos(Math.PI * degree / 180));
        canvas.drawCircle((float) (viewWidth/2+deltaX), (float) (imgSize/2+deltaY),imgSize/2,ringPaint);
    }

    public void setProgress(float strokeWidth,int progress) {
        this.ringWidth = strokeWidth;
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float strokeWidth = ringWidth * density;
        // Radius of the stroke's centre line, so the end dots sit on the arc.
        float outR = (Math.min(viewWidth, viewHeight) - strokeWidth) / 2.0f;

        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setPathEffect(null);
        ringPaint.setColor(ringColor);

        ringBounds.set(
                strokeWidth / 2.0f,
                strokeWidth / 2.0f,
                viewWidth - strokeWidth / 2.0f,
                viewHeight - strokeWidth / 2.0f);


        // Small values are drawn as a fixed 10-degree stub and large ones as 350 degrees, so the
        // two end dots never overlap.
        if(progress <= 10) {
            canvas.drawArc(ringBounds, -90,10, false, ringPaint);
            drawCapAt(canvas,outR,strokeWidth,0);
            drawCapAt(canvas,outR,strokeWidth,10);
        } else if(progress >= 350) {
            canvas.drawArc(ringBounds, -90,350, false, ringPaint);
            drawCapAt(canvas,outR,strokeWidth,0);
            drawCapAt(canvas,outR,strokeWidth,350);
        } else {
            if(progress <= 270) {
                canvas.drawArc(ringBounds, -90,progress, false, ringPaint);
                drawCapAt(canvas,outR,strokeWidth,0);
            } else {
                // Above 270 the arc starts at 10 degrees instead of 0 and still ends at progress;
                // e.g. 300 draws 10 to 300 with dots at both ends.
                canvas.drawArc(ringBounds, -80,progress-10, false, ringPaint);
                drawCapAt(canvas,outR,strokeWidth,10);
            }
            drawCapAt(canvas,outR,strokeWidth,progress);

        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST and the suggested minimum
        // when unspecified.
        this.viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        this.viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }
}

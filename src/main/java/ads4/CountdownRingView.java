/*
 * Draws a circular countdown indicator: a translucent filled disc, a white arc that sweeps
 * clockwise from the top, and a number at the centre. setProgress sets a target angle, and onDraw
 * moves the drawn angle toward that target at speed degrees per second of uptime, calling
 * invalidate each frame until it gets there. onSizeChanged computes the oval bounds and configures
 * the arc and fill paints. Drawing before the first size change therefore uses an empty rectangle
 * and default paints. setMax turns a duration into a speed, so that one full 360-degree sweep
 * takes that many seconds.
 */
package ads4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public class CountdownRingView extends View {

    public final Paint arcPaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint textPaint = new Paint();
    public final DensityHelper dimens;
    /**
     * Drawn as plain text at the centre of the ring, with no range check.
     */
    public int digit;

    public RectF bounds = new RectF();

    /**
     * Uptime in milliseconds of the last animation step. Each frame's elapsed time is measured
     * from it, so it is refreshed whenever animation resumes; otherwise the first step would jump
     * by the whole idle time.
     */
    public long lastFrameTime = 0;
    /**
     * Sweep angle currently drawn, in degrees from 0 to 360.
     */
    public float progress = 0;
    /**
     * Sweep angle the arc animates toward, in degrees; setProgress sets it to its clamped fraction
     * times 360.
     */
    public float targetProgress = 0;
    // Degrees per second
    public float speed = 230;
    /**
     * When true, the next setProgress call restarts the drawn arc from zero before it applies the
     * new target.
     */
    public boolean resetPending = false;

    public CountdownRingView(Context context) {
        super(context);

        dimens = DensityHelper.from(context);
    }

    public final void initPaints() {
        arcPaint.setColor(Color.WHITE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dimens.dpToPx(1));

        fillPaint.setColor(0x88000000);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(dimens.dpToPx(4));
    }

    public final void updateBounds(int w, int h) {
        int pT = getPaddingTop();
        int pB = getPaddingBottom();
        int pL = getPaddingLeft();
        int pR = getPaddingRight();

        // The 1dp inset inside the padding keeps the outer half of the 1dp stroke, which is
        // centred on the oval path, from being clipped at the view edge.
        bounds = new RectF(
                pL + dimens.dpToPx(1),
                pT + dimens.dpToPx(1),
                w - pR - dimens.dpToPx(1),
                h - pB - dimens.dpToPx(1)
        );
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(bounds, fillPaint);

        boolean invalidate = false;
        // The step is elapsed seconds times speed; for example, 50 ms at 230 degrees per second
        // advances 11.5 degrees. Math.min stops the arc exactly at the target, and a target below
        // the current progress makes the arc snap down at once.
        if (progress != targetProgress) {
            invalidate = true;
            float elapsed = (float) (SystemClock.uptimeMillis() - lastFrameTime) / 1000;
            float dx = elapsed * speed;

            progress = Math.min(progress + dx, targetProgress) ;

            lastFrameTime = SystemClock.uptimeMillis();
        }

        float p = progress;

        // In the layout editor preview the ring is always drawn full.
        if (isInEditMode()) p = 360;

        // A start angle of -90 is the top of the oval, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90, p, false, arcPaint);


        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(dimens.dpToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        int xPos = (int) bounds.centerX();

        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically; with ascent -11 and descent 3 the baseline sits 4 px below centreY.
        int yPos = (int) ((bounds.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2)));
        canvas.drawText(String.valueOf(digit), xPos, yPos, textPaint);

        // Another frame is scheduled only while the arc is still moving toward its target.
        if (invalidate) invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default content size is 28dp square, and padding is added on top of it.
        final int defaultWidth = dimens.dpToPx(28);
        final int defaultHeight = dimens.dpToPx(28);

        int widthResult = defaultWidth + getPaddingLeft() + getPaddingRight();
        int heightResult =  defaultHeight + getPaddingTop() + getPaddingBottom();

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            widthResult = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthResult = Math.min(widthResult, widthSize);
        }

        // When the width is EXACTLY, the height takes the height spec size whatever its own mode
        // is; for example, width EXACTLY 40 with height AT_MOST 100 gives a height of 100.
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) {
            heightResult = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightResult = Math.min(heightResult, heightSize);
        }

        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds depend on the new size and padding, and the paints are set up here as well, so
        // both are ready before the redraw.
        updateBounds(w, h);
        initPaints();
        invalidate();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            // Restarting the frame clock on becoming visible keeps the time spent hidden from
            // counting as one large animation step.
            lastFrameTime = SystemClock.uptimeMillis();
        }
    }

    public void setDigit(int value) {
        digit = value;
    }
    public void setMax(float value) {
        // Zero or negative values are ignored and the previous speed is kept. For example, 5 gives
        // 72 degrees per second, so a full sweep takes 5 seconds.
        if (value > 0) {
            speed = 360 / value;
        }
    }

    public void setProgress(float v) {
        if (resetPending) {
            progress = 0;
            resetPending = false;
        }

        // The input is a fraction clamped to the range 0 to 1.
        float f = v;
        if (f > 1) {
            f = 1;
        }
        else if (f < 0) f = 0;

        if (f == targetProgress) return;

        // If the arc is idle, the clock restarts so that the first step does not include the idle
        // time.
        if (progress == targetProgress) {
            lastFrameTime = SystemClock.uptimeMillis();
        }

        // For example, 0.25 becomes a target of 90 degrees.
        targetProgress = Math.min(f * 360, 360);

        invalidate();
    }
}

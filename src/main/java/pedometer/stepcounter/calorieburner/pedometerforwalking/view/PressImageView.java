/*
 * Image view that must be held to click: pressing grows a ring clockwise from the top by 10
 * degrees every 30 ms, and lifting once it reaches 360 calls performClick. Lifting early,
 * cancelling or dragging outside shrinks the ring back to 0. onTouchEvent only sets angleStep and
 * posts this Runnable; run() draws the current angle, advances it and reposts itself until it
 * reaches 0 or 360.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

//按住动效
public class PressImageView extends AppCompatImageView implements Runnable {
    private Paint ringPaint = new Paint();
    /**
     * Current ring angle in degrees, kept between 0 and 360 by run().
     */
    private int sweepAngle = 0;
    /**
     * Degrees added per tick: positive grows, negative shrinks, 0 means idle.
     */
    private int angleStep = 0;
    RectF ringBounds = new RectF();
    /**
     * Width in dp; multiplied by density when drawn.
     */
    private float ringWidth;
    private int ringColor;
    private float density;

    public PressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        this.ringColor = -1;
        ringWidth = 5;
    }

    private void setSweepAngle(int angle) {
        sweepAngle = angle;
        invalidate();
    }

    /**
     * Stops pending ticks so run() does not keep reposting after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    /**
     * The bounds are inset by half the stroke so the ring stays inside the canvas; -90 starts the
     * arc at the top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        float strokeWidth = ringWidth * density;
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setPathEffect(null);
        ringPaint.setColor(ringColor);
        ringBounds.set(
                strokeWidth / 2.0f,
                strokeWidth / 2.0f,
                w - strokeWidth / 2.0f,
                h - strokeWidth / 2.0f);
        canvas.drawArc(ringBounds, -90, sweepAngle, false, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so secondary-pointer actions fall to default and are
        // consumed unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                angleStep = 10;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the ring is full, angleStep is 0, so dragging outside no longer shrinks it.
                if (angleStep > 0 &&
                        (event.getX() < 0 || event.getX() > getWidth()
                        || event.getY() < 0 || event.getY() > getHeight())) {
                    angleStep = -20;
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                angleStep = -10;
                break;
            case MotionEvent.ACTION_UP:
                // A full ring on release clicks and resets to 0 at once instead of animating back.
                if (sweepAngle == 360) {
                    performClick();
                    sweepAngle = 0;
                    removeCallbacks(this);
                    postInvalidate();
                    return true;
                }
                angleStep = -20;
                break;
            default:
                return true;
        }
        // Removing before posting keeps only one tick chain running.
        removeCallbacks(this);
        post(this);
        return true;
    }


    public void setRingColorResId(int colorId) {
        ringColor = ContextCompat.getColor(getContext(), colorId);
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    /**
     * Resets the angle without redrawing or changing angleStep.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        sweepAngle = 0;
    }

    @Override
    public void run() {
        if (angleStep != 0) {
            // Keeps ticking while inside (0, 360) or at a bound moving inward; e.g. growing from
            // 350 sets 360, and the next tick stops there. Shrinking from 50 by 20 reaches -10,
            // which the else branch clamps to 0.
            if ((0 < sweepAngle && sweepAngle < 360) ||
                    (0 == sweepAngle && angleStep > 0) ||
                    (360 == sweepAngle && angleStep < 0)) {
                postDelayed(this, 30);
            } else {
                if (0 > sweepAngle) {
                    sweepAngle = 0;
                } else if (360 < sweepAngle) {
                    sweepAngle = 360;
                }
                angleStep = 0;
            }
            // The angle drawn is the one before this tick's step, so the step is applied one tick
            // later.
            setSweepAngle(sweepAngle);
            sweepAngle += angleStep;
        }
    }
}

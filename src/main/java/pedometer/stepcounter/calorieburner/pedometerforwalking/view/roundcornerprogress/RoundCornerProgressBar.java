/*
 * Draws a rounded track and a rounded fill whose width is the progress percent of the view width.
 * setProgress clamps the target to 0..100 and either applies it at once or, after enableAnimation,
 * starts a ValueAnimator from the current progress that writes the field and redraws on every
 * frame. At most one animator is held; each new setProgress and onDestroy cancel it.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view.roundcornerprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with round ends (0-100). With animation enabled a new progress is
 * reached over DEFAULT_DURATION ms.
 */
public class RoundCornerProgressBar extends View {
    /** Length in ms of an animated progress change, for every bar. */
    public static long DEFAULT_DURATION = 500;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress = 0f;
    private boolean animationEnabled = false;
    private ValueAnimator animator;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.WHITE);
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float target) {
        // Clamp examples: 130 becomes 100 and -5 becomes 0.
        float clamped = Math.max(0f, Math.min(100f, target));
        // Cancelling first keeps an older animation from writing progress after this call; the new
        // animation then starts from wherever the old one stopped.
        cancelAnimation();
        if (!animationEnabled) {
            progress = clamped;
            invalidate();
            return;
        }
        // DEFAULT_DURATION is read when each animation starts, so changing it affects later
        // changes on every bar.
        animator = ValueAnimator.ofFloat(progress, clamped).setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Stops a running animation; the page calls it when it goes. */
    public void onDestroy() {
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius makes each end a full semicircle.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // Fill width example: a 200 px wide bar at progress 25 gets its right edge at 50; the same
        // rect object is reused for both shapes.
        rect.right = getWidth() * progress / 100f;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}

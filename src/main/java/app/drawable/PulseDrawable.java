/*
 * Draws a faint white disc of radius minRadius, with two white rings pulsing outwards from it.
 * start staggers the rings, and run invalidates and reschedules itself about every 16ms, so a host
 * callback must be attached. draw works out each ring's progress through a 3000ms cycle from its
 * start time. requestStop lets each ring finish its cycle before draw calls stop, while stop ends
 * at once; calling start during a pending stop restarts once the rings finish.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public class PulseDrawable extends Drawable implements Animatable, Runnable {

    private final static float DURATION = 3000;
    private final static int RINGS_COUNT = 2;

    private Paint fillPaint;
    private Paint ringPaint;

    private long[] ringStartTimes = new long[RINGS_COUNT];
    private boolean running = false;
    private boolean stopRequested = false;
    private boolean restartRequested = false;
    private float size;
    private float minRadius;

    public PulseDrawable(float size, float minRadius) {
        super();
        this.size = size;
        this.minRadius = minRadius;
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xffffffff);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xffffffff);
        fillPaint.setAlpha(10);
    }

    /**
     * Returns the fraction of the ring's current cycle, rolling its start time forward whole
     * cycles; 7500ms elapsed gives 0.5 and moves the start 6000ms later. It is negative before a
     * staggered start, 0 when not running, and -1 for a bad index. With a stop pending, a ring
     * past its cycle is pinned at 1.
     */
    private float getRingProgress(int ringNum) {
        if (!isRunning()) return 0;
        if (ringNum >= ringStartTimes.length || ringNum < 0) {
            return -1;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        float newTime = now - ringStartTimes[ringNum];
        float t = newTime / DURATION;
        while (t > 1) {
            if (stopRequested) {
                ringStartTimes[ringNum] = (long) (now - DURATION);
                return 1;
            }
            t -= 1;
            ringStartTimes[ringNum] += DURATION;
        }
        return t;
    }

    /**
     * Graceful stop: rings finish their current cycle, and any pending restart is dropped.
     */
    public void requestStop() {
        restartRequested = false;
        if (isRunning()) {
            stopRequested = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (ringStartTimes == null) return;
        Rect bounds = getBounds();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        canvas.drawCircle(cx, cy, minRadius, fillPaint);

        if (running) {
            // Stopping waits until no ring is mid-cycle; rings already at 1 are skipped so they
            // vanish.
            boolean allRingsStop = stopRequested;
            for (int i = 0; i < ringStartTimes.length; i++) {
                float progress = getRingProgress(i);
                if (progress < 0) {
                    continue;
                } else if (progress < 1) {
                    allRingsStop = false;
                } else {
                    if (stopRequested) {
                        continue;
                    }
                }
                // Alpha fades as 1 - p² up to 26 of 255, and the stroke grows to size - minRadius.
                // Drawing at minRadius + w/2 keeps the inner edge at minRadius and the outer edge
                // at most size; at p = 0.5, alpha is 19.
                float alpha = -progress * progress + 1;
                ringPaint.setAlpha((int) (alpha * 26));
                float w = progress * (size - minRadius);
                ringPaint.setStrokeWidth(w);
                canvas.drawCircle(cx, cy, minRadius + w / 2, ringPaint);
            }
            if (allRingsStop) {
                // stop clears restartRequested, so it is read first.
                boolean restart = restartRequested;
                stop();
                if (restart) {
                    start();
                }
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (size * 2);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (size * 2);
    }

    @Override
    public int getMinimumHeight() {
        return (int) (size * 2);
    }

    @Override
    public int getMinimumWidth() {
        return (int) (size * 2);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        scheduleSelf(this, AnimationUtils.currentAnimationTimeMillis() + 16);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (ringPaint != null) {
            ringPaint.setColorFilter(cf);
        }
    }

    @Override
    public void start() {
        if (stopRequested) {
            restartRequested = true;
        } else {
            restartRequested = false;
        }
        if (!isRunning()) {
            running = true;
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Stagger the rings so they do not pulse together
            for (int i = 0; i < ringStartTimes.length; i++) {
                // Ring i starts i × 1200ms later, so the second ring has negative progress and
                // stays hidden for its first 1200ms.
                ringStartTimes[i] = (int) (i * 0.8f * 1500f) + now;
            }
            run();
        }
    }

    /**
     * Stops at once: clears pending requests, unschedules frames and redraws, leaving only the
     * faint disc.
     */
    @Override
    public void stop() {
        stopRequested = false;
        restartRequested = false;
        if (isRunning()) {
            unscheduleSelf(this);
            running = false;
            invalidateSelf();
        }
    }
}

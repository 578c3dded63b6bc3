/*
 * A timer built with a count of 1 that reports completion once 60 seconds have elapsed.
 */
package app.track;

public class IntervalTimer extends ActivityTimer {
    public IntervalTimer() {
        super(1);
    }

    @Override
    protected int getExtraFlags() {
        return 16384;
    }

    @Override
    public int update(long t) {
        lastTimestamp = t;
        final long et = getElapsedMillis();

        // At 60000 ms, count jumps to limit and endTime is pinned to the exact minute mark; before
        // then, count is held at 0.
        if (count < limit && et >= 60000L) {
            count = limit;
            endTime = baseTime + pausedDuration + 60000L;
        } else if (count != limit) {
            count = 0;
        }

        return count;
    }

    public IntervalTimer copy() {
        final IntervalTimer timer = new IntervalTimer();
        timer.copyFrom(this);
        timer.frozen = true;
        return timer;
    }
}

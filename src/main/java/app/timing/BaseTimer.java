/*
 * Measures elapsed milliseconds on the monotonic clock for subclasses that supply a mode bit and
 * an update(now) rule moving count toward maxCount. Elapsed is a reference time minus offset and
 * pausedTotal, and the reference is deadline once set, else startTime, else the last now given to
 * update. begin and pause switch running on and off through startTime, and pause calls update so
 * the subclass recounts at that moment.
 */
package app.timing;

import android.os.SystemClock;

public abstract class BaseTimer {
    public final int maxCount;
    protected int count = 0;
    protected long limit = 0;
    protected long startTime = 0;
    protected long now = 0;
    protected long pausedTotal = 0;
    protected long offset = 0;
    protected long deadline = 0;
    protected boolean detached = false;

    protected BaseTimer(int maxCount) {
        this.maxCount = maxCount;
    }

    public int currentBucket() {
        // A detached copy reports one bucket lower than its count.
        return detached ? count - 1 : count;
    }

    public void copyFrom(BaseTimer other) {
        limit = other.limit;
        count = other.count;
        offset = other.offset;
        pausedTotal = other.pausedTotal;
        startTime = other.startTime;
        deadline = other.deadline;
        now = other.now;
        detached = false;
    }

    protected abstract int getMode();

    public int pause() {
        if (startTime > 0) {
            long t = SystemClock.elapsedRealtime();
            long delta = t - startTime;
            pausedTotal += delta;
            startTime = 0;
            update(t);
        }
        return count;
    }

    public boolean isFull() {
        return count == maxCount;
    }

    public int getState() {
        // ORs the bucket into the subclass mode bit, e.g. bucket 1 with mode 8192 gives 8193.
        return currentBucket() | getMode();
    }

    public boolean isRunning() {
        return startTime != 0;
    }

    protected long getReferenceTime() {
        long ref = deadline;
        if (ref == 0) {
            ref = startTime;
            if (ref == 0) ref = now;
        }
        return ref;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public boolean hasDeadline() {
        return deadline != 0;
    }

    public long getElapsed() {
        // A full timer reports zero elapsed, whatever the reference time.
        if (count == maxCount) return 0;
        long ref = getReferenceTime();
        return ref - offset - pausedTotal;
    }

    public int getSeconds() {
        return (int)(getElapsed() * 0.001f);
    }

    public boolean isStarted() {
        return limit > 0 && offset != 0;
    }

    public void reset(long now) {
        count = 0;
        offset = now;
        pausedTotal = 0;
        startTime = 0;
        deadline = 0;
        startTime = 0;
    }

    public void start(int count, long limit, long now) {
        // Capped at maxCount - 1 so start never leaves the timer full, e.g. 5 with maxCount 1
        // becomes 0.
        this.count = count >= maxCount ? maxCount - 1 : count;
        // Backdates offset so elapsed measured from now begins at limit seconds, e.g. limit 3
        // gives 3000 ms; the limit field itself is left as it was.
        offset = now - limit * 1000L;
        pausedTotal = 0;
        this.startTime = now;
    }

    public abstract int update(long now);

    public int begin() {
        if (startTime == 0) startTime = SystemClock.elapsedRealtime();
        return count;
    }
}

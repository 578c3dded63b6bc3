/*
 * Limits how often a call may pass, tracking one call window and the time of the last passed call.
 */
package hh;

import android.os.SystemClock;

/**
 * Throttles a call that may come in bursts: up to maxCalls calls pass within windowMs, after
 * that a call passes only when minGapMs have gone by since the last one that passed.
 */
public class FastCallLimiter {
    private final int maxCalls;
    private final long windowMs;
    private int calls;
    private long windowStart = 0L;
    private long lastAllowed = 0L;

    /**
     * The calls argument seeds the counter, but the first allow resets it whenever more than
     * windowMs have passed since boot, because windowStart starts at 0.
     */
    public FastCallLimiter(int maxCalls, long windowMs, int calls) {
        this.maxCalls = maxCalls;
        this.windowMs = windowMs;
        this.calls = calls;
    }

    public synchronized boolean allow(long minGapMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - windowStart > windowMs) {
            windowStart = now;
            calls = 0;
        }
        // With maxCalls 3 and minGapMs 200, calls at 0, 10 and 20 ms pass. A call at 30 ms is
        // refused, since the gap is 10 ms. A call at 220 ms passes, since the gap is 200 ms. Calls
        // past the limit still raise the counter.
        if (calls < maxCalls || now - lastAllowed >= minGapMs) {
            calls++;
            lastAllowed = now;
            return true;
        }
        return false;
    }
}

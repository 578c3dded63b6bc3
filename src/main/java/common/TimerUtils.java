/*
 * Millisecond stopwatch on SystemClock.elapsedRealtime. That clock counts from boot, including
 * deep sleep, and ignores wall-clock changes, so elapsed values never go negative.
 */
package common;

import android.os.SystemClock;

/**
 * Stopwatch for timing lookups: start() returns a stamp, elapsed(stamp) the milliseconds since.
 */
public class TimerUtils {
    public static long start() {
        return SystemClock.elapsedRealtime();
    }

    public static long elapsed(long start) {
        return SystemClock.elapsedRealtime() - start;
    }
}

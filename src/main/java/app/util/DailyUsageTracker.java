/*
 * Gates track with an in-memory timestamp, so its body runs on the first call of each day in a
 * process. It records a daily pair through AnalyticsLogger, reads a stored value under a second
 * key, and treats that value as an earlier epoch time. It uses that time to record one-time pairs
 * when the earlier time is on another day or at least seven calendar days back. checkVersion and
 * showIfAboveThreshold read preferences through StepUtils. The static flags active and warned are
 * shared by every caller of the singleton.
 */
package app.util;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.util3.DateTimeUtils;

/**
 * Records usage events at most once per calendar day.
 */
public final class DailyUsageTracker {

    public static final DailyUsageTracker INSTANCE = new DailyUsageTracker();

    /**
     * The field is static and not persisted, so the once-per-day gate starts fresh whenever the
     * process restarts.
     */
    private static long lastTrackedTime;
    private static boolean active;
    private static boolean warned;

    private DailyUsageTracker() {}

    public final void track(Context context) {
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (DateTimeUtils.isSameDay(now, lastTrackedTime)) {
            return;
        }
        lastTrackedTime = now;

        AnalyticsLogger counter = AnalyticsLogger.instance;
        AnalyticsLogger.recordDailyUniquePairWithDefault(
                counter,
                context,
                TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                TextDecoder.decode("N0FV", "testflag"),
                null,
                8,
                null);

        long prev = AnalyticsLogger.getCountWithDefault(counter, context, TextDecoder.decode("NzErdQFlcg==", "testflag"), null, 4, null);

        // The one-time pairs are attempted only when setActive(true) was called or a stored value
        // exists. The second pair is recorded only when the first call reports it was already
        // recorded and prev falls on a different day from now.
        if (active || prev != 0) {
            boolean first = AnalyticsLogger.recordOncePairWithDefault(counter, context,
                    TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                    TextDecoder.decode("NzErdQFlcg==", "testflag"),
                    null, 8, null);
            if (!first) {
                if (prev != 0 && !DateTimeUtils.isSameDay(prev, now)) {
                    AnalyticsLogger.recordOncePairWithDefault(counter, context,
                            TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                            TextDecoder.decode("NzIrdQFlcg==", "testflag"),
                            null, 8, null);
                }
            }
        }
        // Because of the + 1, a daysBetween result of 6 already reaches the threshold of 7.
        if (0L != prev && DateTimeUtils.daysBetween(
                DateTimeUtils.millisToDateInt(prev),
                DateTimeUtils.millisToDateInt(now)) + 1 >= 7) {
            AnalyticsLogger.recordOncePairWithDefault(counter, context,
                    TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                    TextDecoder.decode("NzcrdQFlcg==", "testflag"),
                    null, 8, null);
        }
    }

    public final void checkVersion(Context context) {
        int state = StepUtils.accessVersionPref(context,
                TextDecoder.decode("GGUNXxNjAHQYZTh2A3IcaQhu", "testflag"),
                null, -1);
        // A missing preference returns -1 and leaves warned unchanged. A stored value from 0 to 82
        // sets warned, and nothing in this class clears it.
        if (state != -1 && state < 83) {
            warned = true;
        }
    }

    public final void showIfAboveThreshold(Context context, int dailySteps) {
        if (context == null) {
            return;
        }
        // The threshold defaults to 6000 when unset. For example, 5999 steps returns without
        // recording, while 6000 records the daily pair.
        int threshold = StepUtils.getMainPrefs(context)
                .getInt(TextDecoder.decode("GGUNXxVvCGw=", "testflag"), 6000);
        if (dailySteps < threshold) {
            return;
        }
        AnalyticsLogger counter = AnalyticsLogger.instance;
        AnalyticsLogger.recordDailyUniquePairWithDefault(
                counter,
                context,
                TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag"),
                TextDecoder.decode("FG8VbC11GmVy", "testflag"),
                null,
                8,
                null);
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isWarned() {
        return warned;
    }

    public final void setActive(boolean value) {
        active = value;
    }
}

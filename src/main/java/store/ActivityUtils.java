/*
 * Answers fixed values on every call. The notice switches and the retry check are always true, the
 * short wake lock lasts 10000 ms, and the long lock may be taken in up to 10 screen-off periods.
 * No method reads its context, so every caller and device gets the same answers.
 */
package store;

import android.content.Context;

/**
 * Switches and limits of the counter service and its notices: which one-off notices are on, and
 * how the service may keep the CPU awake while the screen is off.
 */
public class ActivityUtils {

    public static boolean isAchievementEnabled(Context context) {
        return true;
    }

    public static boolean isComboEnabled(Context context) {
        return true;
    }

    public static boolean isNearGoalEnabled(Context context) {
        return true;
    }

    /** Length of the short wake lock taken while the step sensor is not held awake. */
    public static long getWakeLockMillis(Context context) {
        return 10000L;
    }

    /** Screen-off periods in which the long wake lock may be taken again. */
    public static int getMaxWakeCount(Context context) {
        return 10;
    }

    public static boolean canRetryRegister(Context context) {
        return true;
    }

    /** The plan workout runs on the Kotlin workout screen, the one that is built. */
    public static boolean isNewWorkoutEnabled(Context context) {
        return true;
    }
}

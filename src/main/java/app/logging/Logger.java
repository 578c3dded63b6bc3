/*
 * Debug output is gated by the static enabled flag. logError, logException and report always write
 * to logcat whatever the flag says. The premium and exact-alarm checks share no state with the
 * logging.
 */
package app.logging;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.premium.PremiumChecker;

/**
 * Debug log helpers, and the checks that the same callers make beside them: premium access and
 * exact-alarm permission.
 */
public class Logger {
    private static final String TAG = "Logger";
    /** Debug logging; off in the shipped app. */
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    /** Whether the user has premium access. */
    public static boolean isEnabled(Context context) {
        // This overload never reads the logging flag; it returns PremiumChecker's premium status.
        return PremiumChecker.getInstance(context).isPremium();
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void log(String message) {
        log(TAG, message);
    }

    /** Log lines go straight to logcat, so there is nothing buffered to write out. */
    public static void flush() {
    }

    public static void logError() {
        Log.e(TAG, "out of memory");
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }

    public static boolean canScheduleExactAlarms(Context context) {
        // Before API 31, exact alarms need no special access, so the answer is true. From 31 the
        // AlarmManager is asked, and a missing service counts as false.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return alarmManager != null && alarmManager.canScheduleExactAlarms();
    }
}

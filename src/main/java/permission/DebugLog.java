/*
 * Static checks used by the step reminder: notifications enabled through StepUtils and exact
 * alarms allowed through Logger. A reminder counts as available only when both hold.
 */
package permission;

import android.content.Context;
import android.os.Build;

import app.logging.Logger;
import app.util.StepUtils;

/**
 * What the step reminder needs from the system: notifications, and from Android 12 on the
 * exact-alarm permission.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return StepUtils.areNotificationsEnabled(context);
    }

    public static boolean isReminderPermissionGranted(Context context) {
        return Logger.canScheduleExactAlarms(context);
    }

    /** Both permissions are there, so a reminder can ring. */
    public static boolean isReminderAvailable(Context context) {
        return isNotificationEnabled(context) && isReminderPermissionGranted(context);
    }

    /** Exact alarms need a permission that the user grants in settings from Android 12 on. */
    public static boolean requiresRuntimePermission() {
        // VERSION_CODES.S is API 31, so earlier devices never need the settings grant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}

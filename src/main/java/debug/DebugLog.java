/*
 * Stateless static helpers. Logging happens only while StepUtils reports it enabled, activity
 * starts are handed to StepUtils, and the remaining checks compare Build.VERSION.SDK_INT or the
 * permission state.
 */
package debug;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.util.StepUtils;

/**
 * Debug logging plus the small platform checks logged beside it: the step-sensor permission and
 * whether notifications use the expanded (Android 12+) custom layout.
 */
public class DebugLog {

    public static void log(String tag, String message) {
        if (StepUtils.isLogEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        StepUtils.startActivitySafe(context, intent);
    }

    /** The activity-recognition permission that the step sensors need from Android 10. */
    public static boolean hasPermission(Context context) {
        // Below API 29 this runtime permission does not exist, so the check returns true without
        // asking.
        return Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    /** From Android 12 custom notifications get the decorated, expandable layout. */
    public static boolean isExpandedStyle() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /**
     * Gives the same answer as isExpandedStyle.
     */
    public static boolean isLargeScreen() {
        return isExpandedStyle();
    }

    /** Notices without a custom layout show a large icon up to Android 11. */
    public static boolean useLargeIconStyle() {
        // The exact complement of isExpandedStyle: API 31 and up gives false.
        return Build.VERSION.SDK_INT < 31;
    }
}

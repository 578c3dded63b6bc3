/*
 * Static helpers: logging gated by StepUtils, a guarded activity start, and the SDK-level and
 * permission checks that callers branch on.
 */
package b4;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.util.StepUtils;

/**
 * Small helpers of the services and pages: debug log lines, starting a page without crashing, and
 * the platform checks they branch on.
 */
public class DebugLog {

    /** Logs to logcat while logging is on. */
    public static void log(String tag, String msg) {
        if (StepUtils.isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    /** Starts a page; a context that is not an activity gets a new task, a failure is logged. */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a service or application context needs
            // FLAG_ACTIVITY_NEW_TASK. Note that this changes the caller's own intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("DebugLog", "startActivity " + intent, e);
        }
    }

    /** Android 12 and later, whose notifications take the larger custom layouts. */
    public static boolean isLargeScreen() {
        // Checks the SDK level only (31 or later); the actual screen size plays no part.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** Whether the step sensor may be used: activity recognition is granted (always before Android 10). */
    public static boolean hasPermission(Context context) {
        // ACTIVITY_RECOGNITION became a runtime permission in API 29, so earlier versions return
        // true without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether launcher shortcuts exist on this platform (Android 7.1 and later). */
    public static boolean supportsShortcuts() {
        // API 25 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}

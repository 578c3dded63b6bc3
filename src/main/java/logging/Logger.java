/*
 * Sends debug lines to logcat, using the tag "Logger" when no tag is given.
 */
package logging;

import android.util.Log;

/**
 * Debug log of the app: lines go to logcat under the caller's tag.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    /** Whether launcher shortcuts open the app through the splash screen, as the launcher does. */
    public static boolean shouldLaunchSplash() {
        return true;
    }
}

/*
 * Static debug helpers: logcat output with no switch, a night-mode check from the current
 * configuration, and a global flag read through isScaleBypassed.
 */
package common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Debug log and display switches of the theme and layout helpers.
 */
public class Logger {
    /** Set to keep text at its full size instead of the per-language scale of SystemBarUtils. */
    public static boolean scaleBypassed = false;

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    /** Whether the system is in night mode. */
    public static boolean isSystemDark(Context context) {
        // Masking keeps only the night bits of uiMode, so only an explicit night-yes value counts
        // as dark.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isScaleBypassed() {
        return scaleBypassed;
    }
}

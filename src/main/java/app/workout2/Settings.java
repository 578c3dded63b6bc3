/*
 * Fixed answers to the switches StepUtils asks about, plus an SDK check for the notification
 * permission.
 */
package app.workout2;

import android.content.Context;
import android.os.Build;

/**
 * Behaviour switches that StepUtils consults. Flags 77 (unit follows the device country while
 * unset) and 60 (new user for the ad id) are off in this build.
 */
public class Settings {

    public static boolean isFlag77On(Context context) {
        // Hard-wired to false; no value is read from the context.
        return false;
    }

    public static boolean isFlag60On(Context context) {
        return false;
    }

    /** From Android 13 posting notifications needs the runtime permission. */
    public static boolean isNotifyPermissionRequired(Context context) {
        // Compares against the raw level, where 33 is Android 13.
        return Build.VERSION.SDK_INT >= 33;
    }
}

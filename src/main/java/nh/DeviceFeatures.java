/*
 * Answers fixed device questions from Build.MANUFACTURER alone or from constants; none of the
 * methods store anything.
 */
package nh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Device traits the counter service adapts to: the vendor's notification look, and whether the
 * step sensor must be backed by the soft counter (no device in this build needs it).
 */
public class DeviceFeatures {

    public static boolean isHwDevice() {
        // The manufacturer is matched case-insensitively, so "HUAWEI" and "Honor" both count.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Both soft checks ignore their arguments and always return false.
     */
    public static boolean isScreenOffSoft(Context context, SharedPreferences prefs) {
        return false;
    }

    public static boolean isPolicySoft(Context context, SharedPreferences prefs) {
        return false;
    }
}

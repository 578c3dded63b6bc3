/*
 * Reads ACCELEROMETER_ROTATION from the system settings; only the value 1 counts as on, and a
 * missing setting counts as off.
 */
package util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device settings the guide screens depend on.
 */
public class RomChecker {
    /** Whether the user has auto-rotate on. */
    public static boolean isRotationAllowed(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}

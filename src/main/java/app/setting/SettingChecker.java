/*
 * Before API 23 there is no battery optimization to be exempt from, so the result is true. From 23
 * the PowerManager is asked about this package, and a missing service counts as not exempt.
 */
package app.setting;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Reads back the setting the keep-running guide asks for: the app is left out of battery
 * optimization.
 */
public class SettingChecker {

    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}

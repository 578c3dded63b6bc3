/*
 * Builds one settings intent per call and starts it in a new task, so a context that is not an
 * activity can launch it.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the platform settings screen for a guide type (1 battery optimisation, otherwise this
 * app's details), beneath the maker's screen that the guide opens next.
 */
public class SettingsLauncher {
    public static void launch(Context context, int type) {
        Intent intent;
        if (type == 1) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            // Any type other than 1, including 0 or a negative one, opens the details page of this
            // app's own package.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no screen handles the intent, the exception is printed and the call returns
            // without opening anything.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

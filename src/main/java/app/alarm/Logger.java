/*
 * On API 31 and later, logs the confirmation and opens this app's exact-alarm permission screen;
 * on older versions it only logs. If the screen cannot be opened, the failure is caught and only
 * its stack trace is printed.
 */
package app.alarm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

/**
 * Exact-alarm prompt helper: records the user's yes in the exact-alarm dialog and opens the
 * system screen where the permission is granted.
 */
public class Logger {

    public static void recordConfirm(Context context) {
        Log.i("ExactAlarm", "open exact alarm settings confirmed");
        if (Build.VERSION.SDK_INT >= 31) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK lets the screen start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

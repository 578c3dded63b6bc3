/*
 * Posts a notification through the INSTANCE singleton on its own channel, with title, text and
 * icon taken from resources. Each call recreates the channel and reuses id 29, so a new post
 * replaces the earlier one instead of adding a second. setAutoCancel removes it once it is tapped.
 */
package app.install;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Tells the user that a downloaded app update waits to be installed: notification 29, which opens
 * the app, where the next update check installs it (and cancels the notification).
 */
public final class InstallHelper {
    public static final InstallHelper INSTANCE = new InstallHelper();
    public static final int NOTIFICATION_ID = 29;
    private static final String CHANNEL_ID = "app_update";

    private InstallHelper() {
    }

    /** silent: post without sound or vibration. */
    public void onUpdateReady(Context context, boolean silent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service, nothing is posted.
        if (manager == null) {
            return;
        }
        // Channels exist only from API 26. Creating a channel that already exists does not fail,
        // so this runs on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.update_ready_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // This is null when the package has no launcher activity. The notification is then posted
        // without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.vector_ic_intro_how_to)
                .setContentTitle(context.getString(R.string.update_ready_title))
                .setContentText(context.getString(R.string.update_ready_text))
                .setAutoCancel(true)
                .setSilent(silent);
        if (launch != null) {
            // The notification id doubles as the request code. FLAG_UPDATE_CURRENT makes a repeat
            // post refresh the existing PendingIntent instead of making a new one.
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            // Posting can be refused with a SecurityException, for example when notification
            // permission is missing. The failure is only logged, so the caller never sees it.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}

/*
 * The shorter constructor passes type 0, which shows the plain message. The buttons and the cancel
 * listener only send local broadcasts through LocalBroadcastManager, so receivers must be
 * registered with the same manager in this process to hear them.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Asks the user to turn GPS on for a workout. "Turn on" opens the location settings and sends
 * allowAction, "Cancel" (or backing out, when cancelable) sends cancelAction; both as local
 * broadcasts to the workout screen. A ride (type 2) says so in the message.
 */
public class GpsEnableDialog extends AlertDialog {

    public GpsEnableDialog(Activity activity, boolean cancelable, String allowAction, boolean openSettings,
                           String cancelAction) {
        this(activity, cancelable, allowAction, openSettings, 0, cancelAction);
    }

    public GpsEnableDialog(final Activity activity, boolean cancelable, final String allowAction,
                           final boolean openSettings, int type, final String cancelAction) {
        super(activity);
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        setTitle(R.string.gps_enable_title);
        setMessage(activity.getString(type == 2 ? R.string.gps_enable_message_ride : R.string.gps_enable_message));
        // When not cancelable, back and outside touches do nothing and only the buttons close the
        // dialog.
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.gps_enable_ok), (dialog, which) -> {
            // With openSettings false the button only sends allowAction.
            if (openSettings) {
                // A device without that settings screen throws; the exception is printed and
                // allowAction is still sent.
                try {
                    activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            broadcasts.sendBroadcast(new Intent(allowAction));
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                (dialog, which) -> broadcasts.sendBroadcast(new Intent(cancelAction)));
        // A button click dismisses without cancelling, so cancelAction is sent once per close, not
        // twice.
        setOnCancelListener(dialog -> broadcasts.sendBroadcast(new Intent(cancelAction)));
    }
}

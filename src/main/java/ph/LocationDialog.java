/*
 * AlertDialog built entirely in the constructor: a message, a positive button that opens the
 * location settings screen through StepUtils.startActivitySafe, and a cancel button.
 */
package ph;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Asks to turn location on; the confirm button opens the system's location settings. */
public class LocationDialog extends AlertDialog {

    public LocationDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.location_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.location_dialog_open), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getContext here is the dialog's own context; AlertDialog closes the dialog after
                // the click.
                StepUtils.startActivitySafe(getContext(), new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // With a null listener the button is still shown, and tapping it only closes the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}

/*
 * Bottom dialog with confirm and cancel buttons for the time in reminderTime. Confirm opens
 * ReminderActivity through launchWithDate with that time; both buttons log an event through
 * EventLogger with the same first two strings and a button-specific third, and every click
 * dismisses. setCancelable(false) keeps back presses and outside taps from closing it.
 */
package app.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import app.lifecycle.TextDecoder;
import app.util.EventLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ReminderActivity;

public class ReminderDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    /**
     * Passed unchanged to ReminderActivity.launchWithDate when the user confirms.
     */
    long reminderTime;

    public ReminderDialog(Context context, long reminderTime) {
        super(context, R.style.BottomDialogStyle);
        this.reminderTime = reminderTime;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder, null);
        dialogView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(dialogView);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel_button) {
            EventLogger.logEventWithDetails(getContext(), TextDecoder.decode("lILN5fW7", "testflag"),
                    TextDecoder.decode("m67K58-uj4_-6eGSg7zW582X", "testflag"),
                    TextDecoder.decode("lo_i5sSI", "testflag"), null);
        } else if (id == R.id.tv_confirm_button) {
            // The activity is started before the event is logged and before the dialog is
            // dismissed.
            ReminderActivity.launchWithDate(v.getContext(), 2, this.reminderTime);
            EventLogger.logEventWithDetails(getContext(), TextDecoder.decode("lILN5fW7", "testflag"),
                    TextDecoder.decode("m67K58-uj4_-6eGSg7zW582X", "testflag"),
                    TextDecoder.decode("lKHa5dya", "testflag"), null);
        }
        // Reached for any view using this listener, so either button closes the dialog.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Full width (-1), wrap-content height (-2) and Gravity.BOTTOM (80) on a transparent
            // background.
            window.setLayout(-1, -2);
            window.setGravity(80);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}

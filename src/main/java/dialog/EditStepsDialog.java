/*
 * The Companion builds the dialog with the day's time in its arguments, and onCreateDialog
 * rebuilds the day from them, so a recreated dialog keeps its day. The content is an hour picker
 * above a numeric field in a vertical layout. The save button's lambda turns the two into one
 * broadcast limited to this package.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import app.featureflag.DateUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Sets the steps of one hour of a day. The day comes from the time given to newInstance; the
 * hour picker stops at the current hour on today. Saving sends ACTION_BROADCAST_SET_STEPS with
 * DATE (yyyyMMdd), HOUR and STEP, which the counter service writes to the step records.
 */
public class EditStepsDialog extends DialogFragment {
    public static final Companion Companion = new Companion();

    private static final String KEY_TIME = "time";

    public static final class Companion {
        private Companion() {
        }

        public EditStepsDialog newInstance(long time) {
            EditStepsDialog dialog = new EditStepsDialog();
            Bundle args = new Bundle();
            args.putLong(KEY_TIME, time);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        // Showing after state is saved would throw IllegalStateException, so in that case the
        // dialog is silently not shown.
        if (!fragmentManager.isStateSaved()) {
            show(fragmentManager, "EditStepsDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final Calendar day = Calendar.getInstance();
        // Falls back to the current time if the argument is missing, for example when the dialog
        // was built without newInstance.
        day.setTimeInMillis(requireArguments().getLong(KEY_TIME, System.currentTimeMillis()));
        // Days are compared by date number, so any two times on the same calendar day count as
        // today.
        boolean today = DateUtils.toDateNumber(day) == DateUtils.toDateNumber(Calendar.getInstance());

        final NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        // On today the picker ends at the current hour, for example 14 at 14:30, so future hours
        // cannot be chosen.
        hourPicker.setMaxValue(today ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 23);
        // Clamped so a given time later than the maximum, such as 18:00 today at 14:30, starts the
        // picker on 14.
        hourPicker.setValue(Math.min(day.get(Calendar.HOUR_OF_DAY), hourPicker.getMaxValue()));
        final EditText stepsInput = new EditText(context);
        stepsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        stepsInput.setHint(R.string.steps);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(hourPicker);
        content.addView(stepsInput);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.edit_steps)
                .setView(content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, (d, which) -> {
                    long steps;
                    try {
                        // An empty or non-numeric entry, or one too long for a long, ends the
                        // click with no broadcast; the dialog still closes.
                        steps = Long.parseLong(stepsInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS")
                            .setPackage(context.getPackageName());
                    intent.putExtra("DATE", DateUtils.toDateNumber(day));
                    // Sent as a long, so the receiver must read HOUR as a long.
                    intent.putExtra("HOUR", (long) hourPicker.getValue());
                    intent.putExtra("STEP", steps);
                    context.sendBroadcast(intent);
                })
                .create();
    }
}

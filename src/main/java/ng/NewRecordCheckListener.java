/*
 * Forwards each flip of the debug new-record switch to
 * DebugAddStepActivity.handleNewRecordChecked, passing along the activity this listener was built
 * with, the button and its new state.
 */
package ng;

import android.widget.CompoundButton;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;

/** The debug screen's "new record today" switch: stores the choice through the activity. */
public class NewRecordCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final DebugAddStepActivity activity;

    public NewRecordCheckListener(DebugAddStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The handler is static, so the activity is handed in as an argument.
        DebugAddStepActivity.handleNewRecordChecked(activity, buttonView, isChecked);
    }
}

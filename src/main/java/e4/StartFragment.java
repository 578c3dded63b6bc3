/*
 * Radio buttons map to indices through the two id arrays. onViewCreated restores the saved choice
 * from the activity's ReportViewModel, and showGoal fills the goal field for the chosen target.
 * startWorkout validates the goal, passes the choice to SettingsHelper under the key_tracker_ keys
 * and starts TrackingActivity.
 */
package e4;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import com.zaldadex.stepcounter.activity.TrackingActivity;

import app.fragment.BaseFragment;
import app.viewmodel.ReportViewModel;
import nh.SettingsHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * The start page of a new GPS workout: walk, run or ride, towards a distance (in the user's unit),
 * a duration (minutes), calories or no goal. Start keeps the choice as the tracker settings and
 * opens TrackingActivity for them.
 */
public class StartFragment extends BaseFragment {
    /**
     * Array order sets the type index: walk 0, run 1, ride 2.
     */
    private static final int[] TYPE_IDS = {R.id.rb_type_walk, R.id.rb_type_run, R.id.rb_type_ride};
    /**
     * Target index: distance 0, duration 1, calories 2, open 3. showGoal and startWorkout both
     * depend on this order.
     */
    private static final int[] TARGET_IDS = {R.id.rb_target_distance, R.id.rb_target_duration,
            R.id.rb_target_calories, R.id.rb_target_open};

    private ReportViewModel viewModel;
    private RadioGroup typeGroup;
    private RadioGroup targetGroup;
    private EditText goalEdit;

    @Override
    public int getTitleResId() {
        return R.string.new_workout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_training_start, container, false);
        typeGroup = root.findViewById(R.id.rg_type);
        targetGroup = root.findViewById(R.id.rg_target);
        goalEdit = root.findViewById(R.id.et_goal);
        root.findViewById(R.id.btn_start).setOnClickListener(v -> startWorkout());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity share this model.
        viewModel = new ViewModelProvider(requireActivity()).get(ReportViewModel.class);
        Integer type = viewModel.trackerType().getValue();
        Integer target = viewModel.trackerTarget().getValue();
        // A missing or out-of-range value, for example type 5 or null, falls back to the first
        // button.
        typeGroup.check(TYPE_IDS[type != null && type >= 0 && type < 3 ? type : 0]);
        targetGroup.check(TARGET_IDS[target != null && target >= 0 && target < 4 ? target : 0]);
        // Called once by hand because the check above runs before the listener is set, so it does
        // not fill the goal.
        showGoal(indexOf(TARGET_IDS, targetGroup.getCheckedRadioButtonId()));
        targetGroup.setOnCheckedChangeListener((group, id) -> showGoal(indexOf(TARGET_IDS, id)));
    }

    /** Fills the goal field with the saved goal of the target; an open workout has none. */
    private void showGoal(int target) {
        Number goal = null;
        // Example: target 1 shows the saved duration, such as 20; a null value leaves the field
        // empty.
        if (target == 0) goal = viewModel.trackerDistance().getValue();
        else if (target == 1) goal = viewModel.trackerDuration().getValue();
        else if (target == 2) goal = viewModel.trackerCalorie().getValue();
        // An open workout disables the field, and because goal stays null the field is also
        // emptied.
        goalEdit.setEnabled(target != 3);
        goalEdit.setText(goal == null ? "" : String.valueOf(goal));
    }

    private void startWorkout() {
        Context context = getContext();
        if (context == null) return;
        // Math.max turns -1, meaning nothing checked, into 0, which is walk or distance.
        int type = Math.max(0, indexOf(TYPE_IDS, typeGroup.getCheckedRadioButtonId()));
        int target = Math.max(0, indexOf(TARGET_IDS, targetGroup.getCheckedRadioButtonId()));
        float goal = 0f;
        if (target != 3) {
            try {
                goal = Float.parseFloat(goalEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                goalEdit.setError(getString(R.string.goal_invalid));
                return;
            }
            // The negated comparison also rejects NaN, which parseFloat accepts from the text
            // "NaN".
            if (!(goal > 0f)) {
                goalEdit.setError(getString(R.string.goal_invalid));
                return;
            }
        }
        SettingsHelper.getInt(context, "key_tracker_type", type, 0);
        SettingsHelper.getInt(context, "key_tracker_target", target, 0);
        // Only the chosen target's goal is passed on. Distance stays a float, while duration and
        // calories are truncated, so 12.7 becomes 12.
        if (target == 0) SettingsHelper.getFloat(context, "key_tracker_distance", goal, 2.0f);
        else if (target == 1) SettingsHelper.getInt(context, "key_tracker_duration", (int) goal, 20);
        else if (target == 2) SettingsHelper.getInt(context, "key_tracker_calorie", (int) goal, 50);
        // The untruncated goal goes to the tracker, so for duration or calories it can differ from
        // the value given to SettingsHelper.
        TrackingActivity.Companion.start(context, target, type, goal);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return i;
        }
        return -1;
    }
}

/*
 * Gives tracking-screen fragments one WorkoutViewModel shared across their host activity.
 * onActivityCreated fetches the model from the activity-scoped ViewModelProvider and stores it,
 * and getViewModel and setState then read it. getWorkoutName derives a label from the host
 * activity.
 */
package app.ui3;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.fragment.BaseFragment;

import model.WorkoutViewModel;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseTrackingFragment extends BaseFragment {
    protected WorkoutViewModel viewModel;

    /**
     * Uses the activity's ad placement when the host is a BaseAdActivity and the placement is
     * non-empty. An empty placement or any other host gives "WorkoutContent".
     */
    protected final String getWorkoutName() {
        String adPlacement = "";
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseAdActivity) {
            adPlacement = ((BaseAdActivity) activity).getAdPlacement();
            Intrinsics.checkNotNullExpressionValue(adPlacement, "act.name");
        }
        if (adPlacement.length() == 0) {
            adPlacement = "WorkoutContent";
        }
        return adPlacement;
    }

    /**
     * Throws UninitializedPropertyAccessException until onActivityCreated has stored the model.
     */
    protected final WorkoutViewModel getViewModel() {
        WorkoutViewModel workoutViewModel = this.viewModel;
        if (workoutViewModel != null) {
            return workoutViewModel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        return null;
    }

    /**
     * Writes only on a change, so observers of uiStatus are not re-notified: current 2 with state
     * 2 skips the write, while current null always writes. Before the model exists, nothing
     * happens.
     */
    protected final void setState(int state) {
        if (this.viewModel != null) {
            Integer currentState = (Integer) getViewModel().getUiStatus().getValue();
            if (currentState == null || state != currentState.intValue()) {
                getViewModel().getUiStatus().setValue(state);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragments of the same activity get the same model instance; a detached fragment has no
        // activity and fails with "Invalid Activity".
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WorkoutViewModel workoutViewModel = (WorkoutViewModel) new ViewModelProvider(activity).get(WorkoutViewModel.class);
            if (workoutViewModel != null) {
                this.setViewModel(workoutViewModel);
                return;
            }
        }
        throw sneakyThrow(new Exception("Invalid Activity"));
    }

    protected final void setViewModel(WorkoutViewModel workoutViewModel) {
        Intrinsics.checkNotNullParameter(workoutViewModel, "<set-?>");
        this.viewModel = workoutViewModel;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

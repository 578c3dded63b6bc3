/*
 * Shows a lock screen over a running workout with a single unlock control. onCreateView inflates
 * the layout and finds the unlock view, and onViewCreated then attaches its click listener, so the
 * lookup happens before the listener is set. Unlocking logs a click with the workout name and sets
 * the shared pause status to 0.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.EventLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class TrackingLockFragment extends BaseTrackingFragment {
    private View unlockView;

    private final void bindViews(View view) {
        View findViewById = view.findViewById(R.id.iv_unlock);
        this.unlockView = findViewById;
    }

    /**
     * Logs the click before clearing the pause status, using the fragment's own context and
     * workout name rather than the clicked view's.
     */
    private static final void onViewCreated$lambda$0(TrackingLockFragment this$0, View view) {
        EventLogger.logEventWithTimestamp(this$0.getContext(), "点击", this$0.getWorkoutName(), "UnLock", null);
        this$0.getViewModel().getPauseStatus().setValue(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_tracking_lock, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View view2 = this.unlockView;
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view3) {
                TrackingLockFragment.onViewCreated$lambda$0(TrackingLockFragment.this, view3);
            }
        });
    }
}

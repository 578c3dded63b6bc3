/*
 * Inflates the lock cover and wires its unlock icon to the shared workout view model, whose mode
 * is the only state this page changes.
 */
package annualreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Cover of the workout page while the screen is locked (mode 1). Unlocking sets the mode back to
 * 0 (running), which TrackingFragment observes to take the cover away.
 */
public final class LockFragment extends TrackingBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.frag_tracking_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Click listeners run on the main thread, which setValue needs; observers get 0 at once.
        view.findViewById(R.id.iv_unlock).setOnClickListener(v -> getViewModel().getMode().setValue(0));
    }
}

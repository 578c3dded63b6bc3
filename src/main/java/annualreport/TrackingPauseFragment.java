/*
 * Pause page of the tracking screen, inflated from frag_tracking_pause. Its resume button sets the
 * shared mode back to 0 and reports the tap, and its end button only reports the tap through
 * sendEvent261 with the button's id.
 */
package annualreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class TrackingPauseFragment extends TrackingBaseFragment {
    private View tvResume;
    private View tvEnd;

    private final void bindViews(View rootView) {
        View findViewById = rootView.findViewById(R.id.tv_resume);
        this.tvResume = findViewById;
        View findViewById2 = rootView.findViewById(R.id.tv_end);
        this.tvEnd = findViewById2;
    }

    private static final void onResumeClick(TrackingPauseFragment fragment, View view) {
        // Calls setValue directly, not setStateValue, so it writes 0 even when the mode already
        // holds 0; it needs the view model set in onActivityCreated.
        fragment.getViewModel().getMode().setValue(0);
        fragment.sendEvent261(R.id.tv_resume);
    }

    private static final void onEndClick(TrackingPauseFragment fragment, View view) {
        fragment.sendEvent261(R.id.tv_end);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_tracking_pause, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View view2 = this.tvResume;
        // Listeners are attached here, after onCreateView has bound both views.
        view2.setOnClickListener(v -> onResumeClick(this, v));
        View view3 = this.tvEnd;
        view3.setOnClickListener(v -> onEndClick(this, v));
    }
}

/*
 * Shows the pause overlay from frag_tracking_pause and turns its two buttons into actions. Resume
 * writes 0 to the shared pause status, and end only forwards its view id through sendEvent261.
 * Views are bound in onCreateView and listeners attached in onViewCreated, which the fragment
 * lifecycle runs in that order.
 */
package app.ui3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.Intrinsics;

public final class PauseFragment extends BaseTrackingFragment {
    private View endView;
    private View resumeView;

    /**
     * Each lookup is checked at once, so a missing id fails here with that id in the message.
     */
    private final void bindViews(View view2) {
        View findViewById = view2.findViewById(R.id.tv_resume);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_resume)");
        this.resumeView = findViewById;
        View findViewById2 = view2.findViewById(R.id.tv_end);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.tv_end)");
        this.endView = findViewById2;
    }

    /**
     * Writing 0 makes WorkoutReadyFragment's pause observer restore the running controls and
     * detach the pause fragment from R.id.cover; the event follows that write.
     */
    private static final void onResumeClick(PauseFragment pauseFragment, View view2) {
        Intrinsics.checkNotNullParameter(pauseFragment, "this$0");
        pauseFragment.getViewModel().getPauseStatus().setValue(0);
        pauseFragment.sendEvent261(R.id.tv_resume);
    }

    /**
     * Unlike resume, leaves the pause status as it is.
     */
    private static final void onEndClick(PauseFragment pauseFragment, View view2) {
        Intrinsics.checkNotNullParameter(pauseFragment, "this$0");
        pauseFragment.sendEvent261(R.id.tv_end);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.frag_tracking_pause, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(View view2, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view2, "view");
        super.onViewCreated(view2, bundle);
        // An unbound field raises UninitializedPropertyAccessException naming the view, not a
        // plain NullPointerException.
        View view3 = this.resumeView;
        View view4 = null;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_resume");
            view3 = null;
        }
        view3.setOnClickListener(view -> onResumeClick(this, view));
        View view5 = this.endView;
        if (view5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_end");
        } else {
            view4 = view5;
        }
        view4.setOnClickListener(view -> onEndClick(this, view));
    }
}

/*
 * Stores a ratio in the fragment's arguments and applies it to one guideline of a ConstraintLayout
 * root once the view exists. setRatio must run before the view is created to affect that view.
 * onViewCreated reads the value back and moves the guideline.
 */
package app.music;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.fragment.BaseFragment;
import app.lifecycle.TextDecoder;

public abstract class ConstraintRatioFragment extends BaseFragment {

    public static final String argRatio = TextDecoder.decode("Em4XaB1yNnABcw==", "testflag");

    /**
     * Id of the guideline in the root layout that the stored ratio moves.
     */
    abstract int getConstraintId();

    public void setRatio(float ratio) {
        Bundle args = getArguments();
        // With no bundle yet, a new one is created and attached before the value is written.
        if (args == null) {
            // With no bundle yet, a one-entry bundle is created and passed to setArguments before the ratio
            // is stored.
            args = new Bundle(1);
            setArguments(args);
        }
        args.putFloat(argRatio, ratio);
    }

    // onViewCreated
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // A missing key yields -1, so the check below also covers a ratio that was never set.
        float ratio = bundle.getFloat(argRatio, -1f);
        if (ratio <= 0) {
            return;
        }

        // A root that is not a ConstraintLayout leaves the ratio unused.
        if (view instanceof ConstraintLayout) {
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            // Values above 1 are pixel offsets from the guideline's start: 120.7 becomes 120 px
            // after the cast. Values in (0, 1] are fractions: 0.4 puts it at 40%, and exactly 1 at
            // 100%.
            if (ratio > 1) {
                set.setGuidelineBegin(getConstraintId(), (int) ratio);
            }
            else {
                set.setGuidelinePercent(getConstraintId(), ratio);
            }
            set.applyTo(constraintLayout);
        }
    }
}

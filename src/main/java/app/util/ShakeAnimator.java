/*
 * Builds a short horizontal shake animation for a view and returns it for the caller to start.
 */
package app.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ShakeAnimator {

    public static ObjectAnimator createShake(View target) {

        // Swing amplitude in pixels, taken from the dp_5 dimension resource.
        int d = target.getResources().getDimensionPixelOffset(R.dimen.dp_5);

        // Keyframes alternate between -d and +d and are zero at both ends, so the view finishes
        // where it started. With the 500 ms duration, the first extreme lands at 50 ms and each
        // later one follows 80 ms after the previous.
        Keyframe k0 = Keyframe.ofFloat(0f, 0);
        Keyframe k1 = Keyframe.ofFloat(.10f, -d);
        Keyframe k2 = Keyframe.ofFloat(.26f, d);
        Keyframe k3 = Keyframe.ofFloat(.42f, -d);
        Keyframe k4 = Keyframe.ofFloat(.58f, d);
        Keyframe k5 = Keyframe.ofFloat(.74f, -d);
        Keyframe k6 = Keyframe.ofFloat(.90f, d);
        Keyframe k7 = Keyframe.ofFloat(1f, 0);

        PropertyValuesHolder pvhRotation = PropertyValuesHolder
                .ofKeyframe(View.TRANSLATION_X, k0, k1, k2, k3, k4, k5, k6, k7);
        // Animates TRANSLATION_X. The animator is returned unstarted, so the caller must call
        // start().
        return ObjectAnimator.ofPropertyValuesHolder(target, pvhRotation).setDuration(500);
    }
}

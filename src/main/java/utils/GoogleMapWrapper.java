/*
 * Builds, but does not start, one count-down animation per call; the caller runs it once for each
 * number.
 */
package utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Animations of the step training screen. */
public class GoogleMapWrapper {

    /**
     * One pass of the 3-2-1 count-down: the number grows in from half size and fades out over a
     * second, centred on centerY of the screen.
     */
    public static AnimatorSet createCountDownAnimator(View view, float textSize, int centerY) {
        // Moves the view so that the text's middle lands on centerY: top 100, centerY 800 and
        // textSize 60 give a translation of 670. getTop is 0 before layout, so the view must
        // already be laid out.
        view.setTranslationY(centerY - view.getTop() - textSize / 2);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1.5f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1.5f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        set.setDuration(1000L);
        return set;
    }
}

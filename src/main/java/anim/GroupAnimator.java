/*
 * Each builder picks its from and to values by the out flag and passes the animator to prepare,
 * which sets duration, delay and an optional listener before handing it back for the caller to
 * start. createAnimator is the exception: it configures the view's ViewPropertyAnimator, which
 * starts by itself.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * The year report's page animations: fades, slides and the next button's bounce. The animators
 * are returned unstarted.
 */
public final class GroupAnimator {
    private GroupAnimator() {
    }

    /** Fades view out (alpha 1 to 0) or, with out false, in (0 to 1); reverse() runs the other way. */
    public static ObjectAnimator alphaOutInAnimator(View view, boolean out, long duration, long delay,
                                                    Animator.AnimatorListener listener) {
        // With an explicit from value the fade sets alpha when it starts, so a fade-in begins at 0
        // even if the view is already visible.
        ObjectAnimator animator = out ? ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
                : ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        return prepare(animator, duration, delay, listener);
    }

    /** Runs scaleX through xValues and scaleY through yValues together. */
    public static Animator scaleAnimator(View view, float[] xValues, float[] yValues, long duration, long delay,
                                         Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        // The duration that prepare sets on the set applies to both scale animators, so they run
        // in step; the two arrays may differ in length.
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, xValues),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, yValues));
        return prepare(set, duration, delay, listener);
    }

    /** Slides view down from its place by distance, or with out false up from distance to its place. */
    public static Animator translateAnimator(View view, int distance, boolean out, long duration, long delay,
                                             Animator.AnimatorListener listener) {
        // The int distance becomes a pixel offset; with out false and distance 100, the view
        // starts 100 px below its place and slides to translationY 0.
        return prepare(out ? ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, distance)
                : ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distance, 0f), duration, delay, listener);
    }

    /** Slides view sideways from its place to distance, or with out false back from there to its place. */
    public static ViewPropertyAnimator createAnimator(View view, float distance, boolean out, long duration,
                                                      long delay, Animator.AnimatorListener listener) {
        // Unlike the others, this one animates from the view's current translationX, and
        // setListener replaces any earlier listener on the view's animator, with null clearing it.
        return view.animate().translationX(out ? distance : 0f).setDuration(duration).setStartDelay(delay)
                .setListener(listener);
    }

    private static <T extends Animator> T prepare(T animator, long duration, long delay,
                                                  Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        // Only a non-null listener is added, so callers may pass null.
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}

/*
 * Builds TRANSLATION_X animators that slide views sideways. Both public methods work out a start
 * and an end value and pass them to slide. slide sets the duration, the start delay and an
 * optional listener. The caller starts the animator or adds it to a set.
 */
package t4;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Horizontal slides of the onboarding groups. The animators are returned unstarted.
 */
public final class GroupAnimator {
    private GroupAnimator() {
    }

    /**
     * Slides view in from offset to its place, or with toOffset from its place out to offset.
     */
    public static Animator animateGroupIn(View view, float offset, boolean toOffset, long duration, long delay,
                                          Animator.AnimatorListener listener) {
        // With offset 300 and toOffset false, the view runs from 300 to 0 and slides in from the
        // right; with toOffset true it runs from 0 to 300.
        float from = toOffset ? 0f : offset;
        float to = toOffset ? offset : 0f;
        return slide(view, from, to, duration, delay, listener);
    }

    /**
     * Slides view from where it is now to offset (0 brings it back to its place).
     */
    public static Animator animateGroupOut(View view, float offset, boolean fromCurrent, long duration, long delay,
                                           Animator.AnimatorListener listener) {
        // fromCurrent reads translationX when the animator is built, not when it starts. Without
        // it the slide starts from 0, so a view that was offset jumps back to its place when the
        // animation begins.
        float from = fromCurrent ? view.getTranslationX() : 0f;
        return slide(view, from, offset, duration, delay, listener);
    }

    private static Animator slide(View view, float from, float to, long duration, long delay,
                                  Animator.AnimatorListener listener) {
        // Both ends are given explicitly, so the run does not depend on the translation the view
        // has when it starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }
}

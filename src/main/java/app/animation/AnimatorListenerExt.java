/*
 * Lets a class implement Animator.AnimatorListener while overriding only the callbacks it needs.
 * Each of the four default methods forwards to a static counterpart in DefaultImpls, which only
 * checks that the animation is non-null and otherwise does nothing.
 */
package app.animation;

import android.animation.Animator;

import app.lifecycle.TextDecoder;

import kotlin.jvm.internal.Intrinsics;

public interface AnimatorListenerExt extends Animator.AnimatorListener {
    @Override
    default void onAnimationStart(Animator animation) {
        DefaultImpls.onAnimationStart(this, animation);
    }

    @Override
    default void onAnimationEnd(Animator animation) {
        DefaultImpls.onAnimationEnd(this, animation);
    }

    @Override
    default void onAnimationCancel(Animator animation) {
        DefaultImpls.onAnimationCancel(this, animation);
    }

    @Override
    default void onAnimationRepeat(Animator animation) {
        DefaultImpls.onAnimationRepeat(this, animation);
    }

    /**
     * The static methods take the listener as their first argument but never read it.
     * checkNotNullParameter throws when the animation is null, so a null reaching any default
     * callback fails instead of being ignored.
     */
    final class DefaultImpls {
        public static void onAnimationStart(AnimatorListenerExt ext, Animator animation) {
            Intrinsics.checkNotNullParameter(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }

        public static void onAnimationEnd(AnimatorListenerExt ext, Animator animation) {
            Intrinsics.checkNotNullParameter(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }

        public static void onAnimationCancel(AnimatorListenerExt ext, Animator animation) {
            Intrinsics.checkNotNullParameter(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }

        public static void onAnimationRepeat(AnimatorListenerExt ext, Animator animation) {
            Intrinsics.checkNotNullParameter(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }
    }
}

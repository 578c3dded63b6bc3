package app.animation;

import android.animation.Animator;

import app.lifecycle.TextDecoder;

import th.k_2;

public interface AnimatorListenerExt extends Animator.AnimatorListener {
    /**
     * Static default bodies for the listener callbacks. Each one only passes the animation and a
     * decoded label to k_2.g and adds no other behaviour.
     */
    final class AnimatorListenerDefaults {
        public static void onAnimationStart(AnimatorListenerExt ext, Animator animation) {
            k_2.g(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }

        public static void onAnimationEnd(AnimatorListenerExt ext, Animator animation) {
            k_2.g(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }

        public static void onAnimationCancel(AnimatorListenerExt ext, Animator animation) {
            k_2.g(animation, TextDecoder.decode("Em4dbRN0AG9u","testflag"));
        }
    }
}

/*
 * Animator listener that, when the animation ends, detaches every listener from the animator and
 * tells the supplied ClickFeedbackListener to stop. The other callbacks keep the interface's
 * default behaviour.
 */
package app.util;

import android.animation.Animator;

import app.animation.AnimatorListenerExt;
import app.lifecycle.TextDecoder;
import kotlin.jvm.internal.Intrinsics;

/**
 * Clears the animator's listeners when the click animation ends and notifies the callback.
 */
public final class ClickAnimationEndListener implements AnimatorListenerExt {
    /**
     * May be null; onAnimationEnd then only detaches listeners.
     */
    final ClickFeedbackListener listener;

    ClickAnimationEndListener(ClickFeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        AnimatorListenerExt.DefaultImpls.onAnimationCancel(this, animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, TextDecoder.decode("Em4dbRN0AG9u", "testflag"));
        // Removing all listeners, this one included, keeps a reused animator from calling onStop
        // again.
        animator.removeAllListeners();
        ClickFeedbackListener callback = listener;
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        AnimatorListenerExt.DefaultImpls.onAnimationRepeat(this, animator);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        AnimatorListenerExt.DefaultImpls.onAnimationStart(this, animator);
    }
}

/*
 * Wires a throttled click handler that plays a short shrink-and-restore animation on the clicked
 * view. It calls the listener's onStart as the animation begins and onStop through
 * ClickAnimationEndListener when it ends. Also provides a literal text-replacement helper.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import app.lifecycle.TextDecoder;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers for the click scale animation and string formatting.
 */
public final class ClickFeedback {

    public ClickFeedback() {
    }

    /**
     * interval is passed straight to ThrottledClickListener's constructor. listener may be null,
     * in which case only the animation runs.
     */
    public static final void setupClickAnimation(View view, ClickFeedbackListener listener, long interval) {
        Intrinsics.checkNotNullParameter(view, TextDecoder.decode("T3QcaQE-", "testflag"));
        view.setOnClickListener(new ThrottledClickListener(interval) {
            @Override
            public void onThrottledClick(View clickedView) {
                if (clickedView == null) {
                    return;
                }
                // Briefly shrinks the view and restores it to give press feedback.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(clickedView,
                        PropertyValuesHolder.ofFloat(TextDecoder.decode("AGMVbBdY", "testflag"), 1.0F, 0.93F, 1.0F),
                        PropertyValuesHolder.ofFloat(TextDecoder.decode("AGMVbBdZ", "testflag"), 1.0F, 0.93F, 1.0F))
                        .setDuration(300L);
                Intrinsics.checkNotNullExpressionValue(animator,
                        TextDecoder.decode("HGYkch1wDHIaeTFhCnUKcy9vXWRXcnd2loDDIABjFWwWWV0uAWUdRBtyBnQPbwEoVDABKQ==", "testflag"));
                // Each click gets a fresh end listener carrying the same callback, so every
                // animation reports its own end.
                animator.addListener(new ClickAnimationEndListener(listener));
                animator.start();
                // onStart runs after start(), so the listener sees the animation already running.
                // onStop arrives later from the end listener once the 300 ms run finishes.
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    public static void setupClickAnimationWithDefault(View view, ClickFeedbackListener listener, long j, int i, Object obj) {
        // Bit 2 selects a 310 ms interval, just above the 300 ms animation length; other bits are
        // ignored.
        if ((i & 2) != 0) {
            j = 310L;
        }
        setupClickAnimation(view, listener, j);
    }

    /** The name the onboarding screen calls setupClickAnimationWithDefault by. */
    public static void setupDelayedClickAnimation(View view, ClickFeedbackListener listener, long j, int i, Object obj) {
        // Pure forwarder; the mask and obj behave exactly as in setupClickAnimationWithDefault.
        setupClickAnimationWithDefault(view, listener, j, i, obj);
    }

    public static final String normalizeSeparator(String text, String repl) {
        Intrinsics.checkNotNullParameter(text, TextDecoder.decode("T3QcaQE-", "testflag"));
        Intrinsics.checkNotNullParameter(repl, TextDecoder.decode("AWUEbBNjZQ==", "testflag"));
        // Replaces every occurrence of one fixed literal with repl, case-sensitively (ignoreCase
        // false); text without that literal comes back unchanged.
        return StringsKt.replace(text, TextDecoder.decode("VnM=", "testflag"), repl, false);
    }
}

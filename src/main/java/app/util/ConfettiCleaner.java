/*
 * Registers a one-shot listener on a KonfettiView so that, when its particle system ends, the view
 * is hidden, reset if it is still active, and then removed from its parent a short delay later on
 * the parent's message queue.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.listeners.OnParticleSystemUpdateListener;
import nl.dionsegijn.konfetti.KonfettiView;

public class ConfettiCleaner {

    public static void clearConfettiOnFinish(KonfettiView konfettiView) {
        konfettiView.setOnParticleSystemUpdateListener(new OnParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView konfettiView, ParticleSystem particleSystem, int activeSystems) {
            }

            @Override
            public void onParticleSystemEnded(final KonfettiView konfettiView, ParticleSystem particleSystem, int activeSystems) {
                // Clearing the listener first keeps any later end callbacks from repeating this
                // cleanup on the same view.
                konfettiView.setOnParticleSystemUpdateListener(null);
                ViewParent parent = konfettiView.getParent();
                konfettiView.setVisibility(View.INVISIBLE);
                if (konfettiView.isActive()) {
                    konfettiView.reset();
                }
                if (parent != null && parent instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) parent;
                    // Removal is posted for 66 ms later (4 * 16 + 2) instead of being done inside
                    // the callback. Any exception thrown by removeView is printed and swallowed. A
                    // parent that is not a ViewGroup leaves the hidden view attached.
                    group.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                group.removeView(konfettiView);
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    }, 4 * 16 + 2);
                }

            }
        });
    }


}

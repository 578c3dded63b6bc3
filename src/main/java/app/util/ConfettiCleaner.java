package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ji.b_2;
import app.confetti.a_2;
import nl.dionsegijn.konfetti.KonfettiView;

public class ConfettiCleaner {

    /**
     * Installs a listener whose b callback detaches itself, hides the view and removes it from its
     * parent.
     */
    public static void clearConfettiOnFinish(KonfettiView konfettiView) {
        konfettiView.setOnParticleSystemUpdateListener(new a_2() {
            @Override
            public void a(KonfettiView konfettiView, b_2 particleSystem, int activeSystems) {
            }

            @Override
            public void b(final KonfettiView konfettiView, b_2 particleSystem, int activeSystems) {
                // Clearing the listener first keeps later callbacks from scheduling a second
                // removal.
                konfettiView.setOnParticleSystemUpdateListener(null);
                ViewParent parent = konfettiView.getParent();
                konfettiView.setVisibility(View.INVISIBLE);
                if (konfettiView.b()) {
                    konfettiView.d();
                }
                if (parent != null && parent instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) parent;
                    // Removal is posted 66 ms later (4 * 16 + 2) instead of happening inside the
                    // callback. Exceptions from removeView are printed and ignored.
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

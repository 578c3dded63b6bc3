/*
 * bringToFront raises the view within its parent, and a delayed task then takes it out after 3800
 * ms.
 */
package utils;

import android.view.ViewGroup;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Shows a confetti overlay that its caller has started streaming (2 s of stream, 1.8 s of life)
 * on top of the page, and takes it off the page once the last piece has faded, so that it no
 * longer covers the views below.
 */
public class RibbonHelper {
    private static final long OVERLAY_MILLIS = 2000L + 1800L;

    public static void show(final KonfettiView view) {
        view.bringToFront();
        view.postDelayed(() -> {
            // The parent check makes the removal do nothing if the view has already left the page.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }, OVERLAY_MILLIS);
    }
}

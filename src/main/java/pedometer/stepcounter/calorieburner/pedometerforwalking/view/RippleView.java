/*
 * Static helper that sets a view pressed, then posts a runnable on that view to release it 600 ms
 * later, so its background plays one press.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.view.View;

/**
 * Flashes a row's pressed state, which plays its ripple background once, to point the user at it.
 */
public final class RippleView {
    private static final long FLASH_MILLIS = 600;

    private RippleView() {
    }

    public static void flash(final View view) {
        view.setPressed(true);
        // The runnable keeps the view referenced until it runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setPressed(false);
            }
        }, FLASH_MILLIS);
    }
}

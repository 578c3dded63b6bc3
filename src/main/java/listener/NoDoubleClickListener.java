/*
 * Drops clicks that come less than 500 ms after the last accepted click.
 */
package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within 500 ms of the last one it let through.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * It starts at 0, so the first click passes once the device has been up for at least 500 ms.
     */
    private long lastClickTime = 0;

    public abstract void onNoDoubleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks at 1000, 1300 and 1600 ms: 1000 passes, 1300 is ignored, and 1600 passes. Ignored
        // clicks do not move the timer.
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }
}

/*
 * Wraps a click listener and passes a click on only if more than 1000 ms of elapsedRealtime passed
 * since the last passed click.
 */
package app.strings;

import android.os.SystemClock;
import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    private final View.OnClickListener delegate;
    private long lastClickTime = 0; // 内部维护时间戳

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime > 1000) {
            // Dropped clicks keep the old timestamp: clicks at 5000, 5600 and 6100 ms pass only
            // the first and last.
            lastClickTime = currentTime;
            delegate.onClick(v);
        }
    }
}

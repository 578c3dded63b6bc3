/*
 * Passes a click on to onThrottledClick only when more than the set interval has passed since the
 * last click it accepted.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import app.lifecycle.TextDecoder;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private final long minIntervalMillis;
    private long lastClickTime;

    public ThrottledClickListener(long intervalMillis) {
        this.minIntervalMillis = intervalMillis;
    }

    public abstract void onThrottledClick(View view);

    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, TextDecoder.decode("dg==", "testflag"));
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks move lastClickTime, so a burst of rapid taps cannot extend the
        // wait. A click exactly one interval later is still ignored.
        if (now - lastClickTime > minIntervalMillis) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }
}

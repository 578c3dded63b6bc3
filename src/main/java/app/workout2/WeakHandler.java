/*
 * Main-thread handler that forwards one delayed message to a weakly held callback. retryAfter and
 * restart replace any pending message, pause cancels it, and release cancels everything and drops
 * the callback.
 */
package app.workout2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Retry timer for the banner refresh of BaseAdActivity: it holds its callback weakly and delivers
 * one message after the given delay; restart() waits the full 30 s interval again.
 */
public class WeakHandler<T extends WeakHandler.Callback> extends Handler {
    private static final int MSG_RETRY = 1;
    private static final long INTERVAL_MS = 30 * 1000;

    /**
     * Held weakly so that a pending message does not keep the callback, such as an activity, from
     * being collected.
     */
    private WeakReference<T> target;

    public WeakHandler(T target) {
        // Bound to the main looper, so onMessage runs on the UI thread whichever thread scheduled
        // the message.
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    /** Schedules the next message after the full interval, dropping a pending one. */
    public void restart() {
        retryAfter(INTERVAL_MS);
    }

    /** Schedules the next message after delayMs, dropping a pending one. */
    public void retryAfter(long delayMs) {
        // Removing the old message first keeps at most one retry pending.
        removeMessages(MSG_RETRY);
        sendEmptyMessageDelayed(MSG_RETRY, delayMs);
    }

    public void pause() {
        removeMessages(MSG_RETRY);
    }

    public void release() {
        removeCallbacksAndMessages(null);
        // After this, handleMessage finds null and delivers nothing.
        target.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = target.get();
        // Once the callback has been collected, a message does nothing.
        if (callback != null) {
            callback.onMessage(msg);
        }
    }

    public interface Callback {
        void onMessage(Message msg);
    }
}

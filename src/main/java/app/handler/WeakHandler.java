/*
 * Delivers each message to a callback reached only through a WeakReference, so queued messages do
 * not keep it reachable. Once it is collected, later messages are dropped. The one-argument
 * constructor binds to the main looper.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its target weakly and hands each message to it; messages that
 * arrive after the target is gone are dropped.
 */
public class WeakHandler<T extends WeakHandler.HandlerCallback> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    public WeakHandler(T target, Looper looper) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read the reference once, so the null check and the call use the same object.
        T callback = target.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }
}

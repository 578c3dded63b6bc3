/*
 * Sends messages on the main looper to an owner held through a weak reference, so a queued message
 * does not keep the owner alive.
 */
package hh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its owner weakly and hands it each message; messages that arrive
 * after the owner is gone are dropped.
 */
public class SafeHandler<T extends SafeHandler.MessageCallback> extends Handler {
    private final WeakReference<T> owner;

    public SafeHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the owner has been collected, get returns null and the message is dropped without a
        // callback.
        T callback = owner.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface MessageCallback {
        void handleMessage(Message msg);
    }
}

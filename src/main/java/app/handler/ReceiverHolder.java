package app.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * BroadcastReceiver that holds its owner weakly and hands it each broadcast with its action, so a
 * registered receiver does not keep a closed page alive.
 */
public class ReceiverHolder<T> extends BroadcastReceiver {
    private final WeakReference<T> owner;

    public ReceiverHolder(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        T target = owner.get();
        if (target == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (target instanceof ReceiverCallback) {
            ((ReceiverCallback) target).onReceive(context, action, intent);
        } else if (target instanceof ReceiverCallback2) {
            ((ReceiverCallback2) target).onReceive(context, action, intent);
        }
    }

    public interface ReceiverCallback {
        void onReceive(Context context, String action, Intent intent);
    }

    public interface ReceiverCallback2 {
        void onReceive(Context context, String action, Intent intent);
    }
}

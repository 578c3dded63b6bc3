/*
 * Passes each broadcast whose intent has a non-null action on to a callback. The callback is held
 * only through a weak reference, so this receiver does not keep the listener alive.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActBroadCastReceiver<T extends ActBroadCastReceiver.ReceiverCallback> extends BroadcastReceiver {
    public interface ReceiverCallback {
        void onAction(Context ctx, String action, Intent intent);
    }

    private WeakReference<T> listenerRef;

    public ActBroadCastReceiver(T listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        T listener = listenerRef.get();
        // Once the listener has been collected, broadcasts are dropped silently.
        if (action != null && listener != null) {
            listener.onAction(ctx, action, intent);
        }
    }
}

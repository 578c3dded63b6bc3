/*
 * Relays BLE scan events from the stub to a listener kept in a ListenerHolder, wrapping each event
 * in a notifier object that the holder delivers.
 */
package app.fitness.request;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.fitness.data.BleDevice;

public final class BleScanCallbackProxy extends BleScanCallbackStub {
    private final ListenerHolder<BleDeviceListener> callback;

    BleScanCallbackProxy(ListenerHolder<BleDeviceListener> listenerHolder) {
        // Rejects a null holder here, so the event methods never need a null check.
        this.callback = Preconditions.checkNotNull(listenerHolder);
    }

    public final void release() {
        // Clears the holder's listener; events after this have no listener to reach.
        this.callback.clear();
    }

    @Override
    public final void onDeviceFound(final BleDevice device) {
        this.callback.notifyListener(new BleDeviceListenerNotifier(this, device));
    }

    @Override
    public final void onScanStopped() {
        this.callback.notifyListener(new ScanStoppedNotifier(this));
    }
}

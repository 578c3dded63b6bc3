/*
 * Runs on the UI thread after initialization. On success it starts the ad load with the provider's
 * stored adConfig. Otherwise it reports an AdError to the listener captured when load was called,
 * if that listener is non-null.
 */
package ads2;

import admodel.AdError;
import app.lifecycle.TextDecoder;
import ng.AdListener;

class UiThreadShowTask implements Runnable {
    final InitResultCallback callback;
    final boolean success;

    UiThreadShowTask(InitResultCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            callback.provider.loadAd(callback.activity, callback.provider.adConfig);
            return;
        }
        AdListener.AdCallback adListener = callback.adListener;
        if (adListener != null) {
            adListener.onAdFailed(callback.activity,
                    new AdError(TextDecoder.decode(
                            "MmQZbxBJB3QLchR0D3QGYQs6cGRfbz0gHGEWIB1vACARZRFuUmkHaRplAyAJck9pFCBYblt0Nm5n", "testflag")));
        }
    }
}

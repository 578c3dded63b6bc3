/*
 * Runs on the UI thread after initialization finishes. On success it loads with the request that
 * load stored in manager.adRequest; otherwise it reports a failure to the caller's callback.
 */
package ads2;

import app.lifecycle.TextDecoder;
import admodel.AdError;

class ShowResultRunnable implements Runnable {
    final InitCallback initCallback;
    final boolean success;

    ShowResultRunnable(InitCallback initCallback, boolean success) {
        this.initCallback = initCallback;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            // load set adRequest from a config it had already checked for null.
            initCallback.manager.loadAd(initCallback.activity, initCallback.manager.adRequest);
        } else {
            if (initCallback.callback != null) {
                initCallback.callback.onAdFailed(initCallback.activity, new AdError(TextDecoder.decode("MmQZbxBPGWUAQQM6J2QCbwUgWWFBIDFvACAHZRZuVGkdaQBlFiAGck5pFCAPbgZ0Dm5n", "testflag")));
            }
        }
    }
}

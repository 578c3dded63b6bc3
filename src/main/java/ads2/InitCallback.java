/*
 * Hands the initialization result from AdsManager.initialize to a ShowResultRunnable posted on the
 * activity's UI thread. As a result, the follow-up load or failure report always runs there,
 * whatever thread delivered the result.
 */
package ads2;

import android.app.Activity;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import ng.AdListener;

class InitCallback implements LoadCallback {
    final InterstitialManager manager;
    final Activity activity;
    final AdListener.AdCallback callback;

    InitCallback(InterstitialManager manager, Activity activity, AdListener.AdCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBPGWUAQQM6J2QCbwUgWG5bdCA=", "testflag") + success);
        activity.runOnUiThread(new ShowResultRunnable(this, success));
    }
}

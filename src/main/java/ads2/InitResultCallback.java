package ads2;

import android.app.Activity;

import ng.AdListener;

/**
 * Forwards the result of AdsManager.initialize() to the UI thread so the ad
 * can be loaded on the main thread.
 */
class InitResultCallback implements LoadCallback {
    final InterstitialAdProvider provider;
    final Activity activity;
    final AdListener.AdCallback adListener;

    InitResultCallback(InterstitialAdProvider provider, Activity activity, AdListener.AdCallback adListener) {
        this.provider = provider;
        this.activity = activity;
        this.adListener = adListener;
    }

    @Override
    public void onResult(boolean success) {
        // Both success and failure are posted, so loadAd and the failure report always run on the
        // UI thread.
        activity.runOnUiThread(new UiThreadShowTask(this, success));
    }
}

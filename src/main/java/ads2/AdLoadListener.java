/*
 * Receives the interstitial load result from the Google Mobile Ads SDK and writes it back into the
 * owning InterstitialManager while holding manager.lock. On success it stores the ad and its load
 * time, notifies the manager's listener and attaches a paid-event listener. On failure it clears
 * the ad and reports an error made of a fixed prefix plus the SDK message. Both paths log through
 * ErrorReporter.
 */
package ads2;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import admodel.AdError;
import com.google.android.gms.ads.LoadAdError;

class AdLoadListener extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback {
    final InterstitialManager manager;
    final Context context;

    AdLoadListener(InterstitialManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
        synchronized (manager.lock) {

            manager.interstitialAd = interstitialAd;
            // isReady compares against this stamp and drops the ad once more than four hours have
            // passed.
            manager.loadedTime = System.currentTimeMillis();

            if (manager.listener != null) {
                manager.listener.onAdLoaded(context, null, manager.createAdInfo());

                // The listener call above may have cleared interstitialAd, so it is checked again;
                // the paid-event listener is attached only when a listener exists.
                if (manager.interstitialAd != null) {
                    manager.interstitialAd.setOnPaidEventListener(new PaidEventListener(this));
                }
            }
            // Log the loaded ad
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBPGWUAQQMgCW4ucBdPQWVcQTtMG2EBZWQ=", "testflag"));
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        synchronized (manager.lock) {
            // With no ad stored, isReady returns false and show reports failure.
            manager.interstitialAd = null;
            if (manager.listener != null) {
                manager.listener.onAdFailed(context, new AdError(TextDecoder.decode("MmQZbxBPGWUAQQM6CW4ucBdPQWVcQTtGFWkJZRdUG0wcYRA6", "testflag") + adError.getMessage()));
            }
            // Log the failure
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBPGWUAQQM6CW4ucBdPQWVcQTtGFWkJZRdUG0wcYRA6", "testflag") + adError.getMessage());
        }
    }
}

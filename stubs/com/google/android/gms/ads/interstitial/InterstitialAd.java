// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (play-services-ads, not served).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandIn;

/**
 * A full-screen ad. A load with an ad unit id answers an ad; show() reports it shown, seen and
 * then closed, as a user who closes it at once.
 */
public abstract class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        StandIn.post(() -> {
            LoadAdError error = StandIn.loadError(context, adUnitId);
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(new InterstitialAd() { });
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    /**
     * The listener is dropped, so no paid event is ever reported; the real ad reports paid events
     * through it.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        // With no callback set, nothing happens here, and the ad is not marked shown; the real ad
        // still shows without a callback.
        if (cb == null) return;
        if (shown) {
            StandIn.post(() -> cb.onAdFailedToShowFullScreenContent(
                    new com.google.android.gms.ads.AdError(3, "The ad has already been shown.", AdRequest.DOMAIN)));
            return;
        }
        shown = true;
        StandIn.post(() -> {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
            cb.onAdDismissedFullScreenContent();
        });
    }
}

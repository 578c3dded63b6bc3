// Stand-in for com.google.android.gms.ads.admanager.AdManagerInterstitialAd (play-services-ads, not served).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandIn;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An Ad Manager interstitial; loads as the interstitial stand-in does. */
public abstract class AdManagerInterstitialAd extends InterstitialAd {
    /**
     * The request is never read here; the real load sends it with the ad unit id.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        StandIn.post(() -> {
            LoadAdError error = StandIn.loadError(context, adUnitId);
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(new AdManagerInterstitialAd() { });
        });
    }
}

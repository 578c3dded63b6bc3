// Stand-in for com.google.android.gms.ads.AdLoadCallback (play-services-ads, not served).
package com.google.android.gms.ads;

/** The answer to a full-screen ad load. */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

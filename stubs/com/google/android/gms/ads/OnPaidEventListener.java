// Stand-in for com.google.android.gms.ads.OnPaidEventListener (play-services-ads, not served).
package com.google.android.gms.ads;

/** Told the revenue of an ad. The stand-in earns nothing, so it is never called. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}

// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (play-services-ads, not served).
package com.google.android.gms.ads.initialization;

/** Told when the SDK has started. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

/*
 * Callbacks through which InterstitialAdManager reports load, close and failure.
 */
package app.ads2;

public interface AdStateListener {
    void onAdLoaded();

    void onAdClosed();

    void onAdFailed();
}

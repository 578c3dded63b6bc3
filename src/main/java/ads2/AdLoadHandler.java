/*
 * Receives the result of InterstitialAd.load for an InterstitialAdProvider. On success it stores
 * the ad on the provider, notifies the provider's listener and attaches a PaidEventListener. On
 * failure it passes the listener an AdError built from the error. Both paths log a message through
 * ErrorReporter whether or not a listener is set.
 */
package ads2;

import android.content.Context;

import admodel.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;

class AdLoadHandler extends InterstitialAdLoadCallback {
    final InterstitialAdProvider provider;
    final Context context;

    AdLoadHandler(InterstitialAdProvider provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void onAdLoaded(InterstitialAd loadedAd) {
        super.onAdLoaded(loadedAd);
        // Stored before the listener check, so isReady turns true even when no listener is
        // registered.
        provider.ad = loadedAd;
        if (provider.adListener != null) {
            provider.adListener.onAdLoaded(context, null, provider.buildAdInfo());
            InterstitialAd adRef = provider.ad;
            // provider.ad is read again after the listener callback, and the paid listener is
            // attached only if it is still non-null; with no listener, no paid listener is
            // attached.
            if (adRef != null) {
                adRef.setOnPaidEventListener(new PaidEventListener(this));
            }
        }
        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBNvFWQAZA==", "testflag"));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        if (provider.adListener != null) {
            // The message joins a prefix, the numeric error code, a separator and the error
            // message.
            AdError adError = new AdError(TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBlhHWwAZCdvOG8SZFRlAHIGci1vA2U6", "testflag") + error.getCode() + TextDecoder.decode("Uy1KIA==", "testflag") + error.getMessage());
            provider.adListener.onAdFailed(context, adError);
        }
        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBlhHWwAZCdvOG8SZA==", "testflag"));
    }
}

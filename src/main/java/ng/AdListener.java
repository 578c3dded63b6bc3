/*
 * Gives empty defaults for ad events, so a listener overrides only the events it needs. The nested
 * callback is the full set of events a provider must report to its loader.
 */
package ng;

import android.content.Context;
import android.view.View;

import admodel.AdError;
import admodel.AdInfo2;

/**
 * What the app hears of an ad request (AdLoadRequest's listener). AdEventListener,
 * InterstitialListener and NativeListener add how a loaded ad arrives.
 */
public abstract class AdListener {
    /**
     * By default this does nothing. The default applies to every event method of this class.
     */
    public void onAdFailed(AdError error) {
    }

    public void onAdClicked(Context context, AdInfo2 info) {
    }

    public void onAdImpression(Context context, AdInfo2 info) {
    }

    /** What a provider tells its loader. */
    public interface AdCallback {
        void onAdLoaded(Context context, View view, AdInfo2 info);

        void onAdFailed(Context context, AdError error);

        void onAdClicked(Context context, AdInfo2 info);

        void onAdImpression(Context context, AdInfo2 info);

        void onAdDismissed(Context context);

        /**
         * A provider decides this itself; the interface fixes no meaning beyond the boolean.
         */
        boolean keepPending();
    }
}

/*
 * Loads one native-style ad by working through an ordered list of provider configs until one
 * delivers an ad or the list runs out. load checks the request, stores the listener and configs,
 * resets the cursor and hands the first config to tryProvider. tryProvider creates the provider
 * class by name and starts it with providerListener. A provider failure comes back through
 * onAdFailed, which moves the shared configIndex on and tries the next config. Load, impression
 * and click events go both to the provider's own hooks and to the caller's NativeListener.
 * notifyFailure and releaseActivity end a round by clearing the listener and the activity, so
 * later callbacks reach nobody.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import adconfig.AdLoadRequest;
import adlistener.NativeListener;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.StorageMonitor;

public class BannerAdLoader extends BaseAdLoader {

    private static final String TAG = TextDecoder.decode("PWEAaQRlKmEcZCZE", "testflag");

    /**
     * Provider built by the latest tryProvider call; it is released before a new one replaces it,
     * so only one is live at a time.
     */
    private BaseAdProvider bannerProvider;
    /**
     * Caller's listener for the current round; it is set to null by notifyFailure and
     * releaseActivity, which stops all further forwarding.
     */
    private NativeListener loaderListener;
    private Activity activity;
    /**
     * Value returned by providerListener.keepPending; it stays true because nothing in this class
     * assigns it again.
     */
    private boolean keepPending = true;

    /**
     * Single callback shared by every provider this loader creates, so events from each attempt
     * are handled the same way.
     */
    private AdListener.AdCallback providerListener = new AdListener.AdCallback() {
        @Override
        public void onAdLoaded(Context context, View view, AdInfo2 adInfo) {
            if (bannerProvider != null) {
                bannerProvider.onShown(context);
            }
            if (loaderListener != null) {
                // currentAdInfo reads the entry at configIndex - 1, so the caller learns which
                // config position served the ad.
                adInfo.setAdInfo(currentAdInfo());
                loaderListener.onAdLoaded(context, view, adInfo);
            }
        }

        @Override
        public void onAdImpression(Context context, AdInfo2 adInfo) {
            if (bannerProvider != null) {
                bannerProvider.onImpression(context);
            }
            if (loaderListener != null) {
                adInfo.setAdInfo(currentAdInfo());
                loaderListener.onAdImpression(context, adInfo);
            }
            // Adds to the daily impression counter only when frequencyCapEnabled is set; the count
            // is taken after the caller has been told.
            recordImpression(context);
        }

        @Override
        public void onAdFailed(Context context, AdError error) {
            if (error != null) {
                ErrorReporter.getInstance().logMessage(context, error.toString());
            }
            if (bannerProvider != null) {
                bannerProvider.onError(context, error != null ? error.toString() : "");
            }
            // Moves on through the configs. With 3 configs, the third failure leaves configIndex
            // at 3, so nextConfig returns null and tryProvider reports the final failure.
            tryProvider(nextConfig());
        }

        @Override
        public void onAdClicked(Context context, AdInfo2 adInfo) {
            if (bannerProvider != null) {
                bannerProvider.onClicked(context);
            }
        }

        @Override
        public void onAdDismissed(Context context) {
        }

        @Override
        public boolean keepPending() {
            return keepPending;
        }
    };

    /**
     * The given activity is passed to the provider's release; this loader then drops its own
     * references.
     */
    public void releaseActivity(Activity activity) {
        if (bannerProvider != null) {
            bannerProvider.release(activity);
        }
        loaderListener = null;
        this.activity = null;
    }

    /**
     * Returns the config at configIndex and moves the cursor on by one. With 2 configs and index
     * 0, it returns item 0 and the index becomes 1. It returns null when the list is empty or used
     * up.
     */
    private AdItem nextConfig() {
        AdItem item = null;
        if (adConfigs != null && adConfigs.size() > 0 && configIndex < adConfigs.size()) {
            item = adConfigs.get(configIndex);
            configIndex++;
        }
        return item;
    }

    /**
     * The empty unitId makes getFrequencyLimit use the global limit instead of a per-unit one.
     */
    public void load(Activity activity, AdLoadRequest configs, boolean frequencyCapEnabled) {
        load(activity, configs, frequencyCapEnabled, "");
    }

    public void load(Activity activity, AdLoadRequest configs, boolean frequencyCapEnabled, String unitId) {
        // activity.getApplicationContext runs before the argument checks, so a null activity fails
        // here, before any IllegalArgumentException.
        this.activity = activity;
        Context context = activity.getApplicationContext();
        this.frequencyCapEnabled = frequencyCapEnabled;
        this.unitId = unitId;

        if (configs == null) {
            throw new IllegalArgumentException(TextDecoder.decode("PWEAaQRlKmEcZCZEXEErUgJxRGVBdBNpB3RFPU4gGnUfbFggAmwMYR1lR2MOZQxrLg==", "testflag"));
        }

        if (configs.getListener() == null) {
            throw new IllegalArgumentException(TextDecoder.decode("PWEAaQRlKmEcZCZEXHIKcRJlQnR-aSx0WmcAdDJEOGkAdBFuF3JBKU49WiAIdQNsSyBBbFdhLGVUYw1lEGsu", "testflag"));
        }

        if (!(configs.getListener() instanceof NativeListener)) {
            throw new IllegalArgumentException(TextDecoder.decode("PWEAaQRlKmEcZCZEXHIKcRJlQnR-aSx0WmcAdDJEOGkAdBFuF3JBKU50HnADIApyFW9DLBJwM2UVcwAgEGgRYxgu", "testflag"));
        }

        // Resetting the cursor means a reload with the same loader starts again from the first
        // config.
        this.configIndex = 0;
        this.loaderListener = (NativeListener) configs.getListener();
        this.adConfigs = configs;

        // Under low memory the round fails at once and no provider is tried.
        if (StorageMonitor.getInstance().isLowMemory(context)) {
            notifyFailure(new AdError(TextDecoder.decode("NXIRZVJSKE1OTAh3SiAMYQknRSBebz5kVGEBcy4=", "testflag")));
            return;
        }

        AdItem item = nextConfig();
        tryProvider(item);
    }

    private void tryProvider(AdItem item) {
        // activity is null after notifyFailure or releaseActivity, so a provider failure that
        // arrives late ends here.
        if (activity == null) {
            notifyFailure(new AdError(TextDecoder.decode("MG8adBd4HS8vYxNpEGkbeUc9DCBcdTNs", "testflag")));
            return;
        }

        Context context = activity.getApplicationContext();
        // The cap is checked before every attempt, so reaching the limit in the middle of a round
        // stops any further attempts.
        if (item == null || isCapped(context)) {
            notifyFailure(new AdError(TextDecoder.decode("H28VZFJhBWxOcgJxE2UcdEsgU3VGIDFvVGEBc1NyEXQGcm4=", "testflag")));
        } else {
            if (item.getClassName() == null) {
                return;
            }

            try {
                if (bannerProvider != null) {
                    bannerProvider.release(activity);
                }
                // Providers are instantiated reflectively from the configured class name
                bannerProvider = (BaseAdProvider) Class.forName(item.getClassName()).newInstance();
                bannerProvider.load(activity, item, providerListener);
                if (bannerProvider != null) {
                    bannerProvider.init(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(new AdError(TextDecoder.decode("EmRUdAtwDCABckdhAiAdZRZ1VHNGIDxvGmYMZ1NzEXRTZQZyHXJFIB5sAmEVZU9jD2VSay4=", "testflag")));
            }
        }
    }

    /**
     * Clearing the listener means at most one failure is reported per round, and later provider
     * events are dropped.
     */
    public void notifyFailure(AdError error) {
        if (loaderListener != null) {
            loaderListener.onAdFailed(error);
        }
        loaderListener = null;
        activity = null;
    }
}

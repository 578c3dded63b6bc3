/*
 * Loads a full-screen ad by working through an ordered list of provider configs, trying each by
 * reflection until one loads or the list is used up. Once an ad has loaded, the caller checks
 * isReady and then calls show. Provider events come back through providerListener, which advances
 * the shared cursor on failure and forwards load, impression and dismissal to the
 * InterstitialListener. A config without a class name is skipped rather than ending the round.
 * notifyFailure and releaseActivity clear the listener and the activity, so a round reports its
 * end only once.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import adconfig.AdLoadRequest;
import adextras.AdExtras;
import adlistener.InterstitialListener;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.AdLoader;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.StorageMonitor;

public class InterstitialAdLoader extends BaseAdLoader {

    private static final String TAG = TextDecoder.decode("Om4AZQBzHWkaaQZsJ0Q=", "testflag");

    /**
     * Latest provider created by tryProvider; isReady and show both act on it, so a later load
     * replaces the ad that would be shown.
     */
    private AdLoader interstitialProvider;
    /**
     * Caller's listener; it is set to null after a failure or a release.
     */
    private InterstitialListener loaderListener;
    private Activity activity;

    private AdListener.AdCallback providerListener = new AdListener.AdCallback() {
        @Override
        public void onAdLoaded(Context context, View view, AdInfo2 adInfo) {
            if (interstitialProvider != null) {
                interstitialProvider.onShown(context);
            }
            if (loaderListener != null) {
                adInfo.setAdInfo(currentAdInfo());
                // No view is forwarded, because the listener's onAdLoaded takes only the context
                // and the ad info.
                loaderListener.onAdLoaded(context, adInfo);
            }
        }

        @Override
        public void onAdImpression(Context context, AdInfo2 adInfo) {
            if (interstitialProvider != null) {
                interstitialProvider.onImpression(context);
            }
            if (loaderListener != null) {
                adInfo.setAdInfo(currentAdInfo());
                loaderListener.onAdImpression(context, adInfo);
            }
            // Counts toward the daily cap only when frequencyCapEnabled is set.
            recordImpression(context);
        }

        @Override
        public void onAdFailed(Context context, AdError error) {
            if (error != null) {
                ErrorReporter.getInstance().logMessage(context, error.toString());
            }
            if (interstitialProvider != null) {
                interstitialProvider.onError(context, error != null ? error.toString() : "");
            }
            // Tries the next config; once the list is used up, nextConfig returns null and the
            // round fails through notifyFailure.
            tryProvider(nextConfig());
        }

        @Override
        public void onAdClicked(Context context, AdInfo2 adInfo) {
            if (interstitialProvider != null) {
                interstitialProvider.onClicked(context);
            }
        }

        // Provider dismissal reaches the caller as onAdClosed; onAdClosed is not followed by a new
        // load.
        @Override
        public void onAdDismissed(Context context) {
            if (loaderListener != null) {
                loaderListener.onAdClosed(context);
            }
        }

        @Override
        public boolean keepPending() {
            // Always returns false, unlike the banner loader, which returns its keepPending field.
            return false;
        }
    };

    public void releaseActivity(Activity activity) {
        if (interstitialProvider != null) {
            interstitialProvider.release(activity);
        }
        this.loaderListener = null;
        this.activity = null;
    }

    /**
     * Returns the config at configIndex and moves the cursor on by one; it returns null when the
     * list is empty or used up.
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
     * False before any provider exists and false while the current one has no ad ready.
     */
    public boolean isReady() {
        return interstitialProvider != null && interstitialProvider.isReady();
    }

    /**
     * Loads with capping off and an empty unitId.
     */
    public void load(Activity activity, AdLoadRequest configs) {
        load(activity, configs, false);
    }

    public void load(Activity activity, AdLoadRequest configs, boolean frequencyCapEnabled) {
        load(activity, configs, frequencyCapEnabled, "");
    }

    public void load(Activity activity, AdLoadRequest configs, boolean frequencyCapEnabled, String unitId) {
        // The activity is dereferenced before the argument checks, so a null activity throws
        // NullPointerException first.
        this.activity = activity;
        Context context = activity.getApplicationContext();
        this.frequencyCapEnabled = frequencyCapEnabled;
        this.unitId = unitId;

        if (configs == null) {
            throw new IllegalArgumentException(TextDecoder.decode("Om4AZQBzHWkaaQZsJ0RVQSNSVHFHZSx0OGkWdFM9SSAddRhsXiAZbAthFGVGYwdlBGsu", "testflag"));
        }

        if (configs.getListener() == null) {
            throw new IllegalArgumentException(TextDecoder.decode("Om4AZQBzHWkaaQZsJ0RVcgJxRGVBdBNpB3RLZxZ0NUQ_aQd0F24MckYpRz1bIAF1C2wdIEJsOmEHZUVjG2UXay4=", "testflag"));
        }

        if (!(configs.getListener() instanceof InterstitialListener)) {
            throw new IllegalArgumentException(TextDecoder.decode("Om4AZQBzHWkaaQZsJ0RVcgJxRGVBdBNpB3RLZxZ0NUQ_aQd0F24MckYpR3QfcAogAnJDb0Asf3AYZQRzFiAXaBZjHy4=", "testflag"));
        }

        this.configIndex = 0;
        this.loaderListener = (InterstitialListener) configs.getListener();
        this.adConfigs = configs;

        // Low memory fails the round before any provider is tried.
        if (StorageMonitor.getInstance().isLowMemory(context)) {
            notifyFailure(new AdError(TextDecoder.decode("NXIRZVJSKE1OTAh3SiAMYQknRSBebz5kVGEBcy4=", "testflag")));
            return;
        }

        AdItem item = nextConfig();
        tryProvider(item);
    }

    private void tryProvider(AdItem item) {
        // activity is cleared by notifyFailure and releaseActivity, so a provider failure after
        // either of them ends here.
        if (activity == null) {
            notifyFailure(new AdError(TextDecoder.decode("MG8adBd4HS8vYxNpEGkbeUc9DCBcdTNs", "testflag")));
            return;
        }

        Context context = activity.getApplicationContext();
        // The cap is checked again before each attempt, so reaching it partway through stops the
        // waterfall.
        if (item == null || isCapped(context)) {
            notifyFailure(new AdError(TextDecoder.decode("H28VZFJhBWxOcgJxE2UcdEsgU3VGIDFvVGEBc1NyEXQGcm4=", "testflag")));
        } else {
            // With no class name, the next config is tried.
            if (item.getClassName() == null) {
                // Each config without a class name adds one recursive call before a usable config
                // or the end of the list is reached.
                tryProvider(nextConfig());
                return;
            }

            try {
                // Releasing the old provider first keeps only one provider alive at a time.
                if (interstitialProvider != null) {
                    interstitialProvider.release(activity);
                }
                // Providers are instantiated reflectively from the configured class name
                interstitialProvider = (AdLoader) Class.forName(item.getClassName()).newInstance();
                interstitialProvider.load(activity, item, providerListener);
                if (interstitialProvider != null) {
                    interstitialProvider.init(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(new AdError(TextDecoder.decode("EmRUdAtwDCABckdhAiAdZRZ1VHNGIDxvGmYMZ1NzEXRTZQZyHXJFIB5sAmEVZU9jD2VSay4=", "testflag")));
            }
        }
    }

    /**
     * Reports at most one failure per round, because the listener is cleared afterwards.
     */
    public void notifyFailure(AdError error) {
        if (loaderListener != null) {
            loaderListener.onAdFailed(error);
        }
        loaderListener = null;
        activity = null;
    }

    public void show(Activity activity, AdLoader.ShowCallback callback) {
        show(activity, callback, null);
    }

    /**
     * extras are set on the provider just before showing. When no ad is ready the callback gets
     * false and nothing is shown.
     */
    public void show(Activity activity, AdLoader.ShowCallback callback, AdExtras extras) {
        if (interstitialProvider != null && interstitialProvider.isReady()) {
            interstitialProvider.extras = extras;
            interstitialProvider.show(activity, callback);
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
}

/*
 * Loads view ads through the provider waterfall but keeps the ad on screen until a replacement has
 * loaded. Each attempt creates fallbackProvider. When that provider reports a loaded ad, the old
 * provider's view parent is emptied, the old provider is released, and fallbackProvider becomes
 * currentProvider. Failures move on to the next config as in the other loaders. Impressions,
 * clicks, onPause and onResume go to currentProvider. The shared state is the currentProvider and
 * fallbackProvider pair plus adView, the view last given to the listener.
 */
package ads3;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adconfig.AdLoadRequest;
import adlistener.AdEventListener;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.StorageMonitor;

public class WaterfallAdLoader extends BaseAdLoader {

    private static final String TAG = TextDecoder.decode("MWEabhdyKEQ=", "testflag");

    /**
     * Provider whose ad is on screen; it changes only when a newer attempt loads.
     */
    private BaseAdProvider currentProvider;
    /**
     * Provider of the attempt in progress; it becomes currentProvider once it reports a loaded ad.
     */
    private BaseAdProvider fallbackProvider;
    private AdEventListener loaderListener;
    private Activity activity;
    /**
     * View last passed to the listener, kept so that the next successful load can detach it.
     */
    private View adView;

    private AdListener.AdCallback providerListener = new AdListener.AdCallback() {
        @Override
        public void onAdLoaded(Context context, View view, AdInfo2 adInfo) {
            // With no listener, which is the case after a failure or a release, a late load is
            // ignored and the current ad stays up.
            if (loaderListener != null) {
                // Drop the previous provider and its view once a new one has loaded
                if (currentProvider != null && currentProvider != fallbackProvider) {
                    if (adView != null) {
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            // Clears every child of the old view's parent, not only adView.
                            parent.removeAllViews();
                        }
                    }
                    // The callback's context is cast to Activity here, so this path expects
                    // providers to report with an activity context.
                    currentProvider.release((Activity) context);
                }
                currentProvider = fallbackProvider;
                if (currentProvider != null) {
                    currentProvider.onShown(context);
                }

                adInfo.setAdInfo(currentAdInfo());

                // Blocking descendant focus stops the ad's children from taking focus. Throwable
                // is caught so that a failure here still lets the ad be delivered.
                if (view instanceof ViewGroup) {
                    try {
                        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                loaderListener.onAdLoaded(context, view, adInfo);
                adView = view;
            }
        }

        @Override
        public void onAdImpression(Context context, AdInfo2 adInfo) {
            // Unlike the other loaders, this one counts the impression before the provider and the
            // listener are told.
            recordImpression(context);
            if (currentProvider != null) {
                currentProvider.onImpression(context);
            }
            if (loaderListener != null) {
                adInfo.setAdInfo(currentAdInfo());
                loaderListener.onAdImpression(context, adInfo);
            }
        }

        @Override
        public void onAdFailed(Context context, AdError error) {
            if (error != null) {
                ErrorReporter.getInstance().logMessage(context, error.toString());
            }
            // onError goes to fallbackProvider because the pending attempt is the one that failed,
            // while currentProvider keeps showing its ad.
            if (fallbackProvider != null) {
                fallbackProvider.onError(context, error != null ? error.toString() : "");
            }
            tryProvider(nextConfig());
        }

        @Override
        public void onAdClicked(Context context, AdInfo2 adInfo) {
            if (currentProvider != null) {
                currentProvider.onClicked(context);
            }
        }

        @Override
        public void onAdDismissed(Context context) {
        }

        @Override
        public boolean keepPending() {
            return false;
        }
    };

    /**
     * Releases both providers but skips the second release when they are the same object.
     */
    public void releaseActivity(Activity activity) {
        if (currentProvider != null) {
            currentProvider.release(activity);
        }
        if (fallbackProvider != null && currentProvider != fallbackProvider) {
            fallbackProvider.release(activity);
        }
        this.loaderListener = null;
        this.activity = null;
    }

    /**
     * Returns the config at configIndex and moves the cursor on by one, or returns null when none
     * remain.
     */
    public AdItem nextConfig() {
        AdItem item = null;
        if (adConfigs != null && adConfigs.size() > 0 && configIndex < adConfigs.size()) {
            item = adConfigs.get(configIndex);
            configIndex++;
        }
        return item;
    }

    public void load(Activity activity, AdLoadRequest configs) {
        load(activity, configs, false);
    }

    public void load(Activity activity, AdLoadRequest configs, boolean frequencyCapEnabled) {
        load(activity, configs, frequencyCapEnabled, "");
    }

    /**
     * The activity is used before validation, so a null activity throws NullPointerException
     * before the argument checks.
     */
    public void load(Activity activity, AdLoadRequest configs, boolean frequencyCapEnabled, String unitId) {
        this.activity = activity;
        Context context = activity.getApplicationContext();
        this.frequencyCapEnabled = frequencyCapEnabled;
        this.unitId = unitId;

        if (configs == null) {
            throw new IllegalArgumentException(TextDecoder.decode("MWEabhdyKERUQSNSA3EaZRR0fWlBdH89SSALdR9sWCADbBFhAWVJYwZlBGsu", "testflag"));
        }

        if (configs.getListener() == null) {
            throw new IllegalArgumentException(TextDecoder.decode("MWEabhdyKERUcgJxE2UcdCtpQnQcZzp0NUQpaQB0EW4WclwpUj1UIAB1C2xKIB9sAmFCZRJjN2UXay4=", "testflag"));
        }

        if (!(configs.getListener() instanceof AdEventListener)) {
            throw new IllegalArgumentException(TextDecoder.decode("MWEabhdyKERUcgJxE2UcdCtpQnQcZzp0NUQpaQB0EW4WclwpUnQQcAsgAnIUbx0sR3BdZVNzOiAXaABjGC4=", "testflag"));
        }

        this.configIndex = 0;
        this.loaderListener = (AdEventListener) configs.getListener();
        this.adConfigs = configs;

        // Low memory fails the round at once.
        if (StorageMonitor.getInstance().isLowMemory(context)) {
            notifyFailure(new AdError(TextDecoder.decode("NXIRZVJSKE1OTAh3SiAMYQknRSBebz5kVGEBcy4=", "testflag")));
            return;
        }

        AdItem item = nextConfig();
        tryProvider(item);
    }

    private void tryProvider(AdItem item) {
        if (activity == null) {
            notifyFailure(new AdError(TextDecoder.decode("MG8adBd4HS8vYxNpEGkbeUc9DCBcdTNs", "testflag")));
            return;
        }

        Context context = activity.getApplicationContext();
        // The cap is checked before each attempt, so a cap reached partway through ends the
        // waterfall.
        if (item == null || isCapped(context)) {
            notifyFailure(new AdError(TextDecoder.decode("H28VZFJhBWxOcgJxE2UcdEsgU3VGIDFvVGEBc1NyEXQGcm4=", "testflag")));
        } else {
            if (item.getClassName() == null) {
                return;
            }

            try {
                // Providers are instantiated reflectively from the configured class name
                fallbackProvider = (BaseAdProvider) Class.forName(item.getClassName()).newInstance();
                fallbackProvider.load(activity, item, providerListener);
                if (fallbackProvider != null) {
                    fallbackProvider.init(context);
                }
            } catch (Exception e) {
                // An exception ends the round instead of trying the next config.
                e.printStackTrace();
                notifyFailure(new AdError(TextDecoder.decode("EmRUdAtwDCABckdhAiAdZRZ1VHNGIDxvGmYMZ1NzEXRTZQZyHXJJLE5wC2UHcwogBGhUY1ku", "testflag")));
            }
        }
    }

    /**
     * Clears the listener, so later provider loads are ignored and only one failure is reported.
     */
    public void notifyFailure(AdError error) {
        if (loaderListener != null) {
            loaderListener.onAdFailed(error);
        }
        loaderListener = null;
        activity = null;
    }

    /**
     * Only the provider on screen is paused; a pending fallbackProvider is not.
     */
    public void onPause() {
        if (currentProvider != null) {
            currentProvider.onPause();
        }
    }

    public void onResume() {
        if (currentProvider != null) {
            currentProvider.onResume();
        }
    }
}

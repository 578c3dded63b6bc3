/*
 * Decides whether the interstitial may show and builds its ad load request. getInstance keeps one
 * instance and, on every call, recomputes the static enabled flag from ads-removed state, remote
 * config, time since the last show and a timeout guard. showAd2 loads through the parent class
 * and, on success, stamps the last-show time that shouldShowAd measures against. The load listener
 * records load times and, on close, asks the live MainActivity to showAd again. counter is shared
 * by the listener, isAdShowing, showAd2 and updateCounter.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;

import app.config.SyncConfigRepository;
import config.DebugFlags;
import flags.FeatureFlags;
import app.listing.ItemListFactory;
import app.lifecycle.TextDecoder;
import app.util.ActionThrottle;
import app.util.OptionCatalog;
import app.util.StepUtils;

import adconfig.AdLoadRequest;
import admodel.AdError;
import admodel.AdInfo2;
import adlistener.InterstitialListener;
import ng.AdLoader;

import java.lang.ref.WeakReference;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

public class InterstitialManager extends FullScreenAdController {
    private static boolean forceShow = false;
    private static InterstitialManager instance;
    private int counter = 0;

    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null)
            instance = new InterstitialManager();

        // The checks short-circuit left to right, so shouldShowAd, which may write a timestamp,
        // runs only when ads are not removed and the config is enabled.
        enabled = !StepUtils.isAdsRemoved(context) && isAdEnabled(context) && shouldShowAd(context) && ActionThrottle.TimeoutGuard.isExpired(context);
        return instance;
    }

    private static boolean isAdEnabled(Context context) {
        return SyncConfigRepository.INSTANCE.getTertiaryConfig(context).isEnabled();
    }

    public static void enableForceShow(Context context) {
        if (DebugFlags.enabled && FeatureFlags.isFlagSEnabled(context)) forceShow = true;
    }

    public static void disableForceShow() {
        forceShow = false;
    }

    private static boolean shouldShowAd(Context context) {
        // When DebugFlags.enabled and isFlagSEnabled both hold, the interval is ignored and
        // forceShow alone decides.
        if (DebugFlags.enabled && FeatureFlags.isFlagSEnabled(context)) return forceShow;

        long interval = SyncConfigRepository.INSTANCE.getTertiaryConfig(context).getSyncMillis();
        long lastShow = StepUtils.getLastShowMills(context);
        long now = System.currentTimeMillis();
        // A missing or future timestamp restarts the interval from now
        if (lastShow == 0 || lastShow > now + interval) {
            lastShow = now;
            StepUtils.setLastShowMills(context, now);
        }

        // Example: interval 60000, lastShow 1000 and now 70000 give 70000 > 61000, so true. Just
        // after a reset lastShow equals now, so a non-negative interval yields false.
        return now > lastShow + interval;
    }

    @Override
    public void resetState() {
        instance = null;
    }

    @Override
    public AdLoadRequest createAdLoader(Context context) {
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdClicked(Context context, AdInfo2 info) {
            }

            @Override
            public void onAdClosed(Context context) {
                // Load time and counter are cleared before MainActivity is asked to show again.
                // Either the reference or the activity it holds may be null, and then nothing is
                // shown.
                StepUtils.setLastLoadTime(context, 0);
                counter = 0;

                if (MainActivity.getInstanceRef() != null) {
                    MainActivity activity = MainActivity.getInstanceRef().get();
                    if (activity != null) {
                        InterstitialManager.this.showAd(activity);
                    }
                }
            }

            @Override
            public void onAdLoaded(Context context, AdInfo2 info) {
                StepUtils.setLastLoadTime(context, System.currentTimeMillis());
            }

            @Override
            public void onAdFailed(AdError error) {
                counter = 0;
            }
        };
        AdLoadRequest request = new AdLoadRequest(listener);

        String tag = null;
        if (DebugFlags.enabled) {
            // Only debug builds pass a tag from OptionCatalog to loadRegional; otherwise it gets
            // null.
            tag = OptionCatalog.getSummary(TextDecoder.decode("mqbi6dO1jIXG5daP", "testflag"));
        }

        request.addAll(ItemListFactory.loadRegional(context, tag, StepUtils.sNewUserForAdId));

        return request;
    }

    public boolean isAdShowing() {
        // A disabled manager also zeroes the counter, so updateCounter(null) then reads 0.
        if (!enabled && counter != 0) counter = 0;

        return enabled;
    }

    public void showAd2(Activity activity) {
        // The callback captures only a weak reference to the application context; the timestamp
        // write is skipped once that reference has been cleared.
        WeakReference<Context> appContext = new WeakReference<>(activity.getApplicationContext());
        super.loadAd(activity, new AdLoader.ShowCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) return;

                MainActivity.interstitialShown = true;
                InterstitialManager.this.updateCounter(false);

                if (appContext.get() != null) {
                    StepUtils.setLastShowMills(appContext.get(), System.currentTimeMillis());
                }
            }
        });
    }

    public int updateCounter(Boolean reset) {
        // null only reads the counter, true adds one and false resets it to 0; for example 2 with
        // true becomes 3.
        if (reset != null) {
            counter = reset ? counter + 1 : 0;
        }

        return counter;
    }
}

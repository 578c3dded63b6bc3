/*
 * Base controller for a full-screen interstitial. showAd creates an InterstitialAdLoader and
 * starts it with the request that the subclass builds in createAdLoader, and loadAd later displays
 * the ready ad and reports the outcome through a callback. Every method shares the adLoader field
 * and the loading flag, and release drops the loader and then runs the subclass's resetState.
 * shouldShowAd compares the stored last load time with a cooldown from the synced config and can
 * restart a load through showAd, which calls shouldShowAd again.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LottieView;

import app.config3.FeatureFlags;
import app.config.SyncConfigRepository;
import app.lifecycle.TextDecoder;
import app.util.FileLogger;
import app.util.StepUtils;

import ads3.InterstitialAdLoader;

import adconfig.AdLoadRequest;

import ng.AdLoader;

import app.ads.AdUtils;

import adextras.AdExtras;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;

public abstract class FullScreenAdController {

    /**
     * Current interstitial loader; null until showAd runs and again after release.
     */
    private InterstitialAdLoader adLoader;

    /**
     * Guards loadAd against reentry; it is cleared when the show callback reports or when no ad is
     * shown.
     */
    private boolean loading = false;

    /**
     * Global switch read by showAd; when it is false and the feature flag is off, a load starts
     * only if the debug counter is positive.
     */
    protected static boolean enabled = true;

    private static final String TAG = TextDecoder.decode("EmQHPiF0CHIaRhJsCkFk", "testflag");

    /**
     * Returns null when the saved string is empty or is not valid JSON. The top-level string field
     * becomes configValue; if a nested object is present, a loading layout is inflated and its
     * background alpha and text size are read from that object, with defaults of 0.7 and 12.
     */
    private AdExtras readSavedConfig(Context context) {
        String key = TextDecoder.decode("FXUYbC1hDV8CbwZkD24IXwRvX2ZbZw==", "testflag");
        String value = AdUtils.getString(context, key, "");
        Log.i(TextDecoder.decode("EmQrbB1n", "testflag"), TextDecoder.decode("FXUYbC1hDV8CbwZkD24IXwRvX2ZbZ39nG3Qg", "testflag") + value);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(value);
        } catch (Exception e) {
        }
        // A parse failure leaves jsonObject null, so the method returns null instead of throwing.
        if (jsonObject != null) {
            AdExtras extras = new AdExtras();
            extras.configValue = jsonObject.optString(TextDecoder.decode("B2kZZQ==", "testflag"));
            jsonObject = jsonObject.optJSONObject(TextDecoder.decode("BWkRdw==", "testflag"));
            if (jsonObject != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The detached FrameLayout only supplies layout params for inflation; because
                // attachToRoot is false, the view stays unattached until the ad code places it.
                FrameLayout root = new FrameLayout(context);
                View container = inflater.inflate(R.layout.my_full_loading_layout, root, false);
                extras.loadingLayout = container;
                LottieView loadingView = container.findViewById(R.id.ad_full_loading_view);
                loadingView.setLottiePath(TextDecoder.decode("EmQrZgdsBV8CbwZkD24ILg1zXm4=", "testflag"));
                loadingView.c(true);

                ImageView bgImage = extras.loadingLayout.findViewById(R.id.iv_bg);
                TextView titleText = extras.loadingLayout.findViewById(R.id.tv_loading);

                double alpha = jsonObject.optDouble(TextDecoder.decode("EWcrYR5wAWE=", "testflag"), 0.7);
                double textSize = jsonObject.optDouble(TextDecoder.decode("B3Yrcxt6ZQ==", "testflag"), 12f);

                bgImage.setAlpha((float) alpha);
                titleText.setTextSize((float) textSize);
            }
            return extras;
        }
        return null;
    }

    /**
     * Writes through the shared file logger at error level under this class's tag.
     */
    protected static void logDebug(String message) {
        FileLogger.getInstance().error(TAG, message);
    }

    /**
     * Detaches the loader from this activity and forgets it, then runs resetState even when no
     * loader exists.
     */
    public void release(Activity activity) {
        if (adLoader != null) {
            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("NXUYbFJkDHMacgh5", "testflag"));
            }
            adLoader.releaseActivity(activity);
            adLoader = null;
        }
        resetState();
    }

    public abstract void resetState();

    public abstract AdLoadRequest createAdLoader(Context context);

    /**
     * Returns true only while the cooldown is still running and a ready loader exists. Example
     * with a cooldown of 30000 ms and a last load at 1000: at now = 20000 the cooldown has not
     * expired, so a ready ad yields true. At now = 40000 it has expired, so the stored time is
     * reset to 0, a fresh load starts through showAd and the method returns false.
     */
    public boolean shouldShowAd(Activity activity) {
        long cooldown = SyncConfigRepository.INSTANCE.getTertiaryConfig(activity).getLongDelay();
        if (StepUtils.isLogEnabled()) {
            logDebug(TextDecoder.decode("lLzn5d-Yj5zn5vKIgJzw5vC22JeG7-Oa", "testflag") + cooldown);
        }
        long now = System.currentTimeMillis();
        long lastShownTime = StepUtils.getLastLoadTime(activity);
        boolean cooldownExpired = lastShownTime == 0 || now > lastShownTime + cooldown;
        boolean shouldDisplay = !cooldownExpired && adLoader != null && adLoader.isReady();

        if (lastShownTime != 0 && now > lastShownTime + cooldown && adLoader != null && adLoader.isReady()) {
            // The time is zeroed before showAd runs because showAd calls back into this method;
            // with a zero time this reload branch cannot fire a second time.
            StepUtils.setLastLoadTime(activity, 0L);
            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("m7_z5u6fjbj65vuJg7nQ5faKHemmgLmv9efhtpaQ-uX5oJy9z-TRgIq4zebwsIiahA==", "testflag"));
            }
            try {
                adLoader.releaseActivity(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showAd(activity);
        }
        return shouldDisplay;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * With the feature flag on, only the enabled switch decides. With it off, a positive debug
     * counter overrides a false switch, and the counter is set to 0 on every call that gets past
     * this check.
     */
    public void showAd(Activity activity) {
        if (FeatureFlags.alwaysEnabled()) {
            if (!enabled) {
                return;
            }
        } else {
            if (!enabled && DebugAddStepActivity.pendingDebugAdLoads <= 0) {
                return;
            } else {
                DebugAddStepActivity.pendingDebugAdLoads = 0;
            }
        }
        // A ready ad that is still inside its cooldown is kept rather than replaced.
        if (shouldShowAd(activity)) {
            return;
        }
        // The older loader is detached before the new one replaces it; failures here are printed
        // and ignored, so the new load still starts.
        if (adLoader != null) {
            try {
                adLoader.releaseActivity(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adLoader = new InterstitialAdLoader();
        adLoader.load(activity, createAdLoader(activity), true);
        if (StepUtils.isLogEnabled()) {
            logDebug(TextDecoder.decode("lorU6M-9", "testflag"));
        }
    }

    /**
     * Shows the loaded ad when shouldShowAd reports one and ads are not removed; otherwise it
     * reports false to the callback at once. A call made while loading is set returns without
     * invoking the callback.
     */
    protected void loadAd(Activity activity, final AdLoader.ShowCallback callback) {
        if (loading) {
            return;
        }
        loading = true;
        new WeakReference<>(activity.getApplicationContext());
        if (shouldShowAd(activity)) {
            // When the user has removed ads, the loader is released and the caller receives false.
            if (!StepUtils.isAdsRemoved(activity)) {
                if (StepUtils.isLogEnabled()) {
                    logDebug(TextDecoder.decode("Xi1ZPlJGHGwCQQMgDmFz", "testflag"));
                }
                AdExtras extras = readSavedConfig(activity);
                // loading stays set until the loader reports a result, which blocks further loadAd
                // calls until then.
                adLoader.show(activity, new AdLoader.ShowCallback() {
                    @Override
                    public void onResult(boolean show) {
                        callback.onResult(show);
                        loading = false;
                    }
                }, extras);
            } else {
                release(activity);
                callback.onResult(false);
                loading = false;
            }

        } else {
            if (StepUtils.isLogEnabled()) {
                logDebug(TextDecoder.decode("Xi1ZPlJGHGwCQQMgAm8BdEdoUHM=", "testflag"));
            }
            callback.onResult(false);
            loading = false;
        }
    }
}

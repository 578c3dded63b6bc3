/*
 * Loads and manages one adaptive banner through the Mobile Ads SDK for the shared ad-provider
 * framework. load checks its arguments, reads options from the config extras and asks AdsManager
 * to start the SDK. InitListener then moves to the UI thread and either builds and loads the
 * AdView or reports failure. AdEventListener turns SDK events into calls on the stored AdCallback
 * and, once a banner loads, attaches PaidEventHandler, which forwards revenue to
 * AdsManager.logPaidEvent. The view lives until release destroys it, and onPause and onResume
 * forward to it.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import crashreporting.CrashReporter;
import app.logging.ErrorReporter;
import ng.AdListener;
import ng.BaseAdProvider;
import app.telemetry.VolumeLimiter;
import app.lifecycle.TextDecoder;

public class BannerAdProvider extends BaseAdProvider {
    /**
     * PaidEventHandler passes the same decoded text as the adSource of paid events.
     */
    private static final String logTag = TextDecoder.decode("MmQZbxBCCG4AZXI=", "testflag");
    /**
     * Same extras keys as AdsManager's, plus one for the inline banner's size limit.
     */
    public static final String keyTestEnabled       = TextDecoder.decode("EmQrZh1yNmMGaQtk",    "testflag");
    public static final String keyExtraText         = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String keyTestFlag          = TextDecoder.decode("AGsdcC1pB2l0",        "testflag");
    public static final String keyAdWidth           = TextDecoder.decode("HmEMXxplAGcGdA==",    "testflag");

    AdView adView;
    String adUnitId = "";
    boolean testEnabled;
    String extraText;
    boolean testFlag;
    /**
     * Zero or below selects an anchored banner. A value above zero selects an inline banner with
     * that maximum height in dp.
     */
    int adWidthOverride = -1;
    AdConfig adConfig;
    /**
     * Callback from the latest load, through which SDK events are reported. release does not clear
     * it.
     */
    AdListener.AdCallback loadListener;

    private AdSize createAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Screen width in dp; for example, 1080 px at density 2.625 gives 411 after truncation.
        int width = (int)(metrics.widthPixels / metrics.density);
        AdSize adSize = adWidthOverride <= 0
                ? AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width)
                : AdSize.getInlineAdaptiveBannerAdSize(width, adWidthOverride);
        // Logs the chosen size first in pixels, then in dp.
        ErrorReporter.getInstance().logMessage(activity, (adSize.getWidthInPixels(activity)) + TextDecoder.decode("UyMg", "testflag") + (adSize.getHeightInPixels(activity)));
        ErrorReporter.getInstance().logMessage(activity, (adSize.getWidth()) + TextDecoder.decode("UyMg", "testflag") + (adSize.getHeight()));
        return adSize;
    }

    final void loadAdView(Activity activity, AdConfig config) {
        Context context = activity.getApplicationContext();
        try {
            // Unmutes the SDK only when CrashReporter is disabled and no music is playing.
            // Otherwise the mute state is left as it was.
            if (!CrashReporter.isEnabled(context) && !VolumeLimiter.isMusicPlaying(context)) {
                AdsManager.setAppMuted(context, false);
            }
            // The view is built on the application context rather than on the activity.
            adView = new AdView(context.getApplicationContext());
            adUnitId = config.getId();
            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), TextDecoder.decode("MmQZbxBCCG4AZRU6D2Qg", "testflag") + adUnitId);
            }
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(createAdSize(activity));
            AdRequest.Builder builder = new AdRequest.Builder();
            adView.loadAd(builder.build());
            adView.setAdListener(new AdEventListener(this, activity, context));
        } catch (Throwable t) {
            if (loadListener != null) {
                AdError error = new AdError(TextDecoder.decode("MmQZbxBCCG4AZRU6Cm8OZEdlSWNXcCtpG25JIANsEWEAZVRjGmUKa05sCGc=", "testflag"));
                loadListener.onAdFailed(context, error);
            }
            ErrorReporter.getInstance().logException(context, t);
        }
    }

    @Override
    public void load(Activity activity, AdItem adItem, AdListener.AdCallback loadCallback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBCCG4AZRU6Cm8OZA==", "testflag"));
        // A missing callback throws, because there is no way to report the failure. Any other
        // missing argument is reported through the callback and loading stops.
        if (activity == null || adItem == null || adItem.getConfig() == null || loadCallback == null) {
            if (loadCallback == null) {
                throw new IllegalArgumentException(TextDecoder.decode("MmQZbxBCCG4AZRU6NmwKYRRlEWNaZTxrVE0AZBphAGkcbjhpAXQMbgtyR2kVIB1pAGhFLg==", "testflag"));
            }
            loadCallback.onAdFailed(activity, new AdError(TextDecoder.decode("MmQZbxBCCG4AZRU6NmwKYRRlEWNaZTxrVHAEchJtByAac1RyG2cBdC4=", "testflag")));
            return;
        }
        loadListener = loadCallback;
        adConfig = adItem.getConfig();
        // Fields are overwritten only when extras exist, so without extras the values from an
        // earlier load on this instance remain. Missing keys read as false, empty text and 0, and
        // 0 selects the anchored size.
        if (adConfig.getExtras() != null) {
            testEnabled = adConfig.getExtras().getBoolean(keyTestEnabled);
            extraText = adConfig.getExtras().getString(keyExtraText, "");
            testFlag = adConfig.getExtras().getBoolean(keyTestFlag);
            adWidthOverride = adConfig.getExtras().getInt(keyAdWidth);
        }
        // Request configuration is applied before SDK start-up so it covers the coming request.
        if (testEnabled) AdsManager.configureRequest();
        // The banner itself is built later, in InitListener, once AdsManager reports a result.
        AdsManager.initialize(activity, testFlag, new InitListener(this, activity, loadCallback));
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
    }

    @Override
    public void release(Activity activity) {
        // The listener is detached before destroy so events stop reaching loadListener. Nulling
        // the view makes later onPause and onResume calls do nothing.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBCCG4AZRU6AmUcdBVveQ==", "testflag"));
    }

    /**
     * Describes this banner in loadListener callbacks, using the unit id set by the last
     * loadAdView.
     */
    public AdInfo2 buildRequestInfo() {
        return new AdInfo2(TextDecoder.decode("QQ==", "testflag"), TextDecoder.decode("Qg==", "testflag"), adUnitId, null);
    }

    @Override
    public String getName() {
        return TextDecoder.decode("MmQZbxBCCG4AZRVA", "testflag") + formatId(adUnitId);
    }

    /**
     * Carries AdsManager's start-up result back to its provider and posts it to the activity's UI
     * thread, where the AdView is created.
     */
    class InitListener implements LoadCallback {
        Activity activity;
        AdListener.AdCallback callback;
        BannerAdProvider owner;

        InitListener(BannerAdProvider provider, Activity act, AdListener.AdCallback cb) {
            owner = provider;
            activity = act;
            callback = cb;
        }

        @Override
        public void onResult(boolean ready) {
            activity.runOnUiThread(new LoadResultRunnable(this, ready));
        }

        class LoadResultRunnable implements Runnable {
            InitListener loadCallback;
            boolean ready;

            LoadResultRunnable(InitListener cb, boolean ready) {
                loadCallback = cb;
                this.ready = ready;
            }

            @Override
            public void run() {
                if (ready) {
                    // adConfig is read when the runnable runs, so a newer load on the same
                    // provider changes which config is used.
                    loadCallback.owner.loadAdView(loadCallback.activity, loadCallback.owner.adConfig);
                } else if (loadCallback.callback != null) {
                    AdError error = new AdError(TextDecoder.decode("MmQZbxBCCG4AZRU6J2QCbwUgWWFBIDFvACAHZRZuVGkdaQBlFiAGck5pFCAPbgZ0Dm5n", "testflag"));
                    loadCallback.callback.onAdFailed(loadCallback.activity, error);
                }
            }
        }
    }

    /**
     * Maps SDK banner events onto loadListener; the SDK's click and close events are only logged.
     */
    class AdEventListener extends com.google.android.gms.ads.AdListener {
        BannerAdProvider owner;
        Activity activity;
        Context context;

        AdEventListener(BannerAdProvider provider, Activity act, Context ctx) {
            owner = provider;
            activity = act;
            context = ctx;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBCCG4AZRU6CW4uZCRsWGNZZWQ=", "testflag"));
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBCCG4AZRU6CW4uZCRsXnNXZA==", "testflag"));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            if (loadListener != null) {
                // The failure text carries the SDK error code and message.
                AdError adError = new AdError(
                        TextDecoder.decode("MmQZbxBCCG4AZRU6CW4uZCFhWGxXZAtvOG8EZF8gEXIBbwZDHWQMIFQg", "testflag") + error.getCode()
                        + TextDecoder.decode("Uy1KIA==", "testflag") + error.getMessage());
                loadListener.onAdFailed(context, adError);
            }
            ErrorReporter.getInstance().logMessage(context,
                    TextDecoder.decode("MmQZbxBCCG4AZRU6CW4uZCFhWGxXZAtvOG8EZFNlBnIccjdvFmU6", "testflag")
                    + error.getCode() + TextDecoder.decode("Uy1KIA==", "testflag") + error.getMessage());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (loadListener != null) loadListener.onAdImpression(context, buildRequestInfo());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (loadListener != null) {
                loadListener.onAdLoaded(activity, adView, buildRequestInfo());
                // Revenue tracking starts only after a successful load while a listener is
                // present.
                if (adView != null) adView.setOnPaidEventListener(new PaidEventHandler(this));
            }
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBCCG4AZRU6CW4uZCtvUGRXZA==", "testflag"));
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBCCG4AZRU6CW4uZChwVG5XZA==", "testflag"));
            // An opened ad is reported to loadListener as a click.
            if (loadListener != null) loadListener.onAdClicked(context, buildRequestInfo());
        }

        /**
         * Keeps the AdView that was current when the handler was made, so later changes to
         * owner.adView don't affect which view's response info is read.
         */
        class PaidEventHandler implements OnPaidEventListener {
            AdEventListener eventListener;
            AdView paidView;

            PaidEventHandler(AdEventListener handler) {
                eventListener = handler;
                paidView = handler.owner.adView;
            }

            @Override
            public void onPaidEvent(AdValue paidEvent) {
                // The network name is the mediation adapter class from the view's response info,
                // or empty when there is none. extraText becomes the key AdsManager uses to read
                // its logging setting.
                AdsManager.logPaidEvent(
                        eventListener.context,
                        paidEvent,
                        eventListener.owner.adUnitId,
                        paidView.getResponseInfo() != null
                                ? paidView.getResponseInfo().getMediationAdapterClassName()
                                : "",
                        TextDecoder.decode("MmQZbxBCCG4AZXI=", "testflag"),
                        eventListener.owner.extraText
                );
            }
        }
    }
}

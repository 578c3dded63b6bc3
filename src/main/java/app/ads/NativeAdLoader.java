/*
 * Loads a single Google native ad and returns it to an AdCallback as a ready-made view. load
 * validates its input, reads options from the request extras into fields, then waits for
 * AdsManager.initialize; its boolean result is passed through notifyLoadResult on the UI thread,
 * which either starts loadAd or reports a failure. loadAd builds an AdLoader with a forNativeAd
 * callback and a NativeAdListener. The callback keeps the ad and inflates it into two nested
 * layouts, then reports success or failure. Fields hold state shared between these stages and
 * persist across calls, and release destroys the held ad.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;

import ng.BaseAdProvider;
import ng.AdListener;

import app.ads.AdUtils;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.VolumeLimiter;
import ads2.AdsManager;
import crashreporting.CrashReporter;

public final class NativeAdLoader extends BaseAdProvider {
    /**
     * Keys read from the request extras in load; they are public so callers can put values under
     * the same names.
     */
    public static final String KEY_COUNT = TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag");
    public static final String KEY_REFRESH_TYPE = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");
    public static final String KEY_REFRESH_INTERVAL = TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag");
    public static final String KEY_DEBUG_ENABLED = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String KEY_AD_ID = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String KEY_PRIVACY_FLAG = TextDecoder.decode("AGsdcC1pB2l0", "testflag");
    /**
     * Sole instance of the empty Companion class.
     */
    public static final Companion Companion = new Companion();

    /**
     * Prefix for every log line and AdError message built here, and the first part of getName.
     */
    private final String logTag = TextDecoder.decode("MmQ5YRxhDmUcTgZ0D3YKQgZuX2Vy", "testflag");
    /**
     * Overwritten from extras under KEY_COUNT (default 1) and passed to setAdChoicesPlacement in
     * loadAd.
     */
    private int adCount = 1;
    /**
     * Empty until loadAd runs; read by getName, createRequestInfo and the paid-event logger.
     */
    private String adUnitId = "";
    /**
     * Inner layout holding the asset views, read from extras under KEY_REFRESH_TYPE.
     */
    private int layoutId = AdLayoutIds.layoutOne;
    /**
     * Outer layout, read from extras under KEY_REFRESH_INTERVAL; it must contain a LinearLayout
     * with id AdViewIds.container.
     */
    private int adLayoutId = AdLayoutIds.layoutTwo;

    /**
     * Most recently delivered ad; kept so release can destroy it, and set to null there.
     */
    private NativeAd nativeAd;
    private AdListener.AdCallback listener;
    private AdConfig request;
    private boolean debugEnabled;
    private String storedAdId;
    private boolean privacyFlag;

    /**
     * Static accessors let NativeAdListener read the private callback and tag.
     */
    public static AdListener.AdCallback getListener(NativeAdLoader loader) {
        return loader.listener;
    }

    public static String getLogTag(NativeAdLoader loader) {
        return loader.logTag;
    }

    /**
     * Builds the view for one ad, or returns null when there is no ad, its text is blocked, or any
     * step throws. Synchronized with release so the ad is not destroyed while it is being bound.
     */
    private synchronized View inflateAdView(
            Activity activity,
            int layoutId,
            NativeAd ad
    ) {
        Context appContext = activity.getApplicationContext();

        // A missing view id or a view of the wrong type throws here, and the throwable is logged
        // and turned into a null return, which the caller reports as a failure.
        try {
            // Inflated without a parent so it can be added under the NativeAdView below.
            View adRoot =
                    LayoutInflater.from(activity)
                            .inflate(layoutId, null);

            if (ad == null) {
                return null;
            }

            // The blocklist check sees headline and body joined by a space; a null headline or
            // body appears as the text "null" in that string.
            if (AdUtils.isBlocked(
                    appContext,
                    ad.getHeadline() + " " + ad.getBody()
            )) {
                return null;
            }

            NativeAdView nativeAdView =
                    new NativeAdView(appContext);

            nativeAdView.addView(
                    adRoot,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );

            // The headline, body and call-to-action views must be TextViews and the icon view an
            // ImageView, because the casts below rely on it.
            nativeAdView.setHeadlineView(
                    adRoot.findViewById(
                            AdViewIds.headline
                    )
            );

            nativeAdView.setBodyView(
                    adRoot.findViewById(
                            AdViewIds.body
                    )
            );

            nativeAdView.setCallToActionView(
                    adRoot.findViewById(
                            AdViewIds.callToAction
                    )
            );

            nativeAdView.setIconView(
                    adRoot.findViewById(
                            AdViewIds.icon
                    )
            );

            ((TextView) nativeAdView.getHeadlineView())
                    .setText(
                            ad.getHeadline()
                    );

            ((TextView) nativeAdView.getBodyView())
                    .setText(
                            ad.getBody()
                    );

            ((TextView) nativeAdView.getCallToActionView())
                    .setText(
                            ad.getCallToAction()
                    );

            // Ads without an icon hide the icon view rather than leave it empty.
            NativeAd.Image icon = ad.getIcon();
            if (icon != null) {
                ((ImageView) nativeAdView.getIconView())
                        .setImageDrawable(
                                icon.getDrawable()
                        );
            } else {
                ((ImageView) nativeAdView.getIconView())
                        .setVisibility(View.GONE);
            }

            // Called after the asset views are registered, so the SDK binds the ad to those views.
            nativeAdView.setNativeAd(
                    ad
            );

            // The NativeAdView is wrapped in a second layout, and that outer view is what the
            // caller receives.
            View finalLayout =
                    LayoutInflater.from(activity)
                            .inflate(
                                    adLayoutId,
                                    null
                            );

            LinearLayout adContainer =
                    finalLayout.findViewById(
                            AdViewIds.container
                    );

            adContainer.addView(
                    nativeAdView
            );

            return finalLayout;

        } catch (Throwable t) {
            ErrorReporter.getInstance()
                    .logException(
                            appContext,
                            t
                    );
        }

        return null;
    }

    /**
     * Runs on the UI thread whatever thread AdsManager calls back on. A true result starts loadAd
     * with the request stored by load; a false result notifies the listener passed in, if any.
     */
    private static void notifyLoadResult(
            final Activity activity,
            final NativeAdLoader provider,
            final AdListener.AdCallback listener,
            final boolean success
    ) {
        activity.runOnUiThread(
                () -> {

                    if (success) {

                        provider.loadAd(
                                activity,
                                provider.request
                        );

                    } else {

                        if (listener != null) {

                            listener.onAdFailed(
                                    activity,
                                    new AdError(
                                            provider.logTag +
                                                    TextDecoder.decode(
                                                            "SUEQbR1iSWgPc0duCXRPYgJlXyBbbjZ0EWRFbwEgHXNTaRppBmkHZw==",
                                                            "testflag"
                                                    )
                                    )
                            );
                        }
                    }
                }
        );
    }

    /**
     * Builds an AdLoader for the config's id and starts one request. Any throwable is reported and
     * swallowed, and the listener gets a failure callback.
     */
    private void loadAd(
            final Activity activity,
            AdConfig request
    ) {

        Context appContext =
                activity.getApplicationContext();

        try {

            String adUnitId =
                    request.getId();

            // Extra logcat output only when CrashReporter.debug is set.
            if (CrashReporter.debug) {
                Log.e(
                        TextDecoder.decode("EmQrbB1n", "testflag"),
                        logTag + TextDecoder.decode("SWkQIA==", "testflag") +
                                adUnitId
                );
            }

            // setAppMuted(false) is called only when CrashReporter.isEnabled is false and
            // VolumeLimiter reports no music playing; otherwise the mute state is left as it is.
            if (!CrashReporter.isEnabled(appContext)
                    && !VolumeLimiter.isMusicPlaying(appContext)) {
                AdsManager.setAppMuted(
                        appContext,
                        false
                );
            }

            // Stored before the request so createRequestInfo and getName already report this id
            // when callbacks arrive.
            this.adUnitId = adUnitId;

            AdLoader.Builder builder =
                    new AdLoader.Builder(
                            appContext,
                            adUnitId
                    );

            // Registers the forNativeAd callback that delivers the ad view; without it the loader
            // has no native format to receive.
            setAdListener(
                    activity,
                    builder
            );

            builder.withAdListener(
                    new NativeAdListener(
                            appContext,
                            this
                    )
            );

            NativeAdOptions.Builder adOptions =
                    new NativeAdOptions.Builder();

            // adCount from the extras is used here as the AdChoices placement.
            adOptions.setReturnUrlsForImageAssets(false);
            adOptions.setRequestMultipleImages(false);
            adOptions.setAdChoicesPlacement(adCount);
            adOptions.setMediaAspectRatio(2);

            adOptions.setVideoOptions(
                    new VideoOptions.Builder()
                            .build()
            );

            builder.withNativeAdOptions(
                    adOptions.build()
            );

            AdRequest.Builder adRequestBuilder =
                    new AdRequest.Builder();

            // Builds the loader and issues one request with an AdRequest that sets no options.
            builder.build()
                    .loadAd(
                            adRequestBuilder.build()
                    );

        } catch (Throwable t) {

            ErrorReporter.getInstance()
                    .logException(
                            appContext,
                            t
                    );

            if (listener != null) {

                listener.onAdFailed(
                        appContext,
                        new AdError(
                                String.valueOf(t)
                        )
                );
            }
        }
    }

    /**
     * Registers the success path. Each delivered ad replaces nativeAd, is turned into a view by
     * inflateAdView, and is reported as loaded or failed.
     */
    private void setAdListener(
            Activity activity,
            AdLoader.Builder adLoaderBuilder
    ) {

        final Context appContext =
                activity.getApplicationContext();

        adLoaderBuilder.forNativeAd(
                nativeAd -> {

                    // Stored before inflation, so release can destroy the ad even if building its
                    // view fails.
                    this.nativeAd =
                            nativeAd;

                    ErrorReporter.getInstance()
                            .logMessage(
                                    appContext,
                                    logTag +
                                            TextDecoder.decode(
                                                    "SW8aThN0AHYLQQNMCWELZWQ=",
                                                    "testflag"
                                            )
                            );

                    // Reads layoutId when the ad arrives, so it uses the value set by the most
                    // recent load.
                    View adView =
                            inflateAdView(
                                    activity,
                                    layoutId,
                                    this.nativeAd
                            );

                    if (adView != null) {

                        listener.onAdLoaded(
                                activity,
                                adView,
                                createRequestInfo()
                        );

                        // Checked again because release may have cleared nativeAd after the view
                        // was built.
                        if (this.nativeAd != null) {

                            // Each paid event is logged with the ad unit id, the mediation adapter
                            // class name (or null when there is no response info), the log tag and
                            // storedAdId.
                            this.nativeAd
                                    .setOnPaidEventListener(
                                            paidEvent ->
                                                    AdsManager.logPaidEvent(
                                                            appContext,
                                                            paidEvent,
                                                            adUnitId,
                                                            this.nativeAd != null &&
                                                                    this.nativeAd.getResponseInfo() != null
                                                                    ? this.nativeAd.getResponseInfo().getMediationAdapterClassName()
                                                                    : null,
                                                            logTag,
                                                            storedAdId
                                                    )
                                    );
                        }

                    } else {

                        // Reached when the ad text is blocked or inflation threw.
                        listener.onAdFailed(
                                appContext,
                                new AdError(
                                        logTag +
                                                TextDecoder.decode(
                                                        "SWcRdDNkP2kLd0dmB2kDZWQ=",
                                                        "testflag"
                                                )
                                )
                        );
                    }
                }
        );
    }

    /**
     * Safe to call more than once: the field is cleared, and a second call finds null and does
     * nothing.
     */
    @Override
    public synchronized void release(
            Activity activity
    ) {

        try {

            if (nativeAd != null) {
                nativeAd.destroy();
            }

            // Cleared even if destroy is skipped, so a later release does nothing.
            nativeAd = null;

        } catch (Throwable t) {

            ErrorReporter.getInstance()
                    .logException(
                            activity,
                            t
                    );
        }
    }

    @Override
    public String getName() {
        // Joins the log tag, "@" and formatId of the current ad unit id, which is empty before the
        // first loadAd.
        return logTag + "@" + formatId(adUnitId);
    }

    @Override
    public void load(
            Activity activity,
            AdItem adItem,
            AdListener.AdCallback listener
    ) {

        // Logged before validation, so it appears even for rejected calls.
        ErrorReporter.getInstance()
                .logMessage(
                        activity,
                        logTag +
                                TextDecoder.decode(
                                        "SWwbYWQ=",
                                        "testflag"
                                )
                );

        // A null listener throws IllegalArgumentException; a null activity, item or config with a
        // listener present is reported through onAdFailed instead, and nothing is loaded.
        if (activity == null ||
                adItem == null ||
                adItem.getConfig() == null ||
                listener == null) {

            if (listener == null) {

                throw new IllegalArgumentException(

                        logTag +
                                TextDecoder.decode(
                                        "SVAYZRNzDCANaAJjDSAiZQNpUHRbbzFMHXMRZR1lBiAac1RyG2cBdC4=",
                                        "testflag"
                                )
                );
            }

            listener.onAdFailed(
                    activity,
                    new AdError(
                            logTag +
                                    TextDecoder.decode(
                                            "SVAYZRNzDCANaAJjDSAfYRVhXHMSaSwgBmkCaAcu",
                                            "testflag"
                                    )
                    )
            );

            return;
        }

        // Stored for NativeAdListener, the forNativeAd callback and loadAd's failure path; a later
        // load replaces it.
        this.listener =
                listener;

        this.request =
                adItem.getConfig();

        // Without extras, the option fields keep the values from an earlier load, or their initial
        // defaults.
        if (request.getExtras() != null) {

            debugEnabled =
                    request.getExtras()
                            .getBoolean(
                                    KEY_DEBUG_ENABLED
                            );

            // Missing keys fall back to the defaults given here: count 1, layoutOne, layoutTwo and
            // an empty stored id.
            adCount =
                    request.getExtras()
                            .getInt(
                                    KEY_COUNT,
                                    1
                            );

            layoutId =
                    request.getExtras()
                            .getInt(
                                    KEY_REFRESH_TYPE,
                                    AdLayoutIds.layoutOne
                            );

            adLayoutId =
                    request.getExtras()
                            .getInt(
                                    KEY_REFRESH_INTERVAL,
                                    AdLayoutIds.layoutTwo
                            );

            storedAdId =
                    request.getExtras()
                            .getString(
                                    KEY_AD_ID,
                                    ""
                            );

            privacyFlag =
                    request.getExtras()
                            .getBoolean(
                                    KEY_PRIVACY_FLAG
                            );
        }

        // AdsInitializer.configureAds runs only when the debug flag from the extras is set.
        if (debugEnabled) {
            AdsInitializer.configureAds();
        }

        // Loading waits for AdsManager to initialize with the privacy flag; the boolean result
        // goes through notifyLoadResult, which either calls loadAd or reports a failure.
        AdsManager.initialize(
                activity,
                privacyFlag,
                initResult ->
                        NativeAdLoader.notifyLoadResult(
                                activity,
                                this,
                                listener,
                                initResult
                        )
        );
    }

    /**
     * Both lifecycle hooks do nothing; the loader holds no paused state.
     */
    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    /**
     * Builds a new AdInfo2 on each call from two fixed decoded strings, the current ad unit id and
     * null.
     */
    public AdInfo2 createRequestInfo() {
        return new AdInfo2(
                TextDecoder.decode("Mk0=", "testflag"),
                TextDecoder.decode("PUI=", "testflag"),
                adUnitId,
                null
        );
    }

    /**
     * Has no members; its private constructor means the static Companion field is the only
     * instance.
     */
    public static final class Companion {
        private Companion() {}
    }
}

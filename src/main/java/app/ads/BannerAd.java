/*
 * Loads an adaptive Ad Manager banner for a server-supplied ad item and forwards its events to one
 * caller callback. load checks its arguments, copies optional extras from the item's config into
 * fields, may apply AdsInitializer's configuration, and then starts AdsManager initialization. The
 * initialization result is posted to the UI thread. There showAdOrFail either reports a failure or
 * calls loadBannerAd. That method builds the view, sizes it from the screen width and maxHeight,
 * and starts the request. Its listener forwards open, load, impression and failure events, each
 * with an AdInfo2 from createAdRequest, while onPause, onResume and release act on the view held
 * in adView.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import ads2.AdsManager;

import crashreporting.CrashReporter;

import app.lifecycle.TextDecoder;

import app.logging.ErrorReporter;

import app.telemetry.VolumeLimiter;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;

import ng.BaseAdProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BannerAd extends BaseAdProvider {

    /**
     * Callback stored by a valid load call; every view event and the setup failure path report to
     * it, so it must be set before loadBannerAd runs.
     */
    private ng.AdListener.AdCallback listener;
    private AdManagerAdView adView;

    /**
     * Prefix for every log line and failure message, and the first part of getName.
     */
    private final String tag = TextDecoder.decode("MmQ5YRxhDmUcQgZuCGVy", "testflag");
    /**
     * Extras string kept only so it can be passed along with paid-event reports.
     */
    private String savedId;
    /**
     * Unit id of the latest load. It starts empty, so getName and createAdRequest still work
     * before any load.
     */
    private String adUnitId = "";
    /**
     * Height cap from the extras: zero or below selects an anchored adaptive banner, and a
     * positive value selects an inline adaptive one of at most that height.
     */
    private int maxHeight = -1;

    /**
     * Config of the current ad item; load stores it and showAdOrFail passes it to loadBannerAd
     * once initialization finishes.
     */
    private AdConfig request;
    /**
     * Extras keys read by load: a boolean that triggers configureAds, a string kept as savedId, a
     * boolean handed to AdsManager.initialize, and an int used as maxHeight.
     */
    public static final String prefKeyEnabled = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String prefKeyUnitId = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String prefKeyFlagged = TextDecoder.decode("AGsdcC1pB2l0", "testflag");
    public static final String prefKeyIndex = TextDecoder.decode("HmEMXxplAGcGdA==", "testflag");
    public static final Companion Companion = new Companion(null);

    /**
     * Both fields, like savedId and maxHeight, keep their earlier values when a config has no
     * extras, so a reused instance carries them from one load to the next.
     */
    private boolean enabled;
    private boolean flagged;

    /**
     * Width in dp is the screen width in pixels divided by density, truncated toward zero; for
     * example 1080 px at density 2.75 gives 392.7, so 392.
     */
    private AdSize buildAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        AdSize adSize;

        // With maxHeight 0 and width 392, an anchored banner sized for the current orientation is
        // returned. With maxHeight 250, the result is an inline banner 392 wide and no taller than
        // 250.
        if (maxHeight <= 0) {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } else {
            adSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxHeight);
        }

        Intrinsics.checkNotNullExpressionValue(
            adSize,
            TextDecoder.decode(
                "GmZUKB9hEUgLaQBoEkQ_IFs9ETAbICQKloDDaF8gGWELSBFpFWgdRD4pbSBGIE8gRyARfQ==",
                "testflag"
            )
        );

        // Logs the chosen size first in pixels and then in dp, for diagnosis only; the returned
        // size is not changed.
        ErrorReporter.getInstance().logMessage(
            activity,
            adSize.getWidthInPixels(activity) + TextDecoder.decode("UyMg", "testflag") + adSize.getHeightInPixels(activity)
        );

        ErrorReporter.getInstance().logMessage(
            activity,
            adSize.getWidth() + TextDecoder.decode("UyMg", "testflag") + adSize.getHeight()
        );

        return adSize;
    }

    /**
     * Runs on the UI thread with the initialization outcome. A false outcome is reported to the
     * callback when one is present. A true outcome starts loading with the config that load saved
     * in request.
     */
    private static final void showAdOrFail(boolean isAdsLoaded, BannerAd bannerAd, Activity activity, ng.AdListener.AdCallback bannerCallback) {
        Intrinsics.checkNotNullParameter(
            bannerAd,
            TextDecoder.decode("B2gdc1Yw", "testflag")
        );

        if (!isAdsLoaded) {
            if (bannerCallback != null) {
                bannerCallback.onAdFailed(
                    activity,
                    new AdError(bannerAd.tag + TextDecoder.decode(
                        "SUEQbR1iSWgPc0duCXRPYgJlXyBbbjZ0EWRFbwEgHXNTaRppBmkHZw==",
                        "testflag"
                    ))
                );
            }

        } else {
         bannerAd.loadBannerAd(activity, bannerAd.request);
        }
    }

    /**
     * Moves the outcome onto the activity's UI thread before showAdOrFail, because loadBannerAd
     * creates and configures a view.
     */
    private static final void postOnUiThread(Activity activity, BannerAd bannerAd, ng.AdListener.AdCallback bannerCallback, boolean isAdsLoaded) {
        Intrinsics.checkNotNullParameter(
            bannerAd,
            TextDecoder.decode("B2gdc1Yw", "testflag")
        );

        ((Activity) activity).runOnUiThread(() -> showAdOrFail(isAdsLoaded, bannerAd, activity, bannerCallback));
    }

    @Override
    public void load(Activity activity, AdItem serverAd, ng.AdListener.AdCallback bannerCallback) {
        ErrorReporter.getInstance().logMessage(activity, tag + TextDecoder.decode("SWwbYWQ=", "testflag"));

        // Any missing argument stops the load. A present callback gets onAdFailed, and a null
        // callback makes the method throw IllegalArgumentException instead.
        if (activity == null || serverAd == null || serverAd.getConfig() == null || bannerCallback == null) {
            if (bannerCallback != null) {
                bannerCallback.onAdFailed(
                    activity,
                    new AdError(tag + TextDecoder.decode(
                        "SVAYZRNzDCANaAJjDSAfYRVhXHMSaSwgBmkCaAcu",
                        "testflag"
                    ))
                );
            }
            
            if (bannerCallback == null) {
                throw new IllegalArgumentException(
                    tag + TextDecoder.decode(
                        "SVAYZRNzDCANaAJjDSAiZQNpUHRbbzFMHXMRZR1lBiAac1RyG2cBdC4=",
                        "testflag"
                    )
                );
            }

        } else {
            // Stored before initialization starts, so the deferred path and the view listener
            // report to this callback.
            listener = bannerCallback;
            AdConfig originalRequest = serverAd.getConfig();

            Intrinsics.checkNotNullExpressionValue(
                originalRequest,
                TextDecoder.decode("AWUFdRdzHS4PZCRvCGYGZw==", "testflag")
            );

            request = originalRequest;
            AdConfig config = request;

            // Bundle getters return false, the given empty default, or 0 for missing keys, so an
            // absent height key keeps the anchored banner size.
            if (config.getExtras() != null) {

                AdConfig request2 = request;

                enabled = request2.getExtras().getBoolean(prefKeyEnabled);
                request2 = request;
                savedId = request2.getExtras().getString(prefKeyUnitId, "");
                request2 = request;
                flagged = request2.getExtras().getBoolean(prefKeyFlagged);
                request2 = request;
                maxHeight = request2.getExtras().getInt(prefKeyIndex);
            }

            // Runs before initialization, so the global request configuration is already in place
            // when this banner's request is built.
            if (enabled) {
                AdsInitializer.configureAds();
            }

            // The lambda receives whether initialization succeeded and passes it on, with this
            // instance and the callback, to postOnUiThread.
            AdsManager.initialize(
                activity,
                flagged,
                (initialized) -> postOnUiThread(activity, this, bannerCallback, initialized)
            );
        }
    }

    /**
     * The view is built with the application context, while the activity is used for sizing and
     * passed to onAdLoaded. Any Throwable raised during setup is caught below and turned into a
     * failure report.
     */
    private void loadBannerAd(Activity activity, AdConfig request) {
        Context context = activity.getApplicationContext();

        try {
            AdManagerAdView bannerAd = new AdManagerAdView(context);
            adView = bannerAd;
            // Sizes must be set before loadAd, because the request is made for the sizes the view
            // holds.
            adView.setAdSizes(buildAdSize(activity));

            String adId = request.getId();
            String logTag = TextDecoder.decode("EmQrbB1n", "testflag");

            // The unit id goes to the error log only when CrashReporter.debug is set.
            if (CrashReporter.debug) {
                Log.e(logTag, this.tag + TextDecoder.decode("SWkQIA==", "testflag") + adId);
            }

            Intrinsics.checkNotNullExpressionValue(adId, TextDecoder.decode("GmQ=", "testflag"));
            // Kept in a field for getName, createAdRequest and paid-event reports.
            adUnitId = adId;
            if (adView != null) {
                adView.setAdUnitId(adId);
            }

            // The request carries no targeting or extras of its own; the unit id comes from the
            // view.
            AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();

            // When CrashReporter.isEnabled is false and no music is playing,
            // AdsManager.setAppMuted is called with false before the request is sent.
            if (!CrashReporter.isEnabled(context)) {
                boolean musicPlaying = VolumeLimiter.isMusicPlaying(context);

                if (!musicPlaying) {
                    AdsManager.setAppMuted(context, false);
                }
            }

            if (adView != null) {
                adView.loadAd(requestBuilder.build());
            }

            if (adView != null) {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        ErrorReporter.getInstance().logMessage(
                            context,
                            tag + TextDecoder.decode(
                                "SW8aQRZPGWUAZWQ=",
                                "testflag"
                            )
                        );

                        // Throws UninitializedPropertyAccessException when no callback was stored,
                        // the same as a Kotlin lateinit access; the same guard comes before each
                        // later use of listener.
                        if (listener == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(
                                TextDecoder.decode(
                                    "H2kHdBduDHI=",
                                    "testflag"
                                )
                            );
                        }

                        if (listener != null) {
                            ng.AdListener.AdCallback callback = (ng.AdListener.AdCallback) listener;
                            callback.onAdClicked(context, createAdRequest());
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        if (listener == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(
                                TextDecoder.decode(
                                    "H2kHdBduDHI=",
                                    "testflag"
                                )
                            );
                        }

                        if (listener != null) {
                            ng.AdListener.AdCallback callback = (ng.AdListener.AdCallback) listener;
                            // The activity captured from loadBannerAd, not the application
                            // context, goes with the loaded view, so the caller can attach the
                            // view to its layout.
                            callback.onAdLoaded(activity, adView, createAdRequest());
                        }

                        if (adView != null) {
                            // Reports paid events with the unit id and the serving adapter, if known
                            adView.setOnPaidEventListener(adValue -> {
                                // Response info is read when the event fires. It is null if
                                // release has already cleared adView, and the adapter name is null
                                // then too.
                                ResponseInfo responseInfo = adView != null ? adView.getResponseInfo() : null;
                                String adapterName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                                AdsManager.logPaidEvent(context, adValue, adUnitId, adapterName, tag, savedId);
                            });
                        }

                        // The load is logged after the callback and the paid-event hook are set
                        // up.
                        ErrorReporter.getInstance().logMessage(
                            context,
                            tag + TextDecoder.decode(
                                "SW8aQRZMBmEKZWQ=",
                                "testflag"
                            )
                        );
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                        if (listener == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(
                                TextDecoder.decode(
                                    "H2kHdBduDHI=",
                                    "testflag"
                                )
                            );
                        }

                        if (listener != null) {
                            ng.AdListener.AdCallback callback = listener;
                            // Impressions are forwarded with a new AdInfo2 built from the unit id
                            // current at that moment.
                            callback.onAdImpression(context, createAdRequest());
                        }

                        ErrorReporter.getInstance().logMessage(
                            context,
                            tag + TextDecoder.decode(
                                "SW8aQRZJBHAcZRRzD29u",
                                "testflag"
                            )
                        );
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Closes and clicks are only logged; neither is forwarded to the callback.
                        ErrorReporter.getInstance().logMessage(
                            context,
                            tag + TextDecoder.decode(
                                "SW8aQRZDBW8dZWQ=",
                                "testflag"
                            )
                        );
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError maybeParamException) {
                        // Kotlin non-null check on the SDK's error argument before its code and
                        // message are read.
                        Intrinsics.checkNotNullParameter(
                            maybeParamException,
                            TextDecoder.decode(
                                "H28VZDNkLHIcb3I=",
                                "testflag"
                            )
                        );

                        super.onAdFailedToLoad(maybeParamException);

                        if (listener == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(
                                TextDecoder.decode(
                                    "H2kHdBduDHI=",
                                    "testflag"
                                )
                            );
                        }

                        if (listener != null) {
                            ng.AdListener.AdCallback callback = (ng.AdListener.AdCallback) listener;
                            // The failure text adds the SDK error code and message, so the caller
                            // sees why the request failed; the same details are logged below.
                            callback.onAdFailed(
                                (Context) context,
                                new AdError(tag + TextDecoder.decode(
                                    "SW8aQRZGCGkCZQNUCUwAYQMsEWVAcjByN28BZVM6IA==",
                                    "testflag"
                                ) + maybeParamException.getCode() + TextDecoder.decode(
                                    "Uy1KIA==",
                                    "testflag"
                                ) + maybeParamException.getMessage())
                            );
                        }

                        ErrorReporter.getInstance().logMessage(
                            context,
                            tag + TextDecoder.decode(
                                "SW8aQRZGCGkCZQNUCUwAYQMgVHJAby1DG2QAOg==",
                                "testflag"
                            ) + maybeParamException.getCode() + TextDecoder.decode(
                                "Uy1KIA==",
                                "testflag"
                            ) + maybeParamException.getMessage()
                        );
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        ErrorReporter.getInstance().logMessage(
                            context,
                            tag + TextDecoder.decode(
                                "SW8aQRZDBWkNawJk",
                                "testflag"
                            )
                        );
                    }
                });

            }
        } catch (Throwable e) {
            // Any exception from creating, sizing or loading the view ends here. The callback gets
            // a generic failure, and the exception itself goes to ErrorReporter.
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException(
                    TextDecoder.decode(
                        "H2kHdBduDHI=",
                        "testflag"
                    )
                );
            }

            if (listener != null) {
                ng.AdListener.AdCallback callback = (ng.AdListener.AdCallback) listener;
                callback.onAdFailed(
                    (Context) context,
                    new AdError(tag + TextDecoder.decode(
                        "SWwbYRYgDHgNZRd0D28BLEdwXWVTczogF2gAYxggGG9n",
                        "testflag"
                    ))
                );
            }

            ErrorReporter.getInstance().logException(context, e);
        }
    }

    /**
     * Builds the info passed with every forwarded event from two fixed decoded labels, the current
     * unit id, and null as the last argument.
     */
    public AdInfo2 createAdRequest() {
        return new AdInfo2(
            TextDecoder.decode(
                "Mk0=",
                "testflag"
            ),
            TextDecoder.decode(
                "Qg==",
                "testflag"
            ),
            adUnitId,
            null
        );
    }

    @Override
    public String getName() {
        // Joins the tag and the unit id as formatted by the inherited formatId; before any load
        // the id part comes from an empty string.
        return tag + "@" +  formatId(adUnitId);
    }

    @Override
    public void onPause() {
        // pause and resume do nothing before the first banner is built or after release, since
        // adView is null then.
        if (adView != null) {
            AdManagerAdView adView = this.adView;
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            AdManagerAdView adView = this.adView;
            adView.resume();
        }
    }

    /**
     * Destroys the view and clears the reference, so later pause, resume and paid-event calls find
     * null. The callback and the saved config stay as they are.
     */
    @Override
    public void release(Activity activity) {
        if (adView != null) {
            adView.destroy();
        }

        adView = (AdManagerAdView) null;

        ErrorReporter.getInstance().logMessage(
            activity,
            tag + TextDecoder.decode(
                "SWQRcwZyBnk=",
                "testflag"
            )
        );
    }

    /**
     * Empty companion holder; its public constructor takes a Kotlin DefaultConstructorMarker and
     * only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

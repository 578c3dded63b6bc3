/*
 * Loads and shows one Google Mobile Ads interstitial through the AdLoader contract. load checks
 * its inputs, stores the callback and config, and reads three flags from the config extras. It
 * then waits for AdsManager initialization and passes the result to the UI thread, where loadAd
 * either requests the ad or reports failure. Load results and show events run under the inherited
 * lock and update the shared ad and loadTime fields, and isReady drops ads older than four hours.
 * show attaches a fresh full-screen callback, limits volume unless connected is set, and displays
 * the ad; dismissal and release clear it.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ads2.AdsManager;

import ng.AdListener;
import ng.AdLoader;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;

import crashreporting.CrashReporter;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.VolumeLimiter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialAdProvider extends AdLoader {

    /**
     * Extras keys for the debug flag, the ad id string and the preload flag, assigned once in the
     * static block.
     */
    public static final String loadFlagKey;
    public static final String loadValueKey;
    public static final String preloadFlagKey;

    private final String adTag = TextDecoder.decode("MmQ5YRxhDmUcTxdlCEFk", "testflag");
    /**
     * Null until onAdLoaded runs; cleared again by a failed load, dismissal, expiry in isReady, or
     * release.
     */
    private InterstitialAd ad;
    /**
     * Set by loadAd to true when crash reporting is enabled or music is playing; while true, show
     * neither limits nor restores the system volume.
     */
    private boolean connected;

    /**
     * Holds the callback from the most recent load call; load, click and dismiss events all report
     * to it, so a second load redirects events for the first ad too.
     */
    private AdListener.AdCallback loadCallback;

    private InterstitialAdLoadCallback adLoadCallback;
    private FullScreenContentCallback fullScreenCallback;


    /**
     * Milliseconds of the last successful load. The initial -1 makes isReady see a difference far
     * above four hours, so it reports false before any load.
     */
    private long loadTime = -1;

    private AdConfig adConfig;
    public static final Companion companion = new Companion();
    private String configId = "";
    private String adId;
    private boolean debugEnabled;
    private boolean preloadEnabled;

    public InterstitialAdProvider() {
    }

    @Override
    public void load(android.app.Activity activity, AdItem adItem, AdListener.AdCallback adCallback) {
        ErrorReporter.getInstance().logMessage(activity, this.adTag + TextDecoder.decode("SWwbYWQ=", "testflag"));
        // When a callback exists, bad input is reported through onAdFailed and the method returns;
        // it throws only when the callback itself is null.
        if (activity == null || adItem == null || adItem.getConfig() == null || adCallback == null) {
            if (adCallback != null) {
                adCallback.onAdFailed(activity, new AdError(this.adTag + TextDecoder.decode("SVAYZRNzDCANaAJjDSAfYRVhXHMSaSwgBmkCaAcu", "testflag")));
                return;
            }
            throw new IllegalArgumentException(this.adTag + TextDecoder.decode("SVAYZRNzDCANaAJjDSAiZQNpUHRbbzFMHXMRZR1lBiAac1RyG2cBdC4=", "testflag"));
        }
        this.loadCallback = adCallback;

        AdConfig config = adItem.getConfig();
        this.adConfig = config;

        // Without extras the three flags keep their earlier values, which are false, null and
        // false on a fresh instance.
        if (config.getExtras() != null) {
            this.debugEnabled = this.adConfig.getExtras().getBoolean(loadFlagKey);
            this.adId = this.adConfig.getExtras().getString(loadValueKey, "");
            this.preloadEnabled = this.adConfig.getExtras().getBoolean(preloadFlagKey);
        }

        if (this.debugEnabled) {
            AdsInitializer.configureAds();
        }

        InterstitialAdProvider provider = this;
        // runOnUiThread in notifyOnUiThread moves the readiness result onto the activity's UI
        // thread, whichever thread AdsManager reports on.
        AdsManager.initialize(activity, this.preloadEnabled, ready -> notifyOnUiThread(activity, provider, adCallback, ready));
    }

    private static void notifyOnUiThread(android.app.Activity activity, InterstitialAdProvider provider, AdListener.AdCallback adCallback, boolean ready) {
        activity.runOnUiThread(() -> dispatchResult(ready, provider, activity, adCallback));

    }

    /**
     * true continues to loadAd with the config stored by load; false reports failure and sends no
     * ad request.
     */
    private static void dispatchResult(boolean ready, InterstitialAdProvider provider, android.app.Activity activity, AdListener.AdCallback adCallback) {
        if (ready) {
            provider.loadAd(activity, provider.adConfig);
            return;
        }
        AdError adError = new AdError(provider.adTag + TextDecoder.decode("SUEQbR1iSWgPc0duCXRPYgJlXyBbbjZ0EWRFbwEgHXNTaRppBmkHZw==", "testflag"));
        adCallback.onAdFailed(activity, adError);
    }

    private void loadAd(android.app.Activity activity, AdConfig config) {
        Context context = activity.getApplicationContext();
        if (debugEnabled) {
            AdsManager.configureRequest();
        }
        try {
            String unitId = config.getId();
            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), this.adTag + TextDecoder.decode("SWkQIA==", "testflag") + unitId);
            }
            // Stored before the request so getName, buildAdRequest and the paid-event listener all
            // report this unit id.
            this.configId = unitId;
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            this.adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Uses the same inherited lock as the show callbacks, so storing a new ad
                    // cannot interleave with show-event handling.
                    Object lock = InterstitialAdProvider.this.lock;
                    InterstitialAdProvider provider = InterstitialAdProvider.this;
                    synchronized (lock) {
                        // Ad and load time are set before the load callback runs, so
                        // isReady() already returns true inside onAdLoaded.
                        provider.setAd(interstitialAd);
                        provider.setLoadTime(System.currentTimeMillis());
                        // The callback runs after setAd and setLoadTime, so a callback that calls
                        // show at once finds the ad ready.
                        AdListener.AdCallback callback = getLoadCallback(provider);
                        callback.onAdLoaded(context, null, provider.buildAdRequest());
                        InterstitialAd loadedAd = provider.getAd();
                        if (loadedAd != null) {
                            // The listener reads configId and ad when the paid event fires, not at
                            // load time; if the ad has since been cleared, the adapter class name
                            // is passed as null.
                            loadedAd.setOnPaidEventListener(adValue -> {
                                String paidUnitId = provider.getConfigId();
                                InterstitialAd paidAd = provider.getAd();
                                ResponseInfo responseInfo;
                                String responseValue;
                                if (paidAd != null && (responseInfo = paidAd.getResponseInfo()) != null) {
                                    responseValue = responseInfo.getMediationAdapterClassName();
                                } else {
                                    responseValue = null;
                                }
                                AdsManager.logPaidEvent(context, adValue, paidUnitId, responseValue, getAdTag(provider), provider.getAdId());
                            });
                        }
                        ErrorReporter.getInstance().logMessage(context, getAdTag(provider) + TextDecoder.decode("SW8aQRZMBmEKZWQ=", "testflag"));
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Object lock = InterstitialAdProvider.this.lock;
                    InterstitialAdProvider provider = InterstitialAdProvider.this;
                    synchronized (lock) {
                        // Clears any earlier ad, so a failed reload also makes isReady()
                        // false.
                        provider.setAd(null);
                        AdListener.AdCallback callback = getLoadCallback(provider);
                        callback.onAdFailed(context,
                                new AdError(getAdTag(provider) + TextDecoder.decode("SW8aQQJwJnALbiZkIGEGbAJkZW9-bz5kOg==", "testflag")
                                + loadAdError.getMessage()));
                        ErrorReporter.getInstance().logMessage(context,
                                getAdTag(provider) + TextDecoder.decode("SW8aQQJwJnALbiZkIGEGbAJkZW9-bz5kOg==", "testflag") + loadAdError.getMessage());
                    }
                }
            };
            // Example: music playing at load time gives true, so the app is muted for ads and
            // connected becomes true; later show and dismiss calls skip limitVolume and
            // restoreVolume.
            boolean skipVolumeLimit;
            if (!CrashReporter.isEnabled(context) && !VolumeLimiter.isMusicPlaying(context)) {
                skipVolumeLimit = false;
            } else {
                skipVolumeLimit = true;
            }
            connected = skipVolumeLimit;
            AdsManager.setAppMuted(context, skipVolumeLimit);
            // The request uses the application context captured above, not the activity, so the
            // callbacks also report with that context.
            InterstitialAd.load(context, this.configId, requestBuilder.build(), this.adLoadCallback);
        } catch (Throwable throwable) {
            // loadAd is reached only through load, which sets loadCallback first, so this failure
            // report has a target. Any throwable from the builder or InterstitialAd.load lands
            // here.
            this.loadCallback.onAdFailed(context, new AdError(this.adTag + TextDecoder.decode("SWwbYRYgDHgNZRd0D28BLEdwXWVTczogF2gAYxggGG9n", "testflag")));
            ErrorReporter.getInstance().logException(context, throwable);
        }
    }

    @Override
    public boolean isReady() {
        // Example: loaded at t and checked at t + 14400001 ms gives a difference above the limit,
        // so the ad is dropped. At exactly t + 14400000 it is still ready.
        long loadedAt = loadTime;
        long l = System.currentTimeMillis();
        // Cached ads are treated as expired after four hours.
        if (l - loadedAt > 14400000L) {
            ad = null;
            return false;
        }
        if (ad != null) return true;
        return false;
    }

    @Override
    public void show(final android.app.Activity activity, AdLoader.ShowCallback showCallback) {
        // Unlike load, a null activity always throws here; the ShowCallback is not notified.
        if (activity == null) {
            throw new IllegalArgumentException(TextDecoder.decode("MmQZbxAgJnALbiZkRm4KZQMgUGNGaSlpAHlFYxxuAGULdFggAmwMYR1lR3MDdE9hR2FSdFt2NnQNIAZvHXQReAch", "testflag"));
        }
        if (isReady()) {

            // A new callback is built on each show call and captures that call's activity and
            // showCallback.
            fullScreenCallback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdListener.AdCallback adCallback = getLoadCallback(InterstitialAdProvider.this);
                    adCallback.onAdClicked(activity, InterstitialAdProvider.this.buildAdRequest());
                    ErrorReporter.getInstance().logMessage(activity, getAdTag(InterstitialAdProvider.this) + TextDecoder.decode("SW8aQRZDBWkNawJk", "testflag"));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Volume is restored only when show limited it, that is, when connected was
                    // false.
                    if (!connected) {
                        VolumeLimiter.getInstance().restoreVolume(activity);
                    }
                    ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("HG41ZDZpGm0HcxRlAkYabAtTUnJXZTFDG24RZR10", "testflag"));
                    AdListener.AdCallback adCallback = getLoadCallback(InterstitialAdProvider.this);
                    adCallback.onAdDismissed(activity);
                    // The content callback is detached before the field is cleared, so this ad's
                    // later events no longer reach this provider.
                    InterstitialAd target = ad;
                    if (target != null) {
                        target.setFullScreenContentCallback(null);
                    }
                    ad = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    // The ad is not cleared here, so isReady can still report true after a failed
                    // show.
                    Object lock = InterstitialAdProvider.this.lock;
                    synchronized (lock) {
                        InterstitialAdProvider provider = InterstitialAdProvider.this;

                        AdLoader.ShowCallback callback = showCallback;

                        if (!provider.connected) {
                            VolumeLimiter.getInstance().restoreVolume(activity);
                        }
                        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("HG41ZDRhAGwLZDNvNWgAdyF1XWxhYy1lEW4mbx10EW4HOg==", "testflag") + adError.getMessage());
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    ErrorReporter.getInstance().logMessage(activity, getAdTag(InterstitialAdProvider.this) + TextDecoder.decode("SW8aQRZJBHAcZRRzD29u", "testflag"));
                }

                // A successful display reports true to the ShowCallback of the show call that
                // created this callback.
                @Override
                public void onAdShowedFullScreenContent() {
                    Object lock = InterstitialAdProvider.this.lock;
                    synchronized (lock) {
                        AdLoader.ShowCallback callback = showCallback;
                        ErrorReporter.getInstance().logMessage(activity, InterstitialAdProvider.getAdTag(InterstitialAdProvider.this) + TextDecoder.decode("U28aQRZTAW8ZZQNGE2wDUwRyVGVcQzBuAGULdA==", "testflag"));
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                }
            };
            // ad is read again before each use because isReady() may have cleared it.
            InterstitialAd interstitialAd = ad;
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            }
            // limitVolume runs before the ad is displayed and is paired with restoreVolume on
            // dismissal or show failure.
            if (!connected) {
                VolumeLimiter.getInstance().limitVolume(activity);
            }
            InterstitialAd adToShow = ad;
            if (adToShow != null) {
                adToShow.show(activity);
            }
        } else {
            // When no ad is ready, show reports false right away and does not start a new load.
            if (showCallback != null) {
                showCallback.onResult(false);
            }
        }
    }

    @Override
    public void release(android.app.Activity activity) {
        Context applicationContext;
        try {
            // Detaches the content callback before dropping the ad so pending full-screen events
            // no longer call into this provider.
            InterstitialAd interstitialAd = ad;
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(null);
            }
            ad = null;
            adLoadCallback = null;
            fullScreenCallback = null;

            // With a null activity, the release message is logged with a null context.
            ErrorReporter.getInstance().logMessage(activity != null ? activity.getApplicationContext() : null, this.adTag + TextDecoder.decode("SWQRcwZyBnk=", "testflag"));
        } catch (Throwable throwable) {
            applicationContext = activity != null ? activity.getApplicationContext() : null;
            ErrorReporter.getInstance().logException(applicationContext, throwable);
        }
    }

    @Override
    public String getName() {
        return this.adTag + '@' + this.formatId(this.configId);
    }

    /**
     * The result pairs two decoded constants with the current configId, which is empty until
     * loadAd runs, and leaves the last field null.
     */
    public AdInfo2 buildAdRequest() {
        return new AdInfo2(TextDecoder.decode("Mk0=", "testflag"), TextDecoder.decode("Tw==", "testflag"), this.configId, null);
    }

    public final void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public final InterstitialAd getAd() {
        return this.ad;
    }

    public final String getAdId() {
        return this.adId;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final String getConfigId() {
        return this.configId;
    }

    public final void setAd(InterstitialAd ad) {
        this.ad = ad;
    }

    /**
     * The anonymous callbacks use these static accessors to reach the provider's private fields.
     */
    public static final AdListener.AdCallback getLoadCallback(InterstitialAdProvider provider) {
        return provider.loadCallback;
    }

    public static final String getAdTag(InterstitialAdProvider provider) {
        return provider.adTag;
    }

    static {
        // Decoded from the same inputs as InterstitialAdInfo's keys, so both classes read the same
        // extras entries.
        loadFlagKey = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
        loadValueKey = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
        preloadFlagKey = TextDecoder.decode("AGsdcC1pB2l0", "testflag");
    }

    public static final class Companion {

        private Companion() {
        }
    }
}

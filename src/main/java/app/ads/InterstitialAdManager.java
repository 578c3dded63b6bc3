/*
 * Loads and shows one full-screen interstitial ad through the Google Mobile Ads SDK under the
 * AdLoader contract, and passes each SDK event on to the AdCallback given to load(). load() reads
 * optional extras from the AdConfig and waits for AdsManager.initialize. Then, on the UI thread,
 * it either requests the ad or reports a failure. The loaded ad stays in interstitialAd until it
 * is dismissed or released. show() may put up a progress dialog first, and it lowers the volume
 * around the ad unless the request was restricted; load() must succeed before show() has an ad to
 * display.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import ads2.AdsManager;
import ng.AdListener;
import ng.AdLoader;
import crashreporting.CrashReporter;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import app.telemetry.VolumeLimiter;
import dialogs.ProgressDialog2;

/** @noinspection ALL*/
public final class InterstitialAdManager extends AdLoader {

    /**
     * Extras key for the boolean that sets debugMode in load().
     */
    public static final String primaryFlagKey = TextDecoder.decode("EmQrZh1yNmMGaQtk","testflag");

    /**
     * Extras key for configAdUnitId, read as a string that defaults to empty.
     */
    public static final String configAdUnitKey = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==","testflag");

    /**
     * Extras key for the boolean kept in preloadEnabled and passed to AdsManager.initialize.
     */
    public static final String secondaryFlagKey = TextDecoder.decode("AGsdcC1pB2l0","testflag");

    /**
     * Extras key for the string kept in placementId, which show() passes to createProgressDialog.
     */
    public static final String extraValueKey = TextDecoder.decode("EmQrcB1zAHQHbwlfDWV5","testflag");

    /**
     * Prefix for every log line and error message, and for the name returned by getName.
     */
    private final String adTag = TextDecoder.decode("MmQ5YRxhDmUcSQl0A3IcdA50WGFs","testflag");
    /**
     * Holds the ad from a successful load until it is dismissed or released; isReady and
     * showInterstitial test it for null.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Callback from the latest load(). Every SDK event is reported to whatever this holds when the
     * event arrives, even an event from an earlier request.
     */
    private AdListener.AdCallback listener;
    private AdConfig config;

    private boolean preloadEnabled;
    private boolean debugMode;
    /**
     * Sent with paid events and to the progress dialog; it stays null until an extras bundle
     * supplies it.
     */
    private String configAdUnitId;
    /**
     * Unit id of the most recent request, empty before the first loadAd; getName, buildAdRequest
     * and paid-event logging use it.
     */
    private String loadedAdUnitId = "";
    private String placementId = "";
    /**
     * Has no members; it exists only as this static instance.
     */
    public static final Companion Companion = new Companion();
    public InterstitialAdManager() {
    }

    /**
     * Set on each request in loadAd. It is true when crash reporting is enabled or music is
     * playing; the app is then muted and the volume is left alone while the ad shows.
     */
    private boolean adsRestricted;
    /**
     * Dialog from the latest show(); its dismiss listener triggers the actual ad display.
     */
    private ProgressDialog2 loadingDialog;

    /**
     * Runs the load-or-fail decision on the activity's UI thread, whatever thread AdsManager
     * reports readiness on.
     */
    private static final void showOnUiThread(Activity activity, final InterstitialAdManager manager, final AdListener.AdCallback callback, final boolean ready) {
        activity.runOnUiThread(() -> showOrFallback(ready, manager, activity, callback));
    }

    /**
     * When ready is true it loads with the application context and the config saved by load().
     * Otherwise it reports the failure to the callback passed in, which after load() is the same
     * object as the stored listener.
     */
    private static final void showOrFallback(boolean ready, final InterstitialAdManager manager, Activity activity, final AdListener.AdCallback callback) {
        if (ready) {
            Context applicationContext = activity.getApplicationContext();

            AdConfig adConfig = manager.config;

            manager.loadAd(applicationContext, adConfig);
        } else {
            callback.onAdFailed(activity, new AdError(manager.adTag + TextDecoder.decode("SUEQbR1iSWgPc0duCXRPYgJlXyBbbjZ0EWRFbwEgHXNTaRppBmkHZw==","testflag")));
        }
    }


    private void loadAd(final Context context, AdConfig config) {
        try {
            String adUnitId = config.getId();

            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n","testflag"), adTag + TextDecoder.decode("SWkQIA==","testflag") + adUnitId);
            }

            // Recorded before the request, so buildAdRequest and paid events report the unit that
            // was actually requested.
            loadedAdUnitId = adUnitId;

            com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder builder = new com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder();

            // The restriction is decided once per request, so music that starts after loading does
            // not change how show() treats the volume.
            final boolean restricted = CrashReporter.isEnabled(context) || VolumeLimiter.isMusicPlaying(context);

            adsRestricted = restricted;

            // The SDK's muted setting follows the same flag: for example, music playing means the
            // app is muted and limitVolume is skipped at show time.
            AdsManager.setAppMuted(context, restricted);

            // The request uses the application context; success or failure arrives later in the
            // callbacks below.
            com.google.android.gms.ads.admanager.AdManagerInterstitialAd.load(context.getApplicationContext(), adUnitId, builder.build(), new com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback() {
                // Reads the unit id and the ad from the manager when the event fires, so a newer
                // load changes what is logged. It passes the mediation adapter class name when
                // response info exists, and null otherwise.
                private static void handlePaidEvent(Context context, InterstitialAdManager manager, com.google.android.gms.ads.AdValue adValue) {
                    String adUnitId = manager.loadedAdUnitId;

                    com.google.android.gms.ads.interstitial.InterstitialAd ad = manager.interstitialAd;

                    String responseDetail;
                    if (ad != null) {
                        com.google.android.gms.ads.ResponseInfo responseInfo = ad.getResponseInfo();
                        if (responseInfo != null) {
                            responseDetail = responseInfo.getMediationAdapterClassName();
                        } else {
                            responseDetail = null;
                        }
                    } else {
                        responseDetail = null;
                    }
                    AdsManager.logPaidEvent(context, adValue, adUnitId, responseDetail, manager.adTag, manager.configAdUnitId);
                }

                public void onAdLoaded(com.google.android.gms.ads.admanager.AdManagerInterstitialAd ad) {
                    super.onAdLoaded(ad);

                    // Stored before the listener is told, so isReady is already true inside the
                    // listener's onAdLoaded.
                    interstitialAd = ad;

                    AdListener.AdCallback listener = InterstitialAdManager.this.listener;

                    listener.onAdLoaded(context, null, buildAdRequest());

                    com.google.android.gms.ads.interstitial.InterstitialAd interstitial = interstitialAd;
                    if (interstitial != null) {
                        final InterstitialAdManager manager = InterstitialAdManager.this;
                        // The lambda captures the manager rather than the ad, so the logged values
                        // come from the manager's state at payout.
                        interstitial.setOnPaidEventListener(paidEvent -> handlePaidEvent(context, manager, paidEvent));
                    }
                    ErrorReporter.getInstance().logMessage(context, adTag + TextDecoder.decode("SW8aQRZMBmEKZWQ=","testflag"));
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    AdListener.AdCallback listener = InterstitialAdManager.this.listener;

                    // The failure text includes the SDK error code and message. interstitialAd is
                    // not touched, so an ad held from an earlier load stays held.
                    listener.onAdFailed(context, new AdError(adTag + TextDecoder.decode("SW8aQRZGCGkCZQNUCUwAYQMgVHJAby1DG2QAOg==","testflag") + loadAdError.getCode() + TextDecoder.decode("Uy1KIA==","testflag") + loadAdError.getMessage()));
                    ErrorReporter.getInstance().logMessage(context, adTag + TextDecoder.decode("SW8aQRZGCGkCZQNUCUwAYWQ=","testflag"));
                }
            });
        } catch (Throwable th) {
            // Any exception while building or sending the request is reported as a load failure
            // and logged, not rethrown.
            AdListener.AdCallback adListener = this.listener;
            adListener.onAdFailed(context, new AdError(adTag + TextDecoder.decode("SWwbYRYgDHgNZRd0D28BLEdwXWVTczogF2gAYxggGG9n","testflag")));
            ErrorReporter.getInstance().logException(context, th);
        }
    }


    private static final void showAfterDialog(final InterstitialAdManager manager, final Activity activity, final AdLoader.ShowCallback callback) {
        manager.showInterstitial(activity, callback);
    }


    /**
     * Reports the outcome to the callback exactly once, after the try block. The result is false
     * when no ad is held or something throws.
     */
    private void showInterstitial(final Activity activity, final AdLoader.ShowCallback callback) {
        boolean isShowing = false;

        try {
            com.google.android.gms.ads.interstitial.InterstitialAd ad = interstitialAd;
            if (ad != null) {
                // A new content callback is set on each call, replacing any earlier one on the
                // same ad.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdListener.AdCallback adListener = listener;
                        adListener.onAdClicked(activity, buildAdRequest());
                        ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SW8aQRZDBWkNawJk","testflag"));
                    }

                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();

                        // The volume is restored only under the same condition that limited it
                        // before show.
                        if (!isAdsRestricted()) {
                            VolumeLimiter.getInstance().restoreVolume(activity);
                        }

                        // Cleared before the listener is told, so isReady is already false when
                        // onAdDismissed runs.
                        interstitialAd = null;
                        AdListener.AdCallback adListener = listener;
                        adListener.onAdDismissed(activity);
                        ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SW8aQRZEAHMDaRRzA2QpdQtsYmNAZTpuN28LdBZudA==", "testflag"));
                        cleanupAfterAd(InterstitialAdManager.this);
                    }

                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);

                        if (!isAdsRestricted()) {
                            VolumeLimiter.getInstance().restoreVolume(activity);
                        }
                        AdListener.AdCallback adListener = listener;
                        // A failure to show reaches the listener as a dismissal; the SDK error
                        // appears only in the log.
                        adListener.onAdDismissed(activity);
                        ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SW8aQRZGCGkCZQNUCVMHbxBGRGxeUzxyEWULQxxuAGUddDo=","testflag") + adError);
                        cleanupAfterAd(InterstitialAdManager.this);
                    }

                    public void onAdImpression() {
                        super.onAdImpression();
                        ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SW8aQRZJBHAcZRRzD29u","testflag"));
                    }

                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();

                        AdListener.AdCallback adListener = listener;
                        // The start of display is what the listener receives as an impression; the
                        // SDK's own onAdImpression above only logs.
                        adListener.onAdImpression(activity, buildAdRequest());
                        ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SW8aQRZTAW8ZZQNGE2wDUwRyVGVcQzBuAGULdA==","testflag"));
                        // Closes any loading dialog that is still up once the ad covers the
                        // screen.
                        cleanupAfterAd(InterstitialAdManager.this);
                    }
                });
            }

            boolean restricted = adsRestricted;
            com.google.android.gms.ads.interstitial.InterstitialAd currentAd = this.interstitialAd;
            // The volume is limited just before show(), and only for an unrestricted request that
            // holds an ad; the dismissal and failure callbacks undo it.
            if (!restricted && currentAd != null) {
                VolumeLimiter.getInstance().limitVolume(activity);
            }

            if (currentAd != null) {
                currentAd.show(activity);
            }

            // True means show() was called, not that content appeared; display errors arrive later
            // through the content callback.
            isShowing = currentAd != null;
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception the dialog is closed and the result stays false.
            dismissLoadingDialog();
        }
        callback.onResult(isShowing);
    }

    /**
     * Static entry point used by the content callbacks; all it does is close the loading dialog.
     */
    public static final void cleanupAfterAd(InterstitialAdManager manager) {
        manager.dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        // Closes the dialog only if it exists and is showing, so repeated calls do nothing.
        // Exceptions are printed and swallowed.
        try {
            Dialog dialog = this.loadingDialog;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    ProgressDialog2 currentDialog = this.loadingDialog;
                    currentDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void release(Activity activity) {
        try {
            com.google.android.gms.ads.interstitial.InterstitialAd ad = interstitialAd;
            if (ad != null) {
                // Detaching the callback first keeps late SDK events from reaching the listener.
                // The dialog reference below is dropped without being dismissed.
                ad.setFullScreenContentCallback(null);
            }
            interstitialAd = null;
            loadingDialog = null;

            ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SWQRcwZyBnk=","testflag"));
        } catch (Throwable th) {
            ErrorReporter.getInstance().logException(activity, th);
        }
    }

    @Override
    public String getName() {
        // Before any load, this formats the empty id.
        return adTag + "@" + formatId(loadedAdUnitId);
    }

    @Override
    public void load(Activity activity, AdItem adItem, AdListener.AdCallback callback) {
        ErrorReporter.getInstance().logMessage(activity, adTag + TextDecoder.decode("SWwbYWQ=","testflag"));

        // A null callback cannot be notified, so it throws. Any other missing input goes to
        // onAdFailed, and nothing is stored.
        if (activity == null || adItem == null || adItem.getConfig() == null || callback == null) {
            if (callback == null) {
                throw new IllegalArgumentException(adTag + TextDecoder.decode("SVAYZRNzDCANaAJjDSAiZQNpUHRbbzFMHXMRZR1lBiAac1RyG2cBdC4=","testflag"));
            }
            callback.onAdFailed(activity, new AdError(adTag + TextDecoder.decode("SVAYZRNzDCANaAJjDSAfYRVhXHMSaSwgBmkCaAcu","testflag")));
            return;
        }

        this.listener = callback;

        AdConfig adConfig = adItem.getConfig();

        // The config is kept for loadAd. When it has no extras, the four settings below keep the
        // values from an earlier load, or their defaults.
        this.config = adConfig;
        // Optional settings come from the config extras
        if (config.getExtras() != null) {
            debugMode = config.getExtras().getBoolean(primaryFlagKey);
            configAdUnitId = config.getExtras().getString(configAdUnitKey, "");
            String string = config.getExtras().getString(extraValueKey, "");

            placementId = string;
            preloadEnabled = config.getExtras().getBoolean(secondaryFlagKey);
        }
        if (debugMode) {
            // Global ad configuration runs before initialization only when debugMode is set.
            AdsInitializer.configureAds();
        }
        // Loading starts only after AdsManager reports initialization; a ready value of false
        // becomes onAdFailed.
        AdsManager.initialize(activity, preloadEnabled, (ready) -> {
            showOnUiThread(activity, InterstitialAdManager.this, callback, ready);
        });
    }

    public AdInfo2 buildAdRequest() {
        // Descriptor passed with listener events; only the unit id differs between calls.
        return new AdInfo2(TextDecoder.decode("Mk0=","testflag"), TextDecoder.decode("SQ==","testflag"), this.loadedAdUnitId, null);
    }

    public final boolean isAdsRestricted() {
        // The last request's restriction, read by the content callbacks when they decide whether
        // to restore the volume.
        return this.adsRestricted;
    }

    /**
     * True from a successful load until the ad is dismissed or destroyed.
     */
    @Override
    public synchronized boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public void show(Activity activity, final AdLoader.ShowCallback callback) {
        try {
            // With a loading dialog the ad is shown once the dialog is done, otherwise right away
            ProgressDialog2 dialog = createProgressDialog(activity, this.placementId, TextDecoder.decode("EmQZbxBfAF8CbwZkD24IXxNpXGU=","testflag"), this.configAdUnitId);
            // loadingDialog is replaced on every call, even when createProgressDialog returns
            // null.
            loadingDialog = dialog;
            if (dialog != null) {
                // The result callback then fires from showInterstitial only when the dialog is
                // dismissed.
                dialog.setDismissListener(() -> showAfterDialog(InterstitialAdManager.this, activity, callback));
                ProgressDialog2 currentDialog = loadingDialog;
                currentDialog.show();
            } else {
                showInterstitial(activity, callback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure before the ad is handed over closes the dialog and reports false.
            dismissLoadingDialog();
            callback.onResult(false);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

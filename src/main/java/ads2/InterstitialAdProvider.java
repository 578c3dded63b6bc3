/*
 * Loads and shows one interstitial ad along a multi-step path. load checks its arguments, copies
 * settings from the config's extras bundle and calls AdsManager.initialize. InitResultCallback
 * then posts UiThreadShowTask, which calls loadAd on the UI thread, and AdLoadHandler stores the
 * loaded ad in the ad field. show can put up a progress dialog whose dismissal triggers showAd,
 * which installs full-screen callbacks, limits volume and displays the ad. The fields are state
 * shared with these classes, and ad stays non-null from a successful load until dismissal or
 * release.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import crashreporting.CrashReporter;
import dialogs.ProgressDialog2;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import ng.AdListener;
import ng.AdLoader;
import app.telemetry.VolumeLimiter;

/**
 * Loads and shows a full-screen interstitial ad.
 *
 * Fields are package-private so the load and result callbacks in this package can read them.
 */
public class InterstitialAdProvider extends AdLoader {

    private static final String adSourceTag = TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYWw=", "testflag");
    /**
     * Keys read from the AdConfig extras bundle in load; a missing string key yields an empty
     * string and a missing boolean key yields false.
     */
    public static final String adUnitIdKey = TextDecoder.decode("EmQrcB1zAHQHbwlfDWV5", "testflag");
    public static final String showAdFlagKey = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String adNetworkKey = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String testModeKey = TextDecoder.decode("AGsdcC1pB2l0", "testflag");

    // Loaded ad and the dialog shown before it
    InterstitialAd ad;
    /**
     * Taken from the extras and only given to createProgressDialog; loadAd requests with
     * config.getId() through a local of the same name.
     */
    String adUnitId = "";
    ProgressDialog2 progressDialog = null;
    // Listener and ad config
    AdListener.AdCallback adListener;
    AdConfig adConfig;
    String adRequestInfo;
    boolean testMode;
    boolean hasShowFlag;
    /**
     * Holds the ad unit id set in loadAd; read by getName, buildAdInfo and PaidEventListener.
     */
    String responseInfo = "";
    /**
     * Copied from reportOnly in loadAd. While true, showAd skips limitVolume and the dismissal
     * callbacks skip restoreVolume, which keeps the two calls paired.
     */
    boolean fullScreenShown = false;

    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Main-thread: loads the ad asynchronously.
    final void loadAd(Activity activity, AdConfig config) {
        Context context = activity.getApplicationContext();
        try {
            String adUnitId = config.getId();
            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6WGQg", "testflag") + adUnitId);
            }

            this.responseInfo = adUnitId;
            AdRequest.Builder adrBuilder = new AdRequest.Builder();
            // True when crash reporting is enabled or music is playing; the same value decides
            // muting here and volume limiting later in showAd.
            boolean reportOnly = CrashReporter.isEnabled(context) || VolumeLimiter.isMusicPlaying(context);
            fullScreenShown = reportOnly;

            AdsManager.setAppMuted(context, reportOnly);

            //Request ad
            AdLoadHandler adLoadCallback = new AdLoadHandler(this, context);
            // Returns at once; the result arrives in AdLoadHandler, which sets ad and notifies
            // adListener.
            InterstitialAd.load(context.getApplicationContext(), adUnitId, adrBuilder.build(), adLoadCallback);
        } catch (Throwable e) {
            // Any Throwable, including one from a null config, is reported as a load failure when
            // a listener exists, and is always logged.
            if (adListener != null) {
                AdError error = new AdError(TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6XW9TZH9lDGMAcAdpG25fIARsF2EaZU5jD2UFa09sCGc=", "testflag"));
                adListener.onAdFailed(context, error);
            }
            ErrorReporter.getInstance().logException(context, e);
        }
    }

    // Sets the full-screen content callbacks and shows the ad.
    private void showAd(Activity activity, AdLoader.ShowCallback callback) {
        Context context = activity.getApplicationContext();
        // Stays false when ad is null or show throws, and the callback below receives it in every
        // case.
        boolean success = false;
        try {
            if (ad != null) {

                // Installed before show so no full-screen event is missed.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (!fullScreenShown) {
                            VolumeLimiter.getInstance().restoreVolume(context);
                        }
                        // Only dismissal clears ad; after a failure to show, ad stays set and
                        // isReady keeps returning true.
                        ad = null;
                        if (InterstitialAdProvider.this.adListener != null) {
                            InterstitialAdProvider.this.adListener.onAdDismissed(context);
                        }
                        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBtpB20McwBlEEYGbBhTEXIMZQBDCG4SZQF0", "testflag"));
                        dismissDialog();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (!fullScreenShown) {
                            VolumeLimiter.getInstance().restoreVolume(context);
                        }
                        if (InterstitialAdProvider.this.adListener != null) {
                            // A failed show is reported to the listener as a dismissal, not
                            // through onAdFailed.
                            InterstitialAdProvider.this.adListener.onAdDismissed(context);
                        }
                        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBlhHWwAZCdvJ2gcdzJ1Hmw6YxxlAm4lbwF0Am5FOg==", "testflag") + adError.toString());
                        dismissDialog();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        if (InterstitialAdProvider.this.adListener != null) {
                            InterstitialAdProvider.this.adListener.onAdImpression(context, buildAdInfo());
                        }
                        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZAxoG3cAZDV1GGwgYwZlF24qbwB0Am50", "testflag"));
                        dismissDialog();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (InterstitialAdProvider.this.adListener != null) {
                            InterstitialAdProvider.this.adListener.onAdClicked(context, buildAdInfo());
                        }
                        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBxsHWMOZWQ=", "testflag"));
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6Xm5zZBZtBHIAcwBpG24=", "testflag"));
                    }
                });
                if (!fullScreenShown) {
                    VolumeLimiter.getInstance().limitVolume(context);
                }
                ad.show(activity);
                // Set once show returns; whether the ad was actually displayed is reported later
                // through onAdShowedFullScreenContent.
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    @Override
    public synchronized void release(Activity activity) {
        try {
            if (ad != null) {
                ad.setFullScreenContentCallback(null);
                ad = null;
                progressDialog = null;
            }
            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6VWVBdC1veQ==", "testflag"));
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    @Override
    public String getName() {
        return TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQtA", "testflag") + formatId(responseInfo);
    }

    @Override
    public void load(Activity activity, AdItem param, AdListener.AdCallback adCallback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6XW9TZA==", "testflag"));

        // The adCallback check is nested, so a null callback throws IllegalArgumentException while
        // any other missing argument is reported through onAdFailed.
        if (activity == null || param == null || param.getConfig() == null || adCallback == null) {
            if (adCallback == null) {
                throw new IllegalArgumentException(TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6YWxXYSxlVGMNZRBrVE0WZB1hBmkGbiJpFHQDbgpyR2lCIEBpOGgALg==", "testflag"));
            }
            adCallback.onAdFailed(activity, new AdError(TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYQs6YWxXYSxlVGMNZRBrVHASchVtASAAc05yDmcOdC4=", "testflag")));
            return;
        }
        this.adListener = adCallback;
        // Get configuration of ad
        adConfig = param.getConfig();
        // Without extras, hasShowFlag, adRequestInfo, adUnitId and testMode keep whatever an
        // earlier load set, or their defaults on first use.
        if (adConfig.getExtras() != null) {
            Bundle extra = adConfig.getExtras();
            hasShowFlag = extra.getBoolean(showAdFlagKey);
            adRequestInfo = extra.getString(adNetworkKey, "");
            adUnitId = extra.getString(adUnitIdKey, "");
            testMode = extra.getBoolean(testModeKey);
        }

        if (hasShowFlag) {
            AdsManager.configureRequest();
        }
        // Initialization finishes asynchronously, and UiThreadShowTask later reads adConfig, so
        // adConfig must be assigned above before this call.
        AdsManager.initialize(activity, testMode, new InitResultCallback(this, activity, adCallback));
    }

    @Override
    public synchronized boolean isReady() {
        // True from a successful AdLoadHandler callback until dismissal or release clears ad.
        return ad != null;
    }

    @Override
    public synchronized void show(final Activity activity, final AdLoader.ShowCallback callback) {
        activity.getApplicationContext();
        try {
            // If the dialog is created, the ad is shown only when it is dismissed; with no dialog,
            // showAd runs directly.
            progressDialog = createProgressDialog(activity, adUnitId, TextDecoder.decode("EmQZbxBfAF8CbwZkD24IXxNpXGU=", "testflag"), adRequestInfo);
            if (progressDialog != null) {
                progressDialog.setDismissListener(new ProgressDialog2.DismissListener() {
                    @Override
                    public void onDismiss() {
                        showAd(activity, callback);
                    }
                });
                progressDialog.show();
            } else {
                showAd(activity, callback);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            dismissDialog();
            // Failures before showAd runs report false to the caller here.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public AdInfo2 buildAdInfo() {
        // Two fixed literals plus the ad unit id held in responseInfo; the last argument is always
        // null.
        return new AdInfo2(TextDecoder.decode("QQ==", "testflag"), TextDecoder.decode("SQ==", "testflag"), responseInfo, null);
    }
}

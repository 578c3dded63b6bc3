package ads2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.VolumeLimiter;
import crashreporting.CrashReporter;
import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Loads and shows one interstitial at a time. prepare starts SDK initialization, and its result
 * triggers loadAd on the UI thread. show only proceeds while isAdReady holds.
 */
public class InterstitialManager extends AdLoader {
    boolean hasFlag;
    String placement;
    boolean fullScreenFlag;
    AdListener.AdCallback listener;
    com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback adLoadListener;
    FullScreenContentCallback fullScreenCallback;
    AdConfig adRequest;
    com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = null;
    String adUnitId = "";
    boolean hasConnectivity = false;

    long loadedTime = -1;
    private static final String TAG = TextDecoder.decode("MmQZbxBPGWUAQWQ=", "testflag");
    public static final String KEY_FLAG = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String KEY_ID = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String KEY_SWITCH = TextDecoder.decode("AGsdcC1pB2l0", "testflag");

    /**
     * Loads an ad with the specified configuration.
     *
     * @param activity  The activity where the ad will be loaded.
     * @param adRequest The configuration for the ad request.
     */
    final void loadAd(Activity activity, AdConfig adRequest) {

        // The application context is handed to the load listener, so the listener does not hold
        // the activity.
        Context context = activity.getApplicationContext();
        // Retrieve ad flags and preferences from the request extras
        if (adRequest.getExtras() != null) {
            // When the request has no extras, these fields keep the values from an earlier
            // request; they are not reset.
            this.hasFlag = adRequest.getExtras().getBoolean(KEY_FLAG);
            placement = adRequest.getExtras().getString(KEY_ID, "");
            fullScreenFlag = adRequest.getExtras().getBoolean(KEY_SWITCH);
        }

        if (hasFlag) {
            AdsManager.configureRequest();
        }

        try {
            String newAdUnitId = adRequest.getId();

            if (CrashReporter.debug) {
                Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), TextDecoder.decode("MmQZbxBPGWUAQQM6D2Qg", "testflag") + newAdUnitId);
            }

            // Stored before the load starts, so getAdTag, createAdInfo and the paid-event listener
            // all report the unit being loaded.
            this.adUnitId = newAdUnitId;

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // Each load gets its own listener, which writes its result back into this manager.
            adLoadListener = new AdLoadListener(this, context);

            // This flag also controls show: the volume is limited and restored only when it is
            // false.
            hasConnectivity = CrashReporter.isEnabled(context) || VolumeLimiter.isMusicPlaying(context);
            AdsManager.setAppMuted(context, hasConnectivity);

            com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, requestBuilder.build(), adLoadListener);

        } catch (Throwable e) {
            // Any failure while building or starting the load goes to the listener, if one is set,
            // and is logged; nothing is rethrown.
            if (listener != null) {
                listener.onAdFailed(context, new AdError(TextDecoder.decode("MmQZbxBPGWUAQQM6Cm8OZEdlSWNXcCtpG25JIANsEWEAZVRjGmUKa05sCGc=", "testflag")));
            }
            ErrorReporter.getInstance().logException(context, e);
        }
    }

    @Override
    public void release(Activity activity) {
        try {
            // Unset the FullScreenContentCallback and drop the ad
            if (interstitialAd != null) {
                // The callback is cleared first, so late events from the dropped ad no longer
                // reach this manager.
                interstitialAd.setFullScreenContentCallback(null);
                interstitialAd = null;
            }

            // Clear the callback listeners
            listener = null;
            adLoadListener = null;
            fullScreenCallback = null;

            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBPGWUAQQM6AmUcdBVveQ==", "testflag"));

        } catch (Throwable e) {
            // Teardown errors are logged and never thrown.
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    /**
     * Retrieves the ad tag.
     *
     * @return A string representing the ad tag.
     */
    @Override
    public String getName() {
        return TextDecoder.decode("MmQZbxBPGWUAQQNA", "testflag") + formatId(adUnitId);
    }

    /**
     * Prepares the ad with the provided activity, ad configuration, and callback.
     * The method initializes the ad load process and starts loading the ad.
     *
     * @param activity             The activity in which the ad will be loaded.
     * @param ad                   The information about the ad to be loaded.
     * @param adCallback           The callback interface for handling ad load events.
     */
    @Override
    public void load(final Activity activity, final AdItem ad, final AdListener.AdCallback adCallback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBPGWUAQQM6Cm8OZA==", "testflag"));

        // Validate parameters, ensuring activity, ad, and adCallback are non-null
        if (activity == null || ad == null || ad.getConfig() == null || adCallback == null) {
            // A null callback cannot be told about the error, so it is the only case that throws.
            // Other missing arguments are reported through the callback, and the method then
            // returns.
            if (adCallback == null) {
                // Throw exception if no callback is provided
                throw new IllegalArgumentException(TextDecoder.decode("MmQZbxBPGWUAQQM6NmwKYRRlEWNaZTxrVE0AZBphAGkcbjhpAXQMbgtyR2kVIB1pAGhFLg==", "testflag"));
            } else {
                // Report the invalid parameters to the callback
                adCallback.onAdFailed(activity, new AdError(TextDecoder.decode("MmQZbxBPGWUAQQM6NmwKYRRlEWNaZTxrVHAEchJtByAac1RyG2cBdC4=", "testflag")));
                return;
            }
        }

        // Assign the listener and prepare the ad request
        this.listener = adCallback;
        // ShowResultRunnable reads adRequest once initialization succeeds, so it must be set
        // before initialize is called.
        this.adRequest = ad.getConfig();
        if (this.adRequest.getExtras() != null) {
            fullScreenFlag = this.adRequest.getExtras().getBoolean(KEY_SWITCH);
        }

        // Initialize, then load the ad once the result arrives
        AdsManager.initialize(activity, fullScreenFlag, new InitCallback(this, activity, adCallback));
    }

    // A loaded ad is discarded after four hours
    @Override
    public boolean isReady() {
        long now = System.currentTimeMillis();

        // The limit is 4 * 3600 * 1000 = 14,400,000 ms, which fits in an int. loadedTime starts at
        // -1, so before any load this check reports not ready.
        if ((now - this.loadedTime) > 4 * 3600 * 1000) {
            // An expired ad is dropped, so later calls return false until a new load succeeds.
            this.interstitialAd = null;
            return false;
        }

        return this.interstitialAd != null;
    }

    /**
     * Attempts to show the loaded ad to the user after validating the provided activity.
     *
     * @param activity      The activity context from which the ad will be shown.
     * @param showCallback  The callback to handle the result of the ad show attempt.
     */
    @Override
    public void show(final Activity activity, final AdLoader.ShowCallback showCallback) {

        // The parameter is typed Activity, so this check fails only for null, which throws instead
        // of reporting false.
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException(TextDecoder.decode("MmQZbxAgJnALbiZkRm4KZQMgUGNGaSlpAHlFYxxuAGULdFggAmwMYR1lR3MDdE9hR2FSdFt2NnQNIAZvHXQReAch", "testflag"));
        }

        // When no ad is ready, showCallback gets false right away and no callback is attached.
        if (isReady()) {

            // Kept in a field so destroy can clear it.
            this.fullScreenCallback = new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (listener != null) {
                        listener.onAdClicked(activity, createAdInfo());
                    }
                    ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBPGWUAQQM6CW4uZCRsWGNZZWQ=", "testflag"));
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBPGWUAQQM6CW4uZC5tQXJXcyxpG24=", "testflag"));
                }

                @Override
                public void onAdDismissedFullScreenContent() {

                    if (activity != null) {
                        // Restores the volume only in the same case where show limited it.
                        if (!hasConnectivity) {
                            VolumeLimiter.getInstance().restoreVolume(activity);
                        }
                        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("HG41ZDZpGm0HcxRlAkYabAtTUnJXZTFDG24RZR10", "testflag"));

                        if (listener != null) {
                            listener.onAdDismissed(activity);
                        }
                    }
                    // After dismissal the ad is dropped, so each loaded ad is shown at most once.
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(null);
                        interstitialAd = null;
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {

                    // Takes the same lock that AdLoadListener uses, so reporting a result does not
                    // interleave with load updates.
                    synchronized (lock) {
                        if (activity != null) {
                            if (!hasConnectivity) {
                                VolumeLimiter.getInstance().restoreVolume(activity);
                            }
                            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("HG41ZDRhAGwLZDNvNWgAdyF1XWxhYy1lEW4mbx10EW4HOg==", "testflag") + adError.getMessage());
                            if (showCallback != null) {
                                // Unlike dismissal, a failed show leaves the ad reference in
                                // place.
                                showCallback.onResult(false);
                            }
                        }
                    }

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    synchronized (lock) {
                        if (activity != null) {
                            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("MmQZbxBPGWUAQQMgCW4uZDRoXndXZBl1GGw2YwFlEW4wbxp0F250", "testflag"));
                            if (showCallback != null) {
                                showCallback.onResult(true);
                            }
                        }
                    }
                }
            };

            // The callback is attached and the volume limited before show, so no display event is
            // missed.
            interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            if (!hasConnectivity) {
                VolumeLimiter.getInstance().limitVolume(activity);
            }
            interstitialAd.show(activity);
        } else {
            if (showCallback != null) {
                showCallback.onResult(false);
            }
        }

    }

    public AdInfo2 createAdInfo() {
        // Uses the current adUnitId, which is the unit of the most recent loadAd call.
        return new AdInfo2(TextDecoder.decode("QQ==", "testflag"), TextDecoder.decode("Tw==", "testflag"), adUnitId, null);
    }
}

/*
 * Loads a rewarded ad and shows it on demand through the AdLoader contract of load, isReady and
 * show. load resets the rewarded flag, creates a RewardedAd for the config's numeric slot id and
 * forwards its events to the AdCallback. onLoaded sets the flag, and both isReady and show require
 * it. show calls VolumeLimiter.limitVolume before displaying, and restoreVolume runs when the ad
 * closes or show throws.
 */
package app.ads3;

import android.app.Activity;
import android.os.Build;

import crashreporting.CrashReporter;
import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.AdLoader;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.telemetry.VolumeLimiter;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;

public class RewardAdProvider extends AdLoader {
    private static final String TAG = TextDecoder.decode("JUs9bgZlG3MaaRNpB2w=", "testflag");
    public RewardAdProvider() {
    }


    RewardedAd rewardAd;
    String slotId;
    AdConfig adSlot;

    /**
     * Set true once the ad has loaded and reset by every load. It is never cleared after show, so
     * isReady stays true until the next load or a release.
     */
    boolean rewarded = false;

    @Override
    public synchronized void release(Activity activity) {
        try {

            // The listener is detached before destroy, and nulling rewardAd makes isReady return
            // false.
            if (rewardAd != null) {
                rewardAd.setListener(null);
                rewardAd.destroy();
                rewardAd = null;
            }
            ErrorReporter.getInstance().logMessage(activity,  TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVZAJzRXJdeQ==", "testflag"));
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    @Override
    public String getName() {
        return  TextDecoder.decode("JUs9bgZlG3MaaRNpB2xA", "testflag") + formatId(slotId);
    }

    @Override
    public void load(final Activity activity, AdItem item, final AdListener.AdCallback callback) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbAhhZA==", "testflag"));
        if (activity != null && item != null && item.getConfig() != null && callback != null) {
            // The do/while(false) block lets each failure branch break straight out after calling
            // onAdFailed.
            do {
                AdError error = null;
                // When CrashReporter.isEnabled returns true for this activity, the load is refused
                // before anything is created.
                if (CrashReporter.isEnabled(activity)) {
                    error = new AdError(TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbgh0EXNHcC9vBnRFbQZ0ESE=", "testflag"));
                    callback.onAdFailed(activity, error);
                    break;
                }
                if (Build.VERSION.SDK_INT < 21) {
                    error = new AdError(TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVTgh0EVNHcC9vBnRFTyAgSCBGLjA=", "testflag"));
                    callback.onAdFailed(activity, error);
                    break;
                }
                AdRegistry.initAdSdk(activity);
                // Reset before the new ad exists, so isReady stays false until this load's
                // onLoaded fires.
                rewarded = false;
                this.adSlot = item.getConfig();
                try {
                    slotId = adSlot.getId();
                    // A non-numeric slot id makes parseInt throw, and the catch reports a failed
                    // load.
                    this.rewardAd = new RewardedAd(Integer.parseInt(adSlot.getId()), activity.getApplicationContext());
                    this.rewardAd.setListener(new RewardedAd.RewardedAdListener() {
                        @Override
                        public void onError(IAdLoadingError exception, RewardedAd ad) {
                            if (callback != null) {
                                AdError error = new AdError(TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlOXkFWIDpyBm8XQxxkETo=", "testflag") + exception.getCode()
                                        + TextDecoder.decode("UyMg", "testflag") + exception.getMessage());
                                callback.onAdFailed(activity, error);
                            }
                            ErrorReporter.getInstance().logMessage(activity,
                                    TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlOXkFWIDpyBm8XQxxkETo=", "testflag")
                                            + exception.getCode() + TextDecoder.decode("UyMg", "testflag") + exception.getMessage());
                        }

                        @Override
                        public void onClosed(RewardedAd ad) {
                            // Undoes the limit applied in show; it runs even when no callback is
                            // present.
                            VolumeLimiter.getInstance().restoreVolume(activity);
                            if (callback != null) {
                                callback.onAdDismissed(activity);
                            }
                            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlEWHNfaSxz", "testflag"));
                        }

                        @Override
                        public void onVideoCompleted(RewardedAd ad) {
                            // Completion is only logged; no callback method is invoked for it.
                            ErrorReporter.getInstance().logMessage(activity,TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlWWGRXbxxvGXAJZQdlZA==", "testflag"));
                        }

                        @Override
                        public void onLoaded(RewardedAd ad) {
                            if (callback != null) {
                                // callback was checked non-null in load and is final, so this
                                // branch always runs when the ad loads.
                                rewarded = true;
                                // No view is passed for a rewarded ad; the caller displays it
                                // later through show.
                                callback.onAdLoaded(activity, null, createRequestInfo());
                            }
                            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlMXmFk", "testflag"));
                        }

                        @Override
                        public void onClicked(RewardedAd ad) {
                            if (callback != null) {
                                callback.onAdClicked(activity, createRequestInfo());
                            }
                            ErrorReporter.getInstance().logMessage(activity,TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlDXWlRaw==", "testflag"));
                        }

                        @Override
                        public void onShown(RewardedAd ad) {
                            ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbwlEWHNCbD55", "testflag"));
                            if (callback != null) {
                                callback.onAdImpression(activity, createRequestInfo());
                            }
                        }
                    });
                    rewardAd.load();
                } catch (Throwable e) {
                    error = new AdError(TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVbAhhVSBXeDxlBHQMbx0sVHAfZRVzFyAKaAtjDCAKb2c=", "testflag"));
                    callback.onAdFailed(activity, error);
                    ErrorReporter.getInstance().logException(activity, e);
                    break;
                }
            } while (false);
        } else {
            if (callback == null) {
                throw new IllegalArgumentException(TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVUAtlUHNXIDxoEWMOID5lEGkSdB1vHEwAcxplCWUUIAZzR3JYZ1p0Lg==", "testflag"));
            }
            AdError error = new AdError( TextDecoder.decode("JUs9bgZlG3MaaRNpB2xVUAtlUHNXIDxoEWMOIANhBmEec1RpASAbaQloEy4=", "testflag"));
            callback.onAdFailed(activity, error);
        }
    }

    @Override
    public synchronized boolean isReady() {
        // Needs both the ad object and the loaded flag, so it is false before onLoaded and after
        // release.
        boolean ready = rewardAd != null && rewarded;
        return ready;
    }

    @Override
    public synchronized void show(Activity activity, AdLoader.ShowCallback callback) {
        boolean shown = false;
        try {
            // Volume is limited only when an ad is actually about to show, and the catch restores
            // it if show throws.
            if (rewardAd != null && rewarded) {
                VolumeLimiter.getInstance().limitVolume(activity);
                rewardAd.show();
                shown = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            VolumeLimiter.getInstance().restoreVolume(activity);
        }
        // Reports true only when show returned without throwing, and false when nothing was ready.
        if (callback != null) {
            callback.onResult(shown);
        }
    }

    /**
     * The third argument is the current slotId; the fourth is always null.
     */
    public AdInfo2 createRequestInfo() {
        return new AdInfo2(TextDecoder.decode(  "JUs="   , "testflag"), TextDecoder.decode(  "SQ=="   , "testflag"),  slotId, null);
    }
}

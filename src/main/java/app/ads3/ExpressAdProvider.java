/*
 * Wraps one banner-style MyTargetView behind the BaseAdProvider contract. load validates its
 * arguments, builds the view for the numeric slot id in the item's config and maps each view event
 * onto the matching AdCallback method. slotId is shared with getName and createRequestInfo, so
 * both reflect the last load. Each failure branch of load reports through onAdFailed, except a
 * missing callback, which throws.
 */
package app.ads3;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;

/**
 * Loads an MyTargetView for the slot in the AdItem's config and forwards its events to the
 * AdCallback.
 */
public class ExpressAdProvider extends BaseAdProvider {
    private static final String TAG = TextDecoder.decode("JUs2YRxuDHI=", "testflag");
    /**
     * Set by load and cleared by release.
     */
    MyTargetView expressAd;
    /**
     * Null until load reads the config, so getName before any load formats a null id.
     */
    String slotId;
    AdConfig adSlot;

    @Override
    public void release(Activity activity) {
        try {
            if (expressAd != null) {
                // The listener is detached before destroy, so later view events no longer reach
                // the old callback.
                expressAd.setListener(null);
                expressAd.destroy();
                expressAd = null;
            }
            ErrorReporter.getInstance().logMessage(activity.getApplicationContext(), TextDecoder.decode("JUs2YRxuDHJUZAJzEnIAeQ==", "testflag"));
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity.getApplicationContext(), e);
        }
    }

    @Override
    public String getName() {
        return TextDecoder.decode("JUs2YRxuDHJA", "testflag") + formatId(slotId);
    }

    @Override
    public void load(Activity activity, final AdItem item, final AdListener.AdCallback callback) {
        ErrorReporter.getInstance().logMessage(activity,  TextDecoder.decode("JUs2YRxuDHJUbAhhZA==", "testflag"));
        // All four arguments must be present; otherwise the else branch either throws or reports a
        // failure.
        if (activity != null && item != null && item.getConfig() != null && callback != null) {
            // Devices below API 21 get an immediate failure, and no view is created.
            if (Build.VERSION.SDK_INT < 21) {
                AdError error = new AdError(TextDecoder.decode("JUs2YRxuDHJUTgh0RlMacBdvQ3QSTwwgSCBQLjA=", "testflag"));
                callback.onAdFailed(activity, error);
                return;
            }
            AdRegistry.initAdSdk(activity);
            this.adSlot = item.getConfig();
            Context appCtx = activity.getApplicationContext();
            try {
                this.slotId = adSlot.getId();
                expressAd = new MyTargetView(activity.getApplicationContext());
                // The slot id must be a decimal integer. A value such as "abc" makes parseInt
                // throw, and the catch below turns that into onAdFailed.
                expressAd.setSlotId(Integer.parseInt(slotId));
                expressAd.setListener(new MyTargetView.MyTargetViewListener() {
                    @Override
                    public void onLoaded(MyTargetView ad) {
                        if (callback != null) {
                            // Only onLoaded passes the activity; the other events pass the
                            // application context captured above.
                            callback.onAdLoaded(activity, ad, createRequestInfo());
                        }
                        ErrorReporter.getInstance().logMessage(appCtx, TextDecoder.decode("JUs2YRxuDHJUbwlMCWFk", "testflag"));
                    }

                    @Override
                    public void onClicked(MyTargetView ad) {
                        if (callback != null) {
                            callback.onAdClicked(appCtx, createRequestInfo());
                        }
                        ErrorReporter.getInstance().logMessage(appCtx, TextDecoder.decode("JUs2YRxuDHJUbwlDCmkMaw==", "testflag"));
                    }

                    @Override
                    public void onError(IAdLoadingError e, MyTargetView ad) {
                        if (callback != null) {
                            AdError error = new AdError(TextDecoder.decode("JUs2YRxuDHJUbwlOCUELIAJyQ29AQzBkETo=", "testflag") + e.getCode() + TextDecoder.decode("UyMg", "testflag") + e.getMessage());
                            callback.onAdFailed(appCtx, error);
                        }
                        ErrorReporter.getInstance().logMessage(appCtx, TextDecoder.decode("JUs2YRxuDHJUbwlOCUELIAJyQ29AQzBkETo=", "testflag") + e.getCode() + TextDecoder.decode("UyMg", "testflag") + e.getMessage());
                    }

                    @Override
                    public void onShown(MyTargetView ad) {
                        if (callback != null) {
                            callback.onAdImpression(appCtx, createRequestInfo());
                        }
                        ErrorReporter.getInstance().logMessage(appCtx, TextDecoder.decode("JUs2YRxuDHJUbwlTDm93", "testflag"));
                    }
                });
                // Results come back through the listener set above, not as a return value.
                expressAd.load();
            } catch (Throwable e) {
                // Any error while building or starting the view, including a bad slot id, is
                // reported as a load failure and then logged.
                AdError error = new AdError(TextDecoder.decode("JUs2YRxuDHJUbAhhAiAKeARlQXRbbzEsVHAJZRJzESAQaBFjGSAFb2c=", "testflag"));
                callback.onAdFailed(appCtx, error);
                ErrorReporter.getInstance().logException(appCtx, e);
            }
        } else {
            // With no callback there is nowhere to report, so the method throws instead.
            if (callback == null) {
                throw new IllegalArgumentException( TextDecoder.decode("JUs2YRxuDHJUUAtlB3MKIARoVGNZIBJlEGkEdBpvGkwacwBlHGUbIAdzR3IPZwd0Lg==", "testflag"));
            }
            // With a callback present, a null activity, item or config is reported as a failure,
            // and the activity passed along may itself be null.
            AdError error = new AdError( TextDecoder.decode("JUs2YRxuDHJUUAtlB3MKIARoVGNZIC9hBmEIc1NpByABaRNoBi4=", "testflag"));
            callback.onAdFailed(activity, error);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
    /**
     * Built fresh for each event from two fixed tags and the current slotId; the last argument is
     * always null.
     */
    public AdInfo2 createRequestInfo() {
        return new AdInfo2(TextDecoder.decode("JUs=", "testflag"), TextDecoder.decode("Qg==", "testflag"),  slotId, null);
    }
}

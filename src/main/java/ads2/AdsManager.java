/*
 * Coordinates one-time Mobile Ads SDK start-up for the ad providers and reports paid ad revenue.
 * Callers of initialize wait in a static list until the SDK completion callback, or a start-up
 * exception, answers them all at once with the same result. Static flags track whether start-up is
 * under way or finished, so later callers are either answered at once or queued instead of
 * starting the SDK again. Paid events become an analytics bundle that is sent to Firebase
 * Analytics, to an optional listener and to RevenueTracker.
 */
package ads2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.ads.AdUtils;
import crashreporting.CrashReporter;
import app.logging.ErrorReporter;
import app.lifecycle.TextDecoder;

public class AdsManager {
    /**
     * Set while an SDK start-up is in flight, and cleared both on completion and on a start-up
     * exception.
     */
    private static boolean initializing;
    private static boolean initialized;
    /**
     * -1 means the setting has not been read yet. After the first logPaidEvent it holds the stored
     * value for the life of the process.
     */
    private static int cachedFormatFlag;

    /**
     * Bundle keys read from a provider's config extras, decoded once when the class loads.
     */
    public static final String keyTestEnabled       = TextDecoder.decode("EmQrZh1yNmMGaQtk",   "testflag");
    public static final String keyExtraText         = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==","testflag");
    public static final String keyTestFlag          = TextDecoder.decode("AGsdcC1pB2l0",       "testflag");
    public static final String keyEventMedium       = TextDecoder.decode("EWEaXwRpDWVv",       "testflag");
    public static final String keyEventCampaign     = TextDecoder.decode("EmQrcB1zAHQHbwlfDWV5","testflag");
    /**
     * Fully qualified names taken from the classes themselves, so they follow any rename or
     * package move.
     */
    public static final String bannerProviderClassName       = BannerAdProvider.class.getName();
    public static final String nativeProviderClassName       = NativeAdProvider.class.getName();
    public static final String nativeLoaderClassName         = NativeAdLoader.class.getName();
    public static final String interstitialProviderClassName = InterstitialAdProvider.class.getName();
    public static final String bannerManagerClassName        = BannerManager.class.getName();
    public static final String interstitialManagerClassName  = InterstitialManager.class.getName();

    /**
     * Callers waiting for the SDK, guarded by the class lock in enqueueCallback and
     * notifyCallbacks. Entries may be null, and notifyCallbacks skips those.
     */
    private static ArrayList<LoadCallback> pendingCallbacks;

    private static AnalyticsListener analyticsListener;
    /**
     * Receives the same bundle that logPaidEvent has just sent to Firebase.
     */
    public interface AnalyticsListener { void onBundle(Bundle bundle); }

    static {
        initializing = false;
        initialized = false;
        pendingCallbacks = new ArrayList<>();
        cachedFormatFlag = -1;
    }

    // Keeps at most five waiting callbacks; the oldest one is failed and dropped.
    private static synchronized void enqueueCallback(Context context, LoadCallback cb) {
        if (pendingCallbacks == null) return;
        // Example: with five callbacks queued, a sixth arrival fails the first with false, leaving
        // the second through the sixth queued.
        if (pendingCallbacks.size() >= 0x5) {
            pendingCallbacks.get(0x0).onResult(false);
            pendingCallbacks.remove(0x0);
        }
        pendingCallbacks.add(cb);
    }

    public static void initialize(final Context context, boolean testFlag, LoadCallback cb) {
        // Answers with true at once when the SDK is already initialized, or when testFlag is set
        // and CrashReporter is disabled. That shortcut needs a non-null callback; with a null one
        // the call goes on to the queueing logic below.
        if (((testFlag && !CrashReporter.isEnabled(context)) || initialized) && cb != null) {
            cb.onResult(true);
            return;
        }
        if (!initializing) {
            // The flag is set before queueing, so a caller arriving during start-up takes the else
            // branch and only queues.
            initializing = true;
            enqueueCallback(context, cb);
            try {
                // The completion listener answers every caller queued by then, including those
                // that arrived after this call.
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        initializing = false;
                        initialized = true;
                        notifyCallbacks(context, true);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                initializing = false;
                // initialized stays false here, so the next initialize call tries the SDK again.
                notifyCallbacks(context, false);
            }
        } else {
            enqueueCallback(context, cb);
        }
    }

    /**
     * Delivers one result to the queued callbacks in order and then empties the queue. It shares
     * the class lock with enqueueCallback, so nothing is added mid-pass.
     */
    private static synchronized void notifyCallbacks(Context context, boolean result) {
        try {
            if (pendingCallbacks != null) {
                for (LoadCallback callback : pendingCallbacks) {
                    if (callback != null) callback.onResult(result);
                }
                pendingCallbacks.clear();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void logPaidEvent(Context context, AdValue paidEvent, String adUnitId, String networkName, String adSource, String extraKey) {
        String prefKey;
        int flag;
        try {
            // The first call's extraKey decides the source. An empty key reads through
            // AdUtils.getInt, otherwise AdUtils.getIntFromConfig is used. Later calls reuse the
            // cached value whatever key they pass.
            if (cachedFormatFlag == -1) {
                prefKey = TextDecoder.decode("EGwbcxdQCGkKRRFlCHQ=", "testflag");
                cachedFormatFlag = TextUtils.isEmpty(extraKey)
                        ? AdUtils.getInt(context, prefKey, 0)
                        : AdUtils.getIntFromConfig(context, extraKey, prefKey, 0);
            }
            flag = cachedFormatFlag;
            // Any nonzero setting skips logging entirely.
            if (flag != 0) return;
            Bundle bundle = new Bundle();
            // Micros become whole currency units; for example, 2500 micros gives 0.0025.
            bundle.putDouble(TextDecoder.decode("BWEYdWU=",             "testflag"),  paidEvent.getValueMicros() / 1E6);
            bundle.putString(TextDecoder.decode("EHUGchduCnk=",          "testflag"), TextDecoder.decode("JlNE", "testflag"));
            bundle.putString(TextDecoder.decode("EmQhbht0IGQ=",          "testflag"), adUnitId);
            bundle.putString(TextDecoder.decode("FW8GbRN0",               "testflag"), adSource);
            bundle.putString(TextDecoder.decode("A3IRYxtzAG8AVB5wZQ==",  "testflag"), String.valueOf(paidEvent.getPrecisionType()));
            bundle.putString(TextDecoder.decode("EmQ6ZQZ3BnJr",          "testflag"), networkName);
            // The bundle is logged to Firebase, passed to the listener if one is set, and then
            // handed to RevenueTracker. Any failure along the way is printed and swallowed.
            FirebaseAnalytics.getInstance(context).logEvent(TextDecoder.decode("MmQrSR9wG2Udcw5vCF89ZRFlX3Vl", "testflag"), bundle);
            if (analyticsListener != null) analyticsListener.onBundle(bundle);
            RevenueTracker.trackRevenue(context, bundle);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void setAppMuted(Context context, boolean muted) {
        try {
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MmQZbxAgHHAKYRNlK3UbZTR0UHRHczo=", "testflag") + muted);
            // Before the SDK is initialized the mute state is only logged; it is neither applied
            // nor stored.
            if (initialized) MobileAds.setAppMuted(muted);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void configureRequest() {
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        // In the SDK, 1 marks requests for child-directed treatment. The empty test-device list
        // clears any earlier test devices.
        builder.setTagForChildDirectedTreatment(0x1);
        builder.setMaxAdContentRating(TextDecoder.decode("Rw==", "testflag"));
        builder.setTestDeviceIds(new ArrayList<String>());
        MobileAds.setRequestConfiguration(builder.build());
    }
}

package ads2;

import android.text.TextUtils;

import app.config4.FallbackFirstConfigString;
import app.config4.FallbackFourthConfigString;
import app.config4.FallbackSecondConfigString;
import app.config4.FallbackThirdConfigString;
import app.config4.StringHolder;
import app.config4.ToggledConfigString;
import app.lifecycle.TextDecoder;
import app.steps3.StepCounterState;
import admodel.AdConfig;
import admodel.AdItem;

import java.util.ArrayList;

/**
 * Utility class for constructing ad requests with various configurations.
 *
 */
public class AdRequestBuilder2 {

    /**
     * Adds a banner ad request to the provided list.
     *
     * @param items           The list to which the banner ad item will be added.
     * @param cfs                 The configuration holding the ad unit value, which can be null.
     * @param ads2FlagValue The value passed on to the ad item.
     * @param cfc              The step counter state providing extra settings, which can be null.
     */
    public static void addBanner(ArrayList<AdItem> items, ToggledConfigString cfs, String ads2FlagValue, StepCounterState cfc) {
        // Check if the configuration string is valid
        if (cfs != null && !TextUtils.isEmpty(cfs.getValue())) {
            // Every add method adds nothing when cfs is null or its value is empty. Otherwise that
            // value is passed to the AdConfig.
            AdConfig request = new AdConfig(cfs.getValue());

            // Add extras based on the step state if available
            if (cfc != null) {
                cfc.getCache();
                cfc.getStore();

                // Add elapsed time if greater than zero
                if (cfc.getElapsed() > 0) {
                    // When elapsed is zero or negative, the key is left out rather than set to
                    // zero.
                    request.getExtras().putInt(TextDecoder.decode("HmEMXxplAGcGdA==", "testflag"), cfc.getElapsed());
                }

                // Add the label if set
                if ((cfc.getLabel() != null) && !cfc.getLabel().equals("")) {
                    // Same key string as InterstitialManager.KEY_ID, which loadAd reads into
                    // placement. An empty label is treated like null and skipped.
                    request.getExtras().putString(TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag"), cfc.getLabel());
                }
            }

            // Add the banner ad item to the provided list
            items.add(new AdItem(AdsManager.bannerProviderClassName, ads2FlagValue, request));
        }
    }

    /**
     * Adds a native ad request to the provided list.
     *
     * @param items           The list to which the native ad item will be added.
     * @param cfs                 The configuration holding the ad unit value, which can be null.
     * @param ads2FlagValue The value passed on to the ad item.
     * @param activityCount The string to include in extras, which can be null.
     * @param cfc              The step counter state providing extra settings, which can be null.
     */
    public static void addNative(ArrayList<AdItem> items, FallbackFirstConfigString cfs, String ads2FlagValue,
                                 StringHolder activityCount, StepCounterState cfc) {
        // Check if the configuration string is valid
        if (cfs != null && !TextUtils.isEmpty(cfs.getValue())) {
            AdConfig request = new AdConfig(cfs.getValue());

            // Only a null holder skips this extra. The holder's value is put as is, even when it
            // is empty.
            if (activityCount != null) {
                // Add the activity count to the extras
                request.getExtras().putString(TextDecoder.decode("EmQrcB1zAHQHbwlfDWV5", "testflag"), activityCount.getValue());
            }

            if (cfc != null) {
                // Add extras based on the step state if available
                cfc.getStore();
                cfc.getCache();

                // Add the label if set
                if ((cfc.getLabel() != null) && !cfc.getLabel().equals("")) {
                    // Same key as InterstitialManager.KEY_ID; empty or null labels are skipped.
                    request.getExtras().putString(TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag"), cfc.getLabel());
                }
            }

            // Add the native ad item to the provided list
            items.add(new AdItem(AdsManager.nativeProviderClassName, ads2FlagValue, request));
        }
    }

    /**
     * Adds a rewarded ad request to the provided list.
     *
     * @param items           The list to which the rewarded ad item will be added.
     * @param cfs                 The configuration holding the ad unit value, which can be null.
     * @param ads2FlagValue The value passed on to the ad item.
     * @param cfc              The step counter state providing extra settings, which can be null.
     */
    public static void addRewarded(ArrayList<AdItem> items, FallbackSecondConfigString cfs, String ads2FlagValue, StepCounterState cfc) {
        // Check if the configuration string is valid
        if (cfs != null && !TextUtils.isEmpty(cfs.getValue())) {
            AdConfig request = new AdConfig(cfs.getValue());

            // Add extras based on the step state if available
            if (cfc != null) {
                // Add step count if available
                if (cfc.getStepCount() != 0) {
                    // Only zero is skipped; negative counts are still added.
                    request.getExtras().putInt(TextDecoder.decode("H2ENbwd0Nmlk", "testflag"), cfc.getStepCount());
                }

                cfc.getListener();
                cfc.getStore();
                cfc.getCache();

                // Add the label if set
                if ((cfc.getLabel() != null) && !cfc.getLabel().equals("")) {
                    // Same key as InterstitialManager.KEY_ID; empty or null labels are skipped.
                    request.getExtras().putString(TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag"), cfc.getLabel());
                }

                // Add current speed to the extras, converting to placement type as needed
                request.getExtras().putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), AdRequestBuilder2.toPlacementType(cfc.getSpeed()));

                // Indicate whether the user is running
                request.getExtras().putBoolean(TextDecoder.decode("EWEaXwRpDWVv", "testflag"), cfc.isRunning());
            }

            // Add the rewarded ad item to the provided list
            items.add(new AdItem(AdsManager.bannerManagerClassName, ads2FlagValue, request));
        }
    }

    /**
     * Adds an interstitial ad request to the provided list.
     *
     * @param items           The list to which the interstitial ad item will be added.
     * @param cfs                 The configuration holding the ad unit value, which can be null.
     * @param ads2FlagValue The value passed on to the ad item.
     * @param cfc              The step counter state providing extra settings, which can be null.
     */
    public static void addInterstitial(ArrayList<AdItem> items, FallbackSecondConfigString cfs, String ads2FlagValue, StepCounterState cfc) {
        // Check if the configuration string is valid
        if (cfs != null && !TextUtils.isEmpty(cfs.getValue())) {
            AdConfig request = new AdConfig(cfs.getValue());

            // Add extras based on the step state if available
            if (cfc != null) {
                // Add step count if available
                if (cfc.getStepCount() != 0) {
                    request.getExtras().putInt(TextDecoder.decode("H2ENbwd0Nmlk", "testflag"), cfc.getStepCount());
                }

                // Add goal step count if available
                if (cfc.getStepGoal() != 0) {
                    // Only a zero goal is skipped; negative values are still added.
                    request.getExtras().putInt(TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag"), cfc.getStepGoal());
                }

                cfc.getCache();
                cfc.getStore();

                // Add the label if set
                if ((cfc.getLabel() != null) && !cfc.getLabel().equals("")) {
                    // Same key as InterstitialManager.KEY_ID; empty or null labels are skipped.
                    request.getExtras().putString(TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag"), cfc.getLabel());
                }

                // Add current speed to the extras, converting to placement type as needed
                request.getExtras().putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), AdRequestBuilder2.toPlacementType(cfc.getSpeed()));
            }

            // Add the interstitial ad item to the provided list
            items.add(new AdItem(AdsManager.interstitialProviderClassName, ads2FlagValue, request));
        }
    }

    /**
     * Adds an app open ad request to the provided list.
     *
     * @param items           The list to which the app open ad item will be added.
     * @param cfs                 The configuration holding the ad unit value, which can be null.
     * @param ads2FlagValue The value passed on to the ad item.
     * @param cfc              The step counter state providing extra settings, which can be null.
     */
    public static void addAppOpen(ArrayList<AdItem> items, FallbackThirdConfigString cfs, String ads2FlagValue, StepCounterState cfc) {
        // Check if the configuration string is valid
        if (cfs != null && !TextUtils.isEmpty(cfs.getValue())) {
            AdConfig request = new AdConfig(cfs.getValue());

            // Add extras based on the step state if available
            if (cfc != null) {
                cfc.getStore();
                cfc.getCache();

                // Add the label if set
                if ((cfc.getLabel() != null) && !cfc.getLabel().equals("")) {
                    // Same key as InterstitialManager.KEY_ID; empty or null labels are skipped.
                    request.getExtras().putString(TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag"), cfc.getLabel());
                }
            }

            // Add the app open ad item to the provided list
            items.add(new AdItem(AdsManager.interstitialManagerClassName, ads2FlagValue, request));
        }
    }

    /**
     * Adds a video ad request to the provided list.
     *
     * @param items           The list to which the video ad item will be added.
     * @param cfs                 The configuration holding the ad unit value, which can be null.
     * @param ads2FlagValue The value passed on to the ad item.
     * @param cfc              The step counter state providing extra settings, which can be null.
     */
    public static void addVideo(ArrayList<AdItem> items, FallbackFourthConfigString cfs, String ads2FlagValue, StepCounterState cfc) {
        // Check if the configuration string is valid
        if (cfs != null && !TextUtils.isEmpty(cfs.getValue())) {
            AdConfig request = new AdConfig(cfs.getValue());

            // Add extras based on the step state if available
            if (cfc != null) {

                cfc.getCache();
                cfc.getStore();

                // Add the label if set
                if ((cfc.getLabel() != null) && !cfc.getLabel().equals("")) {
                    // Same key as InterstitialManager.KEY_ID; empty or null labels are skipped.
                    request.getExtras().putString(TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag"), cfc.getLabel());
                }
            }

            // Add the video ad item to the provided list
            items.add(new AdItem(AdsManager.nativeLoaderClassName, ads2FlagValue, request));
        }
    }

    /**
     * 0, 2 and 3 pass through unchanged. Every other value, including 1, negatives and larger
     * numbers, maps to 1; for example 5 gives 1 and -1 gives 1.
     */
    private static int toPlacementType(int value) {
        switch (value) {
            case 0:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 1;
        }
    }
}

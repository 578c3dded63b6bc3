/*
 * Each add method turns one ad-unit config into an AdItem for a fixed AdsInitializer class name
 * and appends it to items. newConfig builds the request, and a null result means nothing is added.
 * Each method then copies into the extras the StepCounterState fields its class reads. A null
 * state adds none of these extras.
 */
package app.route;

import android.text.TextUtils;

import java.util.ArrayList;

import admodel.AdConfig;
import admodel.AdItem;
import app.ads.AdsInitializer;
import app.ads.BannerAd;
import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;
import app.ads.NativeAdLoader2;
import app.config4.ConfigString;
import app.config4.FirstConfigString;
import app.config4.FourthConfigString;
import app.config4.SecondConfigString;
import app.config4.StringHolder;
import app.config4.ThirdConfigString;
import app.device.DeviceInfoProvider;
import app.steps3.StepCounterState;

/**
 * Builds the Ad Manager requests of RouteJsonParser: one AdItem per route entry, for the ad class
 * that DeviceRouter names for the same prefix (AdsInitializer), with the extras that class reads.
 * Like AdRequestBuilder2 for AdMob, nothing is added when the config value is empty.
 */
public final class StringResolver {

    private StringResolver() {
    }

    /** Banner (BannerAd). */
    public static void addFirstConfig(ArrayList<AdItem> items, FirstConfigString cfs, String route, StepCounterState state) {
        AdConfig config = newConfig(cfs, state);
        if (config == null) return;
        // Only a positive elapsed value is stored. Zero or a negative value leaves the extra
        // absent.
        if (state != null && state.getElapsed() > 0) {
            config.getExtras().putInt(BannerAd.prefKeyIndex, state.getElapsed());
        }
        items.add(new AdItem(AdsInitializer.bannerClassName, route, config));
    }

    /** Native (InterstitialAdManager reads the holder's value). */
    public static void addSecondConfig(ArrayList<AdItem> items, SecondConfigString cfs, String route, StringHolder holder, StepCounterState state) {
        AdConfig config = newConfig(cfs, state);
        if (config == null) return;
        // A null holder skips the extra, but the item is still added.
        if (holder != null) {
            config.getExtras().putString(InterstitialAdManager.extraValueKey, holder.getValue());
        }
        items.add(new AdItem(AdsInitializer.nativeClassName, route, config));
    }

    /** Rewarded (NativeAdLoader2). */
    public static void addThirdConfig(ArrayList<AdItem> items, ThirdConfigString cfs, String route, StepCounterState state) {
        AdConfig config = newConfig(cfs, state);
        if (config == null) return;
        if (state != null) {
            // A zero step count is left out rather than stored as 0. The speed is always mapped
            // through toPlacementType, so speed 5 becomes 1. The running flag is stored whether
            // true or false.
            if (state.getStepCount() != 0) {
                config.getExtras().putInt(NativeAdLoader2.PREF_COUNT_KEY, state.getStepCount());
            }
            config.getExtras().putInt(NativeAdLoader2.PREF_TEST_KEY, toPlacementType(state.getSpeed()));
            config.getExtras().putBoolean(NativeAdLoader2.PREF_LOADED_KEY, state.isRunning());
        }
        items.add(new AdItem(AdsInitializer.rewardedClassName, route, config));
    }

    /** Interstitial (NativeAdLoader). */
    public static void addAltThirdConfig(ArrayList<AdItem> items, ThirdConfigString cfs, String route, StepCounterState state) {
        AdConfig config = newConfig(cfs, state);
        if (config == null) return;
        if (state != null) {
            // Step count and step goal go in only when they are non-zero. The speed is mapped as
            // in addThirdConfig, so 2 stays 2.
            if (state.getStepCount() != 0) {
                config.getExtras().putInt(NativeAdLoader.KEY_REFRESH_TYPE, state.getStepCount());
            }
            if (state.getStepGoal() != 0) {
                config.getExtras().putInt(NativeAdLoader.KEY_REFRESH_INTERVAL, state.getStepGoal());
            }
            config.getExtras().putInt(NativeAdLoader.KEY_COUNT, toPlacementType(state.getSpeed()));
        }
        items.add(new AdItem(AdsInitializer.interstitialClassName, route, config));
    }

    /** Splash (InterstitialAdProvider). */
    public static void addDeviceInfo(ArrayList<AdItem> items, DeviceInfoProvider cfs, String route, StepCounterState state) {
        // Splash and app-open items carry only the unit and the label. No other state field is
        // read.
        AdConfig config = newConfig(cfs, state);
        if (config == null) return;
        items.add(new AdItem(AdsInitializer.splashClassName, route, config));
    }

    /** App open (InterstitialAdInfo). */
    public static void addFourthConfig(ArrayList<AdItem> items, FourthConfigString cfs, String route, StepCounterState state) {
        AdConfig config = newConfig(cfs, state);
        if (config == null) return;
        items.add(new AdItem(AdsInitializer.appOpenClassName, route, config));
    }

    /** The request for the config's ad unit with the state's label, or null without a unit. */
    private static AdConfig newConfig(ConfigString cfs, StepCounterState state) {
        // A null config, or one with a null or empty value, yields no request.
        if (cfs == null || TextUtils.isEmpty(cfs.getValue())) return null;
        AdConfig config = new AdConfig(cfs.getValue());
        // An empty label adds no extra.
        if (state != null && !TextUtils.isEmpty(state.getLabel())) {
            config.getExtras().putString(AdsInitializer.testFlagKeyTwo, state.getLabel());
        }
        return config;
    }

    /** 0, 2 and 3 pass through; every other value maps to 1 (as AdRequestBuilder2). */
    private static int toPlacementType(int value) {
        // Example: 3 stays 3, while 4 and -1 both become 1.
        return value == 0 || value == 2 || value == 3 ? value : 1;
    }
}

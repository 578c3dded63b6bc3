/*
 * Picks which AdsManager class name and argument a location string maps to, and appends the
 * AdRequestFactory.create result to the caller's list. In each method, exact-key matches are
 * checked before prefix matches. A location equal to an exact key therefore gets one of the fixed
 * literal arguments even if it also starts with a listed prefix, while prefix matches pass the
 * full location instead. Nothing is kept between calls, and configs is handed to the factory
 * unchanged.
 */
package ads2;

import java.util.ArrayList;

import admodel.AdItem;
import app.lifecycle.TextDecoder;
import adrequest.AdRequestFactory;

/**
 * Builds the ad request for a location and adds it to the output list.
 * Each method maps exact location keys and key prefixes to one AdsManager class name;
 * a location that matches nothing adds no request.
 */
public class AdRequestBuilder {

    /**
     * Chooses between two class names. The first three exact keys build with
     * bannerProviderClassName and the next three with interstitialProviderClassName, and the two
     * prefix pairs split the same way. A null location throws NullPointerException at the first
     * equals call.
     */
    public static void addInterstitialAdRequests(String location, ArrayList<AdItem> configs,
                                                 ArrayList<AdItem> out) {
        AdItem req;
        if (location.equals(TextDecoder.decode("Ei0WLWg=", "testflag")))      req = AdRequestFactory.create(AdsManager.bannerProviderClassName, TextDecoder.decode("aA==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0WLW0=", "testflag"))) req = AdRequestFactory.create(AdsManager.bannerProviderClassName, TextDecoder.decode("bQ==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0WLXI=", "testflag"))) req = AdRequestFactory.create(AdsManager.bannerProviderClassName, TextDecoder.decode("cg==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0aLWg=", "testflag"))) req = AdRequestFactory.create(AdsManager.interstitialProviderClassName,    TextDecoder.decode("aA==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0aLW0=", "testflag"))) req = AdRequestFactory.create(AdsManager.interstitialProviderClassName,    TextDecoder.decode("bQ==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0aLXI=", "testflag"))) req = AdRequestFactory.create(AdsManager.interstitialProviderClassName,    TextDecoder.decode("cg==", "testflag"), configs);
        else if (location.startsWith(TextDecoder.decode("Em1FLRxiLQ==", "testflag")) || location.startsWith(TextDecoder.decode("EmQZbxAtB2It", "testflag")))
            req = AdRequestFactory.create(AdsManager.interstitialProviderClassName,    location, configs);
        else if (location.startsWith(TextDecoder.decode("Em1FLRAt", "testflag")) || location.startsWith(TextDecoder.decode("EmQZbxAtCy0=", "testflag")))
            req = AdRequestFactory.create(AdsManager.bannerProviderClassName, location, configs);
        else req = null;
        // A request is appended only when a key matched and the factory returned non-null, so out
        // is left untouched for unmatched locations.
        if (req != null) out.add(req);
    }

    /**
     * Same pattern with one class name, nativeProviderClassName, for three exact keys and two
     * prefix pairs.
     */
    public static void addSplashAdRequests(String location, ArrayList<AdItem> configs,
                                           ArrayList<AdItem> out) {
        AdItem req;
        if (location.equals(TextDecoder.decode("Ei0dLWg=", "testflag")))      req = AdRequestFactory.create(AdsManager.nativeProviderClassName, TextDecoder.decode("aA==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0dLW0=", "testflag"))) req = AdRequestFactory.create(AdsManager.nativeProviderClassName, TextDecoder.decode("bQ==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0dLXI=", "testflag"))) req = AdRequestFactory.create(AdsManager.nativeProviderClassName, TextDecoder.decode("cg==", "testflag"), configs);
        else if (location.startsWith(TextDecoder.decode("Em1FLRst", "testflag")) || location.startsWith(TextDecoder.decode("EmQZbxAtAC0=", "testflag")))
            req = AdRequestFactory.create(AdsManager.nativeProviderClassName, location, configs);
        else req = null;
        if (req != null) out.add(req);
    }

    /**
     * Builds every match with bannerManagerClassName. The exact keys and literal arguments are
     * those of the interstitialProviderClassName branch in addInterstitialAdRequests.
     */
    public static void addBannerAdRequests(String location, ArrayList<AdItem> configs,
                                           ArrayList<AdItem> out) {
        AdItem req;
        if (location.equals(TextDecoder.decode("Ei0aLWg=", "testflag")))      req = AdRequestFactory.create(AdsManager.bannerManagerClassName, TextDecoder.decode("aA==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0aLW0=", "testflag"))) req = AdRequestFactory.create(AdsManager.bannerManagerClassName, TextDecoder.decode("bQ==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0aLXI=", "testflag"))) req = AdRequestFactory.create(AdsManager.bannerManagerClassName, TextDecoder.decode("cg==", "testflag"), configs);
        else if (location.startsWith(TextDecoder.decode("Em1FLRwt", "testflag")) || location.startsWith(TextDecoder.decode("EmQZbxAtBy0=", "testflag")))
            req = AdRequestFactory.create(AdsManager.bannerManagerClassName, location, configs);
        else req = null;
        if (req != null) out.add(req);
    }

    /**
     * Builds every match with interstitialManagerClassName. As in the other methods, an exact key
     * passes one of the three shared literals as the second argument, and a prefix match passes
     * location itself.
     */
    public static void addNativeAdRequests(String location, ArrayList<AdItem> configs,
                                           ArrayList<AdItem> out) {
        AdItem req;
        if (location.equals(TextDecoder.decode("Ei0HLWg=", "testflag")))      req = AdRequestFactory.create(AdsManager.interstitialManagerClassName, TextDecoder.decode("aA==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0HLW0=", "testflag"))) req = AdRequestFactory.create(AdsManager.interstitialManagerClassName, TextDecoder.decode("bQ==", "testflag"), configs);
        else if (location.equals(TextDecoder.decode("Ei0HLXI=", "testflag"))) req = AdRequestFactory.create(AdsManager.interstitialManagerClassName, TextDecoder.decode("cg==", "testflag"), configs);
        else if (location.startsWith(TextDecoder.decode("Em1FLR0t", "testflag")) || location.startsWith(TextDecoder.decode("EmQZbxAtBi0=", "testflag")))
            req = AdRequestFactory.create(AdsManager.interstitialManagerClassName, location, configs);
        else req = null;
        if (req != null) out.add(req);
    }
}

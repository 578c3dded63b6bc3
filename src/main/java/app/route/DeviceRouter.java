/*
 * Builds ad request items from route strings and appends them to a records list. Each of the four
 * static methods compares the route to decoded constants, exact matches first and then a prefix.
 * The first level chooses the banner or interstitial class name from AdsInitializer. The second
 * chooses native, the third rewarded, and the fourth splash. An exact match passes a short decoded
 * label to AdRequestFactory.create, and a prefix match passes the whole route. Unmatched routes
 * add nothing.
 */
package app.route;

import adrequest.AdRequestFactory;

import admodel.AdItem;

import app.ads.AdsInitializer;
import app.lifecycle.TextDecoder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class DeviceRouter {
  public static final DeviceRouter INSTANCE = new DeviceRouter();

  private DeviceRouter() {}
  
  /**
   * The branches are tested in order and the first match wins. The exact-value interstitial
   * branches here use the same encoded constants as the rewarded branches of addThirdLevelRoutes.
   * A route equal to one of them yields an interstitial here and a rewarded item there.
   */
  public static final void addFirstLevelRoutes(String route, ArrayList<AdItem> items, ArrayList<AdItem> records) {
    AdItem adItem;
    // Kotlin null checks throw before any lookup, so a null argument never leaves a partial
    // record.
    Intrinsics.checkNotNullParameter(route, TextDecoder.decode("HHIQZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("H2kHdA==", "testflag"));
    Intrinsics.checkNotNullParameter(records, TextDecoder.decode("B2UZcD5pGnQ=", "testflag"));
    if (Intrinsics.areEqual(route, TextDecoder.decode("Em1ZYl9o", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.bannerClassName, TextDecoder.decode("aA==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1ZYl9t", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.bannerClassName, TextDecoder.decode("bQ==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1ZYl9y", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.bannerClassName, TextDecoder.decode("cg==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zbl9o", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.interstitialClassName, TextDecoder.decode("aA==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zbl9t", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.interstitialClassName, TextDecoder.decode("bQ==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zbl9y", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.interstitialClassName, TextDecoder.decode("cg==", "testflag"), items);
    } else if (StringsKt.startsWith(route, TextDecoder.decode("EmQrbV9iLQ==", "testflag"), false)) {
      adItem = AdRequestFactory.create(AdsInitializer.bannerClassName, route, items);
    } else if (StringsKt.startsWith(route, TextDecoder.decode("EmQrbV9uCy0=", "testflag"), false)) {
      adItem = AdRequestFactory.create(AdsInitializer.interstitialClassName, route, items);
    } else {
      adItem = null;
    } 
    // Only a created item is recorded, so an unmatched route leaves records unchanged.
    if (adItem != null) {
    	records.add(adItem);
    }
  }
  
  /**
   * Same scheme with the native class name. Three exact values map to fixed labels, and a prefix
   * match passes the route itself.
   */
  public static final void addSecondLevelRoutes(String route, ArrayList<AdItem> items, ArrayList<AdItem> records) {
    AdItem adItem;
    Intrinsics.checkNotNullParameter(route, TextDecoder.decode("HHIQZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("H2kHdA==", "testflag"));
    Intrinsics.checkNotNullParameter(records, TextDecoder.decode("B2UZcD5pGnQ=", "testflag"));
    if (Intrinsics.areEqual(route, TextDecoder.decode("Em1ZaV9o", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.nativeClassName, TextDecoder.decode("aA==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1ZaV9t", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.nativeClassName, TextDecoder.decode("bQ==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1ZaV9y", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.nativeClassName, TextDecoder.decode("cg==", "testflag"), items);
    } else if (StringsKt.startsWith(route, TextDecoder.decode("EmQrbV9pLQ==", "testflag"), false)) {
      adItem = AdRequestFactory.create(AdsInitializer.nativeClassName, route, items);
    } else {
      adItem = null;
    } 
    if (adItem != null) {
    	records.add(adItem);
    }
  }
  
  /**
   * Same scheme with the rewarded class name. Its prefix constant is one of the prefixes
   * RouteJsonParser also dispatches on.
   */
  public static final void addThirdLevelRoutes(String route, ArrayList<AdItem> items, ArrayList<AdItem> records) {
    AdItem adItem;
    Intrinsics.checkNotNullParameter(route, TextDecoder.decode("HHIQZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("H2kHdA==", "testflag"));
    Intrinsics.checkNotNullParameter(records, TextDecoder.decode("B2UZcD5pGnQ=", "testflag"));
    if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zbl9o", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.rewardedClassName, TextDecoder.decode("aA==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zbl9t", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.rewardedClassName, TextDecoder.decode("bQ==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zbl9y", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.rewardedClassName, TextDecoder.decode("cg==", "testflag"), items);
    } else if (StringsKt.startsWith(route, TextDecoder.decode("EmQrbV9uLQ==", "testflag"), false)) {
      adItem = AdRequestFactory.create(AdsInitializer.rewardedClassName, route, items);
    } else {
      adItem = null;
    } 
    if (adItem != null) {
    	records.add(adItem);
    }
  }
  
  /**
   * Same scheme with the splash class name, matching three exact values and one prefix.
   */
  public static final void addFourthLevelRoutes(String route, ArrayList<AdItem> items, ArrayList<AdItem> records) {
    AdItem adItem;
    Intrinsics.checkNotNullParameter(route, TextDecoder.decode("HHIQZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("H2kHdA==", "testflag"));
    Intrinsics.checkNotNullParameter(records, TextDecoder.decode("B2UZcD5pGnQ=", "testflag"));
    if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zc19o", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.splashClassName, TextDecoder.decode("aA==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zc19t", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.splashClassName, TextDecoder.decode("bQ==", "testflag"), items);
    } else if (Intrinsics.areEqual(route, TextDecoder.decode("Em1Zc19y", "testflag"))) {
      adItem = AdRequestFactory.create(AdsInitializer.splashClassName, TextDecoder.decode("cg==", "testflag"), items);
    } else if (StringsKt.startsWith(route, TextDecoder.decode("EmQrbV9vLQ==", "testflag"), false)) {
      adItem = AdRequestFactory.create(AdsInitializer.splashClassName, route, items);
    } else {
      adItem = null;
    } 
    if (adItem != null) {
    	records.add(adItem);
    }
  }
}

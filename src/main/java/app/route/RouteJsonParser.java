/*
 * Turns a JSON array of strings into items by routing each element on its prefix. An element that
 * starts with one of six decoded prefixes has the prefix removed and the remainder wrapped in a
 * config object built from the context. That object and the full element go to the matching
 * StringResolver method, which adds to the items list. The five public entry points check their
 * arguments for null and run the same parser. Only addRoutesB passes a string holder, and only the
 * second-config branch uses it. A JSON error stops parsing but keeps items already added.
 */
package app.route;

import admodel.AdItem;

import android.content.Context;

import app.config4.FirstConfigString;
import app.config4.FourthConfigString;
import app.config4.SecondConfigString;
import app.config4.StringHolder;
import app.config4.ThirdConfigString;
import app.device.DeviceInfoProvider;
import app.lifecycle.TextDecoder;
import app.steps3.StepCounterState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class RouteJsonParser {
  public static final RouteJsonParser INSTANCE = new RouteJsonParser();

  private RouteJsonParser() {}
  
  /**
   * stringHolder is null on every path except addRoutesB.
   */
  private final void parseRoutes(Context context, ArrayList<AdItem> items, String configString, StepCounterState stepCounter, StringHolder stringHolder) {
    try {
      // A string that is not a JSON array throws here, so nothing is added.
      JSONArray array = new JSONArray(configString);
      int i = array.length();
      int j = 0;
      while (j < i) {
        String str = array.getString(j);
        Intrinsics.checkNotNullExpressionValue(str, TextDecoder.decode("HHIQZXI=", "testflag"));
        // The first matching prefix wins, and elements that match none are skipped silently.
        if (StringsKt.startsWith(str, TextDecoder.decode("EmQrbV9iLQ==", "testflag"), false)) {
          // Kotlin's replace removes every occurrence of the prefix, not just the leading one. A
          // prefix repeated later in the element is stripped there too.
          StringResolver.addFirstConfig(items, new FirstConfigString(context, StringsKt.replace(str, TextDecoder.decode("EmQrbV9iLQ==", "testflag"), "", false)), str, stepCounter);
        } else if (StringsKt.startsWith(str, TextDecoder.decode("EmQrbV9pLQ==", "testflag"), false)) {
          StringResolver.addSecondConfig(items, new SecondConfigString(context, StringsKt.replace(str, TextDecoder.decode("EmQrbV9pLQ==", "testflag"), "", false)), str, stringHolder, stepCounter);
        } else if (StringsKt.startsWith(str, TextDecoder.decode("EmQrbV92LQ==", "testflag"), false)) {
          StringResolver.addFourthConfig(items, new FourthConfigString(context, StringsKt.replace(str, TextDecoder.decode("EmQrbV92LQ==", "testflag"), "", false)), str, stepCounter);
        } else if (StringsKt.startsWith(str, TextDecoder.decode("EmQrbV9vLQ==", "testflag"), false)) {
          StringResolver.addDeviceInfo(items, new DeviceInfoProvider(context, StringsKt.replace(str, TextDecoder.decode("EmQrbV9vLQ==", "testflag"), "", false)), str, stepCounter);
        } else if (StringsKt.startsWith(str, TextDecoder.decode("EmQrbV9uLQ==", "testflag"), false)) {
          StringResolver.addThirdConfig(items, new ThirdConfigString(context, StringsKt.replace(str, TextDecoder.decode("EmQrbV9uLQ==", "testflag"), "", false)), str, stepCounter);
        } else if (StringsKt.startsWith(str, TextDecoder.decode("EmQrbV9uCy0=", "testflag"), false)) {
          // This branch uses the same config class as the previous one but a different resolver
          // method and prefix.
          StringResolver.addAltThirdConfig(items, new ThirdConfigString(context, StringsKt.replace(str, TextDecoder.decode("EmQrbV9uCy0=", "testflag"), "", false)), str, stepCounter);
        } 
        j++;
      } 
    } catch (JSONException e) {
      e.printStackTrace();
    } 
  }
  
  public static final void addRoutesA(Context context, ArrayList<AdItem> items, String configString, StepCounterState set) {
    Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
    Intrinsics.checkNotNullParameter(configString, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(set, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
    // Passes null for the string holder, so a second-config element reaches the resolver without
    // one.
    INSTANCE.parseRoutes(context, items, configString, set, null);
  }
  
  public static final void addRoutesB(Context context, ArrayList<AdItem> items, String configString, StringHolder stringHolder, StepCounterState stepCounter) {
    Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
    Intrinsics.checkNotNullParameter(configString, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(stringHolder, TextDecoder.decode("AGUGdhdyImV5", "testflag"));
    Intrinsics.checkNotNullParameter(stepCounter, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
    // The only entry point that forwards a string holder to the second-config branch.
    INSTANCE.parseRoutes(context, items, configString, stepCounter, stringHolder);
  }
  
  public static final void addRoutesC(Context context, ArrayList<AdItem> items, String route, StepCounterState set) {
    Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
    Intrinsics.checkNotNullParameter(route, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(set, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
    // Behaves exactly like addRoutesA, and addRoutesD and addRoutesE do the same.
    INSTANCE.parseRoutes(context, items, route, set, null);
  }
  
  public static final void addRoutesD(Context context, ArrayList<AdItem> items, String route, StepCounterState set) {
    Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
    Intrinsics.checkNotNullParameter(route, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(set, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
    INSTANCE.parseRoutes(context, items, route, set, null);
  }
  
  public static final void addRoutesE(Context context, ArrayList<AdItem> items, String config, StepCounterState set) {
    Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
    Intrinsics.checkNotNullParameter(items, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
    Intrinsics.checkNotNullParameter(config, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
    Intrinsics.checkNotNullParameter(set, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
    INSTANCE.parseRoutes(context, items, config, set, null);
  }
}

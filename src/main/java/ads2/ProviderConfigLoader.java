/*
 * Parses a JSON array of strings and, for each entry that contains the request key, adds ad items
 * to the caller's list through AdRequestBuilder2. The kind of item depends on the entry's prefix.
 * The five public static methods all delegate to addProviders on the single INSTANCE, and only
 * loadAdsWithProvider passes a StringHolder, which is used only for native entries. For the first
 * six prefixes the rest of the entry is wrapped directly in a config-string type, while for the
 * last six it first goes through ValueCodec.transform.
 */
package ads2;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.text.StringsKt;
import f5.ValueCodec;
import admodel.AdItem;
import app.lifecycle.TextDecoder;
import app.config4.FallbackFirstConfigString;
import app.config4.FallbackFourthConfigString;
import app.config4.FallbackSecondConfigString;
import app.config4.FallbackThirdConfigString;
import app.config4.StringHolder;
import app.config4.ToggledConfigString;
import app.steps3.StepCounterState;

public final class ProviderConfigLoader {
    /**
     * The only instance, since the constructor is private.
     */
    public static final ProviderConfigLoader INSTANCE = new ProviderConfigLoader();

    private ProviderConfigLoader() {
    }

    /**
     * Delegates with no StringHolder, so native items get null.
     */
    public static final void loadAdsWithDefaults(Context context, ArrayList<AdItem> arrayList, String str, StepCounterState stepCounterState, String str2) {
        INSTANCE.addProviders(context, arrayList, str, stepCounterState, str2, null);
    }

    /**
     * The only entry point that passes a StringHolder through to AdRequestBuilder2.addNative.
     */
    public static final void loadAdsWithProvider(Context context, ArrayList<AdItem> arrayList, String str, StringHolder stringHolder, StepCounterState stepCounterState, String str2) {
        INSTANCE.addProviders(context, arrayList, str, stepCounterState, str2, stringHolder);
    }

    /**
     * Has the same body as loadAdsWithDefaults, as do the two methods below.
     */
    public static final void loadAdsFromConfig(Context context, ArrayList<AdItem> arrayList, String str, StepCounterState stepCounterState, String str2) {
        INSTANCE.addProviders(context, arrayList, str, stepCounterState, str2, null);
    }

    public static final void loadAdsFromList(Context context, ArrayList<AdItem> arrayList, String str, StepCounterState stepCounterState, String str2) {
        INSTANCE.addProviders(context, arrayList, str, stepCounterState, str2, null);
    }

    public static final void loadAdsFromJson(Context context, ArrayList<AdItem> arrayList, String str, StepCounterState stepCounterState, String str2) {
        INSTANCE.addProviders(context, arrayList, str, stepCounterState, str2, null);
    }

    /**
     * Walks the array in order and appends to arrayList in place, so items from matching entries
     * keep the array's order.
     */
    private final void addProviders(Context context, ArrayList<AdItem> arrayList, String str, StepCounterState stepCounterState, String str2, StringHolder stringHolder) {
        try {
            // str must be JSON array text; any other text throws a JSONException, which is caught
            // below before anything is added.
            JSONArray jSONArray = new JSONArray(str);
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                String string = jSONArray.getString(i);
                // Entries without the request key are skipped, and so are matching entries with
                // none of the twelve prefixes.
                if (matchesRequestKey(str2, string)) {
                    // Prefixes are tested in this order and the first match wins, so no later
                    // branch is tried for an entry.
                    if (StringsKt.startsWith(string, TextDecoder.decode("EmQZbxAtBy0=", "testflag"), false)) {
                        String decode = TextDecoder.decode("EmQZbxAtBy0=", "testflag");
                        // replace removes every occurrence of the prefix, not only the leading
                        // one, while the untouched original entry is passed as the third argument.
                        AdRequestBuilder2.addRewarded(arrayList, new FallbackSecondConfigString(context, StringsKt.replace(string, decode, "", false)), string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("EmQZbxAtB2It", "testflag"), false)) {
                        String decode2 = TextDecoder.decode("EmQZbxAtB2It", "testflag");
                        AdRequestBuilder2.addInterstitial(arrayList, new FallbackSecondConfigString(context, StringsKt.replace(string, decode2, "", false)), string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("EmQZbxAtCy0=", "testflag"), false)) {
                        String decode3 = TextDecoder.decode("EmQZbxAtCy0=", "testflag");
                        AdRequestBuilder2.addBanner(arrayList, new ToggledConfigString(context, StringsKt.replace(string, decode3, "", false)), string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("EmQZbxAtAC0=", "testflag"), false)) {
                        String decode4 = TextDecoder.decode("EmQZbxAtAC0=", "testflag");
                        // Native items alone also receive the StringHolder, which is null unless
                        // the call came through loadAdsWithProvider.
                        AdRequestBuilder2.addNative(arrayList, new FallbackFirstConfigString(context, StringsKt.replace(string, decode4, "", false)), string, stringHolder, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("EmQZbxAtHy0=", "testflag"), false)) {
                        String decode5 = TextDecoder.decode("EmQZbxAtHy0=", "testflag");
                        AdRequestBuilder2.addVideo(arrayList, new FallbackFourthConfigString(context, StringsKt.replace(string, decode5, "", false)), string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("EmQZbxAtBi0=", "testflag"), false)) {
                        String decode6 = TextDecoder.decode("EmQZbxAtBi0=", "testflag");
                        AdRequestBuilder2.addAppOpen(arrayList, new FallbackThirdConfigString(context, StringsKt.replace(string, decode6, "", false)), string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("Em1FLRwt", "testflag"), false)) {
                        FallbackSecondConfigString fallbackSecondConfigString = new FallbackSecondConfigString(context, ValueCodec.transform(StringsKt.replace(string, TextDecoder.decode("Em1FLRwt", "testflag"), "", false)));
                        AdRequestBuilder2.addRewarded(arrayList, fallbackSecondConfigString, string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("Em1FLRxiLQ==", "testflag"), false)) {
                        FallbackSecondConfigString fallbackSecondConfigString2 = new FallbackSecondConfigString(context, ValueCodec.transform(StringsKt.replace(string, TextDecoder.decode("Em1FLRxiLQ==", "testflag"), "", false)));
                        AdRequestBuilder2.addInterstitial(arrayList, fallbackSecondConfigString2, string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("Em1FLRAt", "testflag"), false)) {
                        ToggledConfigString toggledConfigString = new ToggledConfigString(context, ValueCodec.transform(StringsKt.replace(string, TextDecoder.decode("Em1FLRAt", "testflag"), "", false)));
                        AdRequestBuilder2.addBanner(arrayList, toggledConfigString, string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("Em1FLRst", "testflag"), false)) {
                        FallbackFirstConfigString fallbackFirstConfigString = new FallbackFirstConfigString(context, ValueCodec.transform(StringsKt.replace(string, TextDecoder.decode("Em1FLRst", "testflag"), "", false)));
                        AdRequestBuilder2.addNative(arrayList, fallbackFirstConfigString, string, stringHolder, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("Em1FLQQt", "testflag"), false)) {
                        FallbackFourthConfigString fallbackFourthConfigString = new FallbackFourthConfigString(context, ValueCodec.transform(StringsKt.replace(string, TextDecoder.decode("Em1FLQQt", "testflag"), "", false)));
                        AdRequestBuilder2.addVideo(arrayList, fallbackFourthConfigString, string, stepCounterState);
                    } else if (StringsKt.startsWith(string, TextDecoder.decode("Em1FLR0t", "testflag"), false)) {
                        FallbackThirdConfigString fallbackThirdConfigString = new FallbackThirdConfigString(context, ValueCodec.transform(StringsKt.replace(string, TextDecoder.decode("Em1FLR0t", "testflag"), "", false)));
                        AdRequestBuilder2.addAppOpen(arrayList, fallbackThirdConfigString, string, stepCounterState);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error stops the loop at the failing element, and items added before it stay
            // in the list.
            e.printStackTrace();
        }
    }

    // An entry applies when it contains the request key with a fixed part removed.
    private final boolean matchesRequestKey(String str, String str2) {
        // Every occurrence of the decoded fragment is removed from the request key, and the match
        // is a case-sensitive substring test anywhere in the entry.
        return StringsKt.contains(str2, StringsKt.replace(str, TextDecoder.decode("A3Vi", "testflag"), "", false), false);
    }
}

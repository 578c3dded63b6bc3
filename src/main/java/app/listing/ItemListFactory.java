/*
 * Each public loader maps one placement to its config key and, for native layouts, a layout id.
 * They all go through build, which first picks the JSON list source. It then feeds the list to
 * three parsers one entry at a time, and all three append to one shared items list. The layout id
 * travels to the parsers in the step-count slot of a fresh StepCounterState.
 */
package app.listing;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import admodel.AdItem;
import ads2.ProviderConfigLoader;
import app.ads.AdUtils;
import app.ads3.ItemDispatcher;
import app.route.RouteJsonParser;
import app.steps3.StepCounterState;

/**
 * Builds the waterfall of one ad placement: the AdItems to try, in order. Each placement keeps a
 * JSON array of ad entries in the remote ad config under its own key (new users may have their
 * own list under key + "_new_user"); a caller's debug override replaces the list. Every entry goes
 * to each ad family's parser in turn (Google ads, Ad Manager routes, myTarget), which adds an
 * AdItem for the entries it knows, so the list keeps the config's order.
 */
public final class ItemListFactory {
    /**
     * These are remote config keys, one per placement. build also reads each key with "_new_user"
     * appended.
     */
    static final String KEY_SPLASH = "ad_list_splash";
    static final String KEY_INTERSTITIAL = "ad_list_interstitial";
    static final String KEY_INTERSTITIAL_ALT = "ad_list_interstitial_alt";
    static final String KEY_FULL_SCREEN = "ad_list_full_screen";
    static final String KEY_BANNER = "ad_list_banner";
    static final String KEY_CARD = "ad_list_card";
    static final String KEY_ACHIEVEMENT = "ad_list_achievement";

    private ItemListFactory() {
    }

    /** The splash full-screen ad. */
    public static ArrayList<AdItem> loadByName(Context context, String override) {
        // newUser is fixed to false here, so only an override or the base key's list is used. The
        // same holds for loadDefault.
        return build(context, KEY_SPLASH, override, false, 0);
    }

    /** The interstitial between screens, first rule set. */
    public static ArrayList<AdItem> loadByLocale(Context context, String override, boolean newUser) {
        return build(context, KEY_INTERSTITIAL, override, newUser, 0);
    }

    /** The interstitial between screens, second rule set. */
    public static ArrayList<AdItem> loadByLocaleAlt(Context context, String override, boolean newUser) {
        return build(context, KEY_INTERSTITIAL_ALT, override, newUser, 0);
    }

    /** The full-screen ad shown on a return to the app. */
    public static ArrayList<AdItem> loadRegional(Context context, String override, boolean newUser) {
        return build(context, KEY_FULL_SCREEN, override, newUser, 0);
    }

    /** The bottom native banner, drawn with layoutId. */
    public static ArrayList<AdItem> loadVariantDefault(Context context, int layoutId, String override, boolean newUser) {
        // layoutId rides to the parsers inside the extras. Full-screen placements pass 0 instead.
        return build(context, KEY_BANNER, override, newUser, layoutId);
    }

    /** The native card (quit dialog and lists), drawn with layoutId. */
    public static ArrayList<AdItem> loadByRegionDefault(Context context, int layoutId, String override, boolean newUser) {
        return build(context, KEY_CARD, override, newUser, layoutId);
    }

    /** The achievement page's banner, drawn with layoutId. */
    public static ArrayList<AdItem> loadDefault(Context context, int layoutId, String override) {
        return build(context, KEY_ACHIEVEMENT, override, false, layoutId);
    }

    private static ArrayList<AdItem> build(Context context, String key, String override, boolean newUser, int layoutId) {
        // A non-empty override wins. Otherwise new users get the key + "_new_user" value, and
        // everyone else gets the base key's value. The base value defaults to "[]", so a missing
        // setting gives an empty list instead of a parse error. Example: with an empty override,
        // newUser true and no new-user value, the list falls through to the base key.
        String list = override;
        if (TextUtils.isEmpty(list) && newUser) list = AdUtils.getString(context, key + "_new_user", "");
        if (TextUtils.isEmpty(list)) list = AdUtils.getString(context, key, "[]");
        // A new state object is made per call, so no extras leak between placements.
        StepCounterState extras = new StepCounterState();
        extras.setStepCount(layoutId);
        ArrayList<AdItem> items = new ArrayList<>();
        try {
            JSONArray entries = new JSONArray(list);
            for (int i = 0; i < entries.length(); i++) {
                // Each entry is rewrapped as a one-element array, so entry "x" becomes ["x"]. Each
                // parser therefore sees a single entry, and the items they add follow the config's
                // order.
                String one = new JSONArray().put(entries.getString(i)).toString();
                ProviderConfigLoader.loadAdsWithDefaults(context, items, one, extras, "");
                RouteJsonParser.addRoutesA(context, items, one, extras);
                ItemDispatcher.addItems(context, items, one, extras);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}

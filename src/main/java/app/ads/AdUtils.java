/*
 * Every value is read through getString, which prefers the activated Remote Config value, then
 * falls back to the "remote_config" prefs and then to the caller's default; the typed getters
 * parse that string and return their default on bad input. The ad rules, block list, in-house ad
 * lists and report settings are all keys read this way. Counters for in-house ads live in a
 * separate "ad_rules" prefs file, so the snapshot methods, which copy only "remote_config", never
 * carry them.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Reads the app's Remote Config values (the values that the app sets itself are kept in its
 * "remote_config" prefs), and holds whether a full-screen ad is showing.
 */
public class AdUtils {
    /** Set by the ad controllers while a full-screen ad is on screen. */
    public static boolean adShowing = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    /** The activated Remote Config value; a value kept here locally, or the default, when it has none. */
    public static String getString(Context context, String key, String defaultValue) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        // Remote Config returns an empty string for a key with no value, so an empty remote value
        // and a missing one both fall back here.
        return value.isEmpty() ? prefs(context).getString(key, defaultValue) : value;
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static String getRemoteConfigABTest(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static boolean isAdShowing(Context context) {
        // The flag is one static value shared by every caller; the context is not read.
        return adShowing;
    }

    // The debug screen's adaptive-banner choice, read back by StepUtils.getAdaptiveBannerValue
    public static void setAdaptiveValue(Context context, String value) {
        // This is stored in the prefs that getString falls back to, so it only takes effect while
        // Remote Config has no value for this key.
        prefs(context).edit().putString("test_adaptive_banner_value", value).apply();
    }

    // The ad layer's rules, read from the same remote config (the other AdUtils spellings point here)

    /** The ad layer's own counters (frequency caps, in-house ad clicks and shows). */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ad_rules", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        try {
            // Example: " 15 " gives 15; an empty or non-numeric value such as "abc" throws and
            // gives defaultValue.
            return Integer.parseInt(getString(context, key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A value of the JSON object stored under configKey, such as one ad unit's own cap. */
    public static int getIntFromConfig(Context context, String configKey, String key, int defaultValue) {
        try {
            // optInt also reads numeric strings: with {"cap": 3} and key "cap" the result is 3. A
            // missing key gives defaultValue, and so does a value that is not a JSON object,
            // because parsing it throws.
            return new org.json.JSONObject(getString(context, configKey, "{}")).optInt(key, defaultValue);
        } catch (org.json.JSONException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = getString(context, key, "").trim();
        // Only "true" in any case, or "1", counts as true; other text such as "yes" is false, and
        // an empty value gives defaultValue.
        return value.isEmpty() ? defaultValue : "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** True when the ad's text holds a word of the remote block list (a JSON array). */
    public static boolean isBlocked(Context context, String text) {
        if (text == null) return false;
        // Locale.ROOT keeps lowercasing the same under every device locale, so matching does not
        // change with the user's language.
        String lower = text.toLowerCase(java.util.Locale.ROOT);
        try {
            org.json.JSONArray words = new org.json.JSONArray(getString(context, "ad_block_words", "[]"));
            for (int i = 0; i < words.length(); i++) {
                String word = words.optString(i).trim().toLowerCase(java.util.Locale.ROOT);
                // Empty words are skipped because every text contains the empty string. Example:
                // with ["casino"], "Best Casino Deals" is blocked; a malformed list blocks
                // nothing.
                if (!word.isEmpty() && lower.contains(word)) return true;
            }
        } catch (org.json.JSONException e) {
            return false;
        }
        return false;
    }

    public static boolean shouldSkipVideoAds(Context context) {
        return getBoolean(context, "ad_skip_video", false);
    }

    public static boolean isAdsDisabled(Context context) {
        return getBoolean(context, "ad_disabled", false);
    }

    /** The in-house image ads (a JSON array) and native ads (a JSON array). */
    public static String getImageAds(Context context) {
        return getString(context, "ad_image_list", "");
    }

    public static String getAdCache(Context context) {
        return getString(context, "ad_native_list", "");
    }

    public static void recordClick(Context context, String adId, int type) {
        // Keys join type and id, so type 2 and id "a7" give "2_a7_clicked" and "2_a7_shows"; the
        // same id under another type is counted separately.
        getPrefs(context).edit().putBoolean(type + "_" + adId + "_clicked", true).apply();
    }

    public static void recordShow(Context context, String adId, int type) {
        // The new count is the stored count plus one, read just before writing.
        getPrefs(context).edit().putInt(type + "_" + adId + "_shows", getShowCount(context, adId, type) + 1).apply();
    }

    public static boolean hasClicked(Context context, String adId, int type) {
        return getPrefs(context).getBoolean(type + "_" + adId + "_clicked", false);
    }

    public static int getShowCount(Context context, String adId, int type) {
        return getPrefs(context).getInt(type + "_" + adId + "_shows", 0);
    }

    /** An in-house ad that the user already clicked is not offered again. */
    public static boolean shouldSkipAd(Context context, String adId, int type) {
        return hasClicked(context, adId, type);
    }

    public static int getMemoryPercentThreshold(Context context) {
        return getInt(context, "ad_low_memory_percent", 10);
    }

    public static int getMemoryMbThreshold(Context context) {
        return getInt(context, "ad_low_memory_mb", 200);
    }

    public static int getReportLevel(Context context) {
        return getInt(context, "ad_report_level", 0);
    }

    public static String getExtraInfo(Context context) {
        return getString(context, "ad_report_extra", "");
    }

    public static String getReportUrl(Context context) {
        return getString(context, "ad_report_url", "");
    }

    // As in flags.FeatureFlags: the config value as a string, the persisted value, and a snapshot
    // that copies the whole configuration between storages.
    private static final String KEY_PERSISTED = "persisted_value";

    public static String getConfigString(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static String getSavedString(Context context) {
        // This reads through getString, so a Remote Config value under the same key wins over the
        // saved one.
        return getString(context, KEY_PERSISTED, "");
    }

    public static void setSavedString(Context context, String value) {
        prefs(context).edit().putString(KEY_PERSISTED, value).apply();
    }

    /** Every stored value as one JSON object. */
    public static String getSnapshot(Context context) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            try {
                // Every value is stored in its string form, so numbers and booleans come back as
                // strings after setSnapshot.
                json.put(entry.getKey(), String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                // keys are never null
            }
        }
        return json.toString();
    }

    /** Replaces the stored values with those of a snapshot; a malformed snapshot changes nothing. */
    public static void setSnapshot(Context context, String snapshot) {
        try {
            JSONObject json = new JSONObject(snapshot);
            // clear() and the puts take effect only at apply(), so a JSONException thrown midway
            // leaves the stored values as they were.
            SharedPreferences.Editor editor = prefs(context).edit().clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString also accepts non-string JSON values and stores their text.
                editor.putString(key, json.getString(key));
            }
            editor.apply();
        } catch (JSONException e) {
            // keep the stored values
        }
    }
}

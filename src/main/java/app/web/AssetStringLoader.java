/*
 * Picks one text string for a category from a per-language JSON asset. In that asset each category
 * key maps to an array whose entries are plain strings or objects with a text field plus optional
 * filter and flag fields. loadLocalizedText parses and caches the asset for the current language
 * and turns the category index into a key through CATEGORY_KEYS. Depending on two enabled flags,
 * it then either walks the array from a random start or steps a per-category cursor. All state is
 * static and shared across calls: the parsed config, the cursors, and the set of categories
 * already served, which clearUsedIndexes resets.
 */
package app.web;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import app.lifecycle.TextDecoder;
import app.strings.ObfuscatedStrings;
import app.util.LocaleUtils;
import app.crypto.AssetReader;
import prefs.ExperimentConfig;
import randomness.RandomSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AssetStringLoader {
    /**
     * Per-category cursor for sequential mode holding the next index to read; it wraps to 0 at the
     * array length, so a 3-entry array yields indexes 0, 1, 2, 0 on successive calls.
     */
    private static Map<Integer, Integer> sequentialPositions = new HashMap();
    /**
     * Categories that produced a result since the last clearUsedIndexes; random mode checks
     * membership to decide whether flagged entries may be picked.
     */
    private static Set<Integer> usedCategories = new HashSet();
    /**
     * Set together with cachedLanguage only after a successful parse, so a failed read leaves the
     * previous pair in place.
     */
    private static JSONObject cachedConfig = null;
    private static String cachedLanguage = null;
    private static final String PRIMARY_LANGUAGE = TextDecoder.decode("Fm4=", "testflag");
    /**
     * When the language is not PRIMARY_LANGUAGE, this key and REMAPPED_KEY_2 are swapped for their
     * _TARGET keys before lookup, so those categories read other arrays.
     */
    private static final String REMAPPED_KEY = TextDecoder.decode("HWUMdC10AG1l", "testflag");
    private static final String REMAPPED_KEY_TARGET = TextDecoder.decode("HWUMdC10AG0LXzE=", "testflag");
    private static final String REMAPPED_KEY_2 = TextDecoder.decode("HWUMdC10AG0LXxRlBW8BZHM=", "testflag");
    private static final String REMAPPED_KEY_2_TARGET = TextDecoder.decode("HWUMdC10AG0LX1ZfFWUMbwlkcw==", "testflag");
    /**
     * 28 entries, so valid indexes are 0 to 27; entry 16 is built from the same input as
     * REMAPPED_KEY and entry 27 from the same input as REMAPPED_KEY_2, which is how the remapping
     * reaches those indexes.
     */
    public static final String[] CATEGORY_KEYS = {TextDecoder.decode("BGEGbS11cA==", "testflag"), TextDecoder.decode("BGEYay1zBW93", "testflag"), TextDecoder.decode("BGEYay1mCHN0", "testflag"), TextDecoder.decode("EG8bbC1kBndu", "testflag"), TextDecoder.decode("G2EYZi13CHk=", "testflag"), TextDecoder.decode("EmwZbwF0NmQBbmU=", "testflag"), TextDecoder.decode("FWkaaQFo", "testflag"), TextDecoder.decode("B3IVaRxfGWEbc2U=", "testflag"), TextDecoder.decode("B3IVaRxfG2UddQpl", "testflag"), TextDecoder.decode("H28HdC1nGXM=", "testflag"), TextDecoder.decode("FW8BbhZfDnBz", "testflag"), TextDecoder.decode("F3UGYQZpBm4=", "testflag"), TextDecoder.decode("EGEYbwBpZQ==", "testflag"), TextDecoder.decode("F2kHdBNuCmU=", "testflag"), TextDecoder.decode("A2EXZQ==", "testflag"), TextDecoder.decode("HWUMdA==", "testflag"), TextDecoder.decode("HWUMdC10AG1l", "testflag"), TextDecoder.decode("AWUVZHk=", "testflag"), TextDecoder.decode("BGEYay1zBW8ZXxNpFnM=", "testflag"), TextDecoder.decode("BGEYay1mCHMaXxNpFnM=", "testflag"), TextDecoder.decode("EG8bbC1kBncAXxNpFnM=", "testflag"), TextDecoder.decode("BGEYay1tAGQKbGU=", "testflag"), TextDecoder.decode("HmUQaQZhHWkBbjhzEmEddA==", "testflag"), TextDecoder.decode("HmUQaQZhHWkBbjhzEmUfXzE=", "testflag"), TextDecoder.decode("HmUQaQZhHWkBbjhzEmUfXzI=", "testflag"), TextDecoder.decode("FWkaaQFoNmYHchR0", "testflag"), TextDecoder.decode("HmUQaQZhHWkBbjhzEmEddDhmWHJBdA==", "testflag"), TextDecoder.decode("HWUMdC10AG0LXxRlBW8BZHM=", "testflag")};

    /**
     * After this, the next random-mode call for any category treats it as not yet used.
     */
    public static void clearUsedIndexes() {
        usedCategories.clear();
    }

    public static String readAsset(AssetManager assetManager, String path) {
        return AssetReader.readAsset(assetManager, path);
    }

    public static String getCategoryKey(int index) {
        String[] keys = CATEGORY_KEYS;
        // Out-of-range indexes give an empty key instead of throwing; -1 or 28 return "", which
        // matches no array and no filter.
        return (index < 0 || index >= keys.length) ? "" : keys[index];
    }

    private static String fallbackText(Context context, int categoryIndex, String text) {
        if (TextUtils.isEmpty(text)) {
            // Only categories 7 and 8 have a resource fallback; other categories get the empty
            // text back unchanged.
            if (categoryIndex == 7) {
                text = context.getString(2131886589);
            } else if (categoryIndex == 8) {
                text = context.getString(2131886668);
            }
        }
        return text;
    }

    public static String loadLocalizedText(Context context, int filterIndex, int categoryIndex) {
        String result;
        String defaultText = "";
        String languageCode = LocaleUtils.getLanguageCode(context);
        try {
            JSONObject config = cachedConfig;
            // Re-reads the asset when the language changed since the last call or nothing is
            // cached; otherwise the cached object is reused.
            if (!languageCode.equals(cachedLanguage) || cachedConfig == null) {
                String assetPath = TextDecoder.decode("Fngv", "testflag") + languageCode;
                config = new JSONObject(readAsset(context.getAssets(), assetPath));
                cachedLanguage = languageCode;
                cachedConfig = config;
            }
            String categoryKey = getCategoryKey(categoryIndex);
            if (!languageCode.equals(PRIMARY_LANGUAGE)) {
                if (categoryKey.equals(REMAPPED_KEY)) {
                    categoryKey = REMAPPED_KEY_TARGET;
                } else if (categoryKey.equals(REMAPPED_KEY_2)) {
                    categoryKey = REMAPPED_KEY_2_TARGET;
                }
            }
            JSONArray items = config.optJSONArray(categoryKey);
            // A missing or empty array logs the key and config and falls back without marking the
            // category used.
            if (items == null || items.length() == 0) {
                String tag = TextDecoder.decode("J2kEVBdzdA==", "testflag");
                StringBuilder message = new StringBuilder();
                message.append(TextDecoder.decode("HW9UYQByCHlOdw50DiAEZR4g", "testflag"));
                message.append(categoryKey);
                message.append(TextDecoder.decode("XyAQYQZhUyA=", "testflag")).append(config);
                Log.d(tag, message.toString());
                return fallbackText(context, categoryIndex, defaultText);
            }
            // An out-of-range filter index gives an empty key, which turns filter matching off
            // below.
            String filterKey = getCategoryKey(filterIndex);
            int length = items.length();
            int nextIndex = RandomSource.getInstance().nextIndex(length);
            int step = RandomSource.getInstance().nextBoolean() ? 1 : -1;
            // Category 0 always starts at the first entry, though it still steps in a random
            // direction if that entry is skipped.
            if (categoryIndex == 0) {
                nextIndex = 0;
            }
            int remaining;
            Object nextValue;
            if (!ObfuscatedStrings.enabled || !ExperimentConfig.getInstance().enabled) {
                result = defaultText;
                int left = length;
                // Walks the array at most once, from a random start in a random direction
                while (true) {
                    // remaining is taken before the exit check so the log can show entries
                    // examined: with 3 entries a hit on the first logs 3 - 2 = 1, while skipping
                    // all three leaves remaining at -1 and logs 4.
                    remaining = left - 1;
                    if (left <= 0) {
                        break;
                    }
                    left = remaining;
                    // Brings the index back into range after a random start or a step of ±1; with
                    // length 5, -1 becomes 4 and 5 becomes 0.
                    if (nextIndex < 0) {
                        nextIndex += length;
                    } else if (nextIndex >= length) {
                        nextIndex -= length;
                    }
                    String entry = items.getString(nextIndex);
                    // An empty entry becomes null and, like any non-object value, is returned as
                    // the raw string, so it ends the walk with empty text.
                    nextValue = !TextUtils.isEmpty(entry) ? new JSONTokener(entry).nextValue() : null;
                    if (nextValue instanceof JSONObject) {
                        JSONObject item = (JSONObject) nextValue;
                        if (!TextUtils.isEmpty(filterKey) && item.optString(TextDecoder.decode("EmYAZXI=", "testflag"), "").equals(filterKey)) {
                            result = item.getString(TextDecoder.decode("B2kEcw==", "testflag"));
                            break;
                        } else if (item.optBoolean(TextDecoder.decode("FWkGc3Q=", "testflag"), false)) {
                            if (usedCategories.contains(Integer.valueOf(categoryIndex))) {
                                nextIndex += step;
                            } else {
                                result = item.getString(TextDecoder.decode("B2kEcw==", "testflag"));
                                break;
                            }
                        } else if (item.optBoolean(TextDecoder.decode("HW8rZhtyGnQ=", "testflag"), false)) {
                            if (usedCategories.contains(Integer.valueOf(categoryIndex))) {
                                result = item.getString(TextDecoder.decode("B2kEcw==", "testflag"));
                                break;
                            }
                            nextIndex += step;
                        } else if (!item.optBoolean(TextDecoder.decode("HHIrZhtyGnQ=", "testflag"), false)) {
                            nextIndex += step;
                        } else if (usedCategories.contains(Integer.valueOf(categoryIndex))) {
                            nextIndex += step;
                        } else {
                            result = item.getString(TextDecoder.decode("B2kEcw==", "testflag"));
                            break;
                        }
                    } else {
                        result = entry;
                        break;
                    }
                }
            } else {
                // Sequential mode ignores filters and flags: it reads the entry at the stored
                // cursor, then advances it; remaining = length makes the logged count 0.
                Integer num = sequentialPositions.get(Integer.valueOf(categoryIndex));
                if (num == null) {
                    num = Integer.valueOf(0);
                }
                int intValue = num.intValue();
                num = Integer.valueOf(num.intValue() + 1);
                if (num.intValue() >= length) {
                    num = Integer.valueOf(0);
                }
                sequentialPositions.put(Integer.valueOf(categoryIndex), num);
                String entry = items.getString(intValue);
                nextValue = new JSONTokener(entry).nextValue();
                result = !(nextValue instanceof JSONObject) ? entry : ((JSONObject) nextValue).getString(TextDecoder.decode("B2kEcw==", "testflag"));
                remaining = length;
            }
            // Marking the category served changes which flagged entries qualify on later
            // random-mode calls.
            usedCategories.add(Integer.valueOf(categoryIndex));
            Log.d(TextDecoder.decode("J2kEVBdzdA==", "testflag"), TextDecoder.decode("H2EHdCA=", "testflag") + filterIndex + TextDecoder.decode("UyxUbh13IA==", "testflag") + categoryIndex + TextDecoder.decode("XyAGZQZyECA=", "testflag") + (length - remaining) + TextDecoder.decode("UyxUZx10IA==", "testflag") + result);
            return fallbackText(context, categoryIndex, result);
        } catch (JSONException e) {
            Log.d(TextDecoder.decode("J2kEVBdzdA==", "testflag"), TextDecoder.decode("OVM7Tjd4CmUedA5vbg==", "testflag"));
            e.printStackTrace();
            return fallbackText(context, categoryIndex, defaultText);
        }
    }
}

/*
 * Supplies spoken or displayed workout tips by index, read from a per-language JSON asset under
 * ex/. getTip parses the asset once per language and caches it, maps the index to a key through
 * tipKeys, and picks one entry from that key's array. With ExperimentConfig enabled, entries are
 * taken in order. Otherwise entries are taken by a randomized walk that checks each item's after,
 * first, no_first and or_first rules. The static counters and the shown-types set live for the
 * whole process until clearShownTips resets the shown-types set. Pause and resume fall back to
 * string resources when no tip is found.
 */
package app.workout2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import app.util.LocaleUtils;


import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import prefs.ExperimentConfig;
import randomness.RandomSource;

public class TipProvider {

  private static String tipsLanguage = null;
  private static JSONObject tipsJson = null;

  /**
   * Next array position per tip index in sequential mode, wrapped to 0 after the last entry.
   */
  private static Map<Integer, Integer> tipCounters = new HashMap<Integer, Integer>();
  /**
   * Tip indexes already served; read by the first, no_first and or_first rules and filled after
   * every successful array lookup.
   */
  private static Set<Integer> shownTipTypes = new HashSet<Integer>();

  public static final String[] tipKeys = new String[] {
      "warm_up",    // 0
      "walk_slow",  // 1
      "walk_fast",  // 2
      "cool_down",  // 3
      "half_way",   // 4
      "almost_done",  // 5
      "finish", // 6
      "train_pause",  // 7
      "train_resume", // 8
      "lost_gps",   // 9
      "found_gps",  // 10
      "duration",   // 11
      "calorie",    // 12
      "distance",   // 13
      "pace",        // 14
      "next",        // 15
      "next_time",    // 16
      "ready",  // 17
      "walk_slow_tips",    // 18
      "walk_fast_tips",    // 19
      "cool_down_tips",  // 20
      "walk_middle",  // 21
      "meditation_start",
      "meditation_step_1",
      "meditation_step_2",
      "finish_first",
      "meditation_start_first",
      "next_time_seconds"
  };

  public static String readAsset(AssetManager assets, String fileName) {
    return AssetReader.readText(assets, fileName);
  }

  /**
   * An out-of-range index yields an empty key, which then finds no array and falls back to
   * withDefaultTip.
   */
  public static String getTipKey(int tipIndex) {
    return (tipIndex >= 0 && tipIndex < tipKeys.length) ? tipKeys[tipIndex] : "";
  }

  /**
   * Only indexes 7 and 8 have fallback strings; every other index with an empty tip stays empty.
   */
  private static String withDefaultTip(Context c, int index, String tip) {
    if (TextUtils.isEmpty(tip)) {
      int defaultResId = 0;
      switch (index) {
        case 7:
          defaultResId = R.string.pause_workout;
          break;
        case 8:
          defaultResId = R.string.resume_workout;
          break;
      }
      if (defaultResId != 0) {
        tip = c.getString(defaultResId);
      }
    }
    return tip;
  }

  public static String getTip(Context context, int lastIndex, int nextIndex) {
    String tip = "";
    String language = LocaleUtils.getLanguageCode(context);
    try {
      JSONObject tipJson = tipsJson;
      // Re-reads and re-parses the asset when the language changes. The cache fields are set only
      // after parsing succeeds, so a JSONException leaves the previous language's data in place.
      if (!language.equals(tipsLanguage) || tipsJson == null) {
        String allTips = readAsset(context.getAssets(), "ex/" + language);
        tipJson = new JSONObject(allTips);
        tipsLanguage = language;
        tipsJson = tipJson;
      }
      String tipKey = getTipKey(nextIndex);

      // Non-English tip files use the next_time_1 keys.
      if (!language.equals("en")) {
        if (tipKey.equals("next_time")) {
          tipKey = "next_time_1";
        }

        if (tipKey.equals("next_time_seconds")) {
          tipKey = "next_time_1_seconds";
        }
      }

      JSONArray tipArray = tipJson.optJSONArray(tipKey);
      // A missing key or an empty array returns early, so shownTipTypes is not updated for this
      // index.
      if (tipArray == null || tipArray.length() == 0) {
        Log.d("TipTest", "no array with key " + tipKey + ", data: " + tipJson);
        return withDefaultTip(context, nextIndex, "");
      } else {
        String finishedTipKey = getTipKey(lastIndex);
        int tipArrayLength = tipArray.length();
        int randomIndex = RandomSource.getInstance().nextIndex(tipArrayLength);
        int itemStep = RandomSource.getInstance().nextBoolean() ? 1 : -1;
        // Index 0 (warm_up) always starts its walk at the first entry instead of a random one.
        if (nextIndex == 0) {
          randomIndex = 0;
        }
        int remaining;
        if (ExperimentConfig.getInstance().enabled) {
          // Cycle through the tips in order.
          Integer tipCounter = tipCounters.get(nextIndex);
          if (tipCounter == null) {
            tipCounter = 0;
          }
          int current = tipCounter;

          tipCounter++;
          // Wraps the stored counter so the next call starts over. For example, with 3 entries the
          // calls return items 0, 1, 2, 0 and so on. The returned item is read from the value
          // taken before the increment.
          if (tipCounter >= tipArrayLength) {
            tipCounter = 0;
          }
          tipCounters.put(nextIndex, tipCounter);

          String itemText = tipArray.getString(current);
          Object json = new JSONTokener(itemText).nextValue();
          if (json instanceof JSONObject) {
            JSONObject item = (JSONObject) json;
            tip = item.getString("tips");
          } else {
            tip = itemText;
          }
          remaining = tipArrayLength;
        } else {
          int i;
          // Tries each entry at most once, moving by itemStep from the random start and wrapping
          // at both ends. For example, 4 entries starting at 3 with step +1 visit 3, 0, 1, 2.
          // Plain-string and empty entries are taken at once, and an empty entry gives an empty
          // tip. If no JSON entry qualifies, tip stays empty and the default fallback applies.
          for (i = tipArrayLength; i > 0; i--) {
            if (randomIndex < 0) {
              randomIndex += tipArrayLength;
            } else if (randomIndex >= tipArrayLength) {
              randomIndex -= tipArrayLength;
            }
            String ntip = tipArray.getString(randomIndex);
            Object json = TextUtils.isEmpty(ntip) ? null : new JSONTokener(ntip).nextValue();
            if (json instanceof JSONObject) {
              JSONObject item = (JSONObject) json;
              String o = item.optString("after", "");
              // A JSON entry qualifies when its after field equals the previous tip's key. It also
              // qualifies through one flag, checked in priority order: first needs this index not
              // shown yet, no_first needs it already shown, and or_first needs it not shown. An
              // entry with none of these flags and no matching after is skipped.
              if ((!TextUtils.isEmpty(finishedTipKey) && o.equals(finishedTipKey))
                  || (item.optBoolean("first", false) ? !shownTipTypes.contains(nextIndex)
                  : item.optBoolean("no_first", false) ? shownTipTypes.contains(nextIndex)
                      : item.optBoolean("or_first", false)
                          && !shownTipTypes.contains(nextIndex))) {
                tip = item.getString("tips");
                break;
              }
            } else {
              tip = ntip;
              break;
            }
            randomIndex += itemStep;
          }
          // Used only for the log line. A hit on the first try gives retry 1, and an exhausted
          // loop leaves i at 0, logged as length plus one.
          remaining = i - 1;
        }
        // Recorded even when no entry qualified, so first entries for this index are no longer
        // eligible on later calls.
        shownTipTypes.add(nextIndex);
         Log.d("TipTest", "last " + lastIndex + " , now " + nextIndex + ", retry " + (tipArrayLength - remaining) + " , got "+ tip);
      }
    } catch (JSONException e) {
      Log.d("TipTest", "JSONException");
      e.printStackTrace();
    }
    return withDefaultTip(context, nextIndex, tip);
  }

  /**
   * Resets only the shown-type tracking; the sequential counters in tipCounters keep their
   * positions.
   */
  public static void clearShownTips() {
    shownTipTypes.clear();
  }
}

/*
 * Turns a JSON response into a ConfigResult holding four intent maps plus a protect URL.
 * parseConfig reads code and message, then fillConfig takes extras maps from static_url and hands
 * each section, with its same-named map, to parseIntents. parseIntents builds one Intent per
 * numeric key. Parse errors are logged and give empty or partial results rather than exceptions,
 * and the date helpers compare timestamps by calendar day.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
  public static String formatDate(long timeStampMs) {
    // SimpleDateFormat uses the default locale and time zone, so day boundaries follow the
    // device's zone. A fresh instance is built on each call.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(new Date(timeStampMs));
  }

  public static String getProtectValue(JSONObject protectJsonObject) {
    if (protectJsonObject != null) {
      try {
        // optString returns an empty string, not null, for an absent key, so null normally comes
        // back only when no object is given.
        return protectJsonObject.optString("protect");
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  // Builds one intent per entry; keys are numeric ids, entries with other keys are skipped
  public static Map<Integer, Intent> parseIntents(Context context, JSONObject jsonObject, Map<String, String> extras) {
    Map<Integer, Intent> intents = new HashMap<>();
    if (jsonObject == null) {
      return intents;
    }
    Iterator<String> iterator = jsonObject.keys();
    Intent intent;
    JSONArray tags;
    JSONObject object;
    int event;
    String key;
    while (iterator.hasNext()) {
      key = iterator.next();
      // Reset for each key, so a failure in getJSONObject leaves null and the entry is skipped.
      intent = null;
      try {
        object = jsonObject.getJSONObject(key);
        if (object.has("action")) {
          String action = object.optString("action");
          intent = new Intent(action);
          if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
          }
        } else {
          intent = new Intent();
        }
        if (object.has("pack") && object.has("class")) {
          intent.setClassName(object.getString("pack"), object.getString("class"));
        }
        if (object.has("category")) {
          intent.addCategory(object.getString("category"));
        }
        // launch replaces the intent built above entirely, discarding action, class and category.
        // getLaunchIntentForPackage returns null when that package has no launch entry, and the
        // key is then dropped.
        if (object.has("launch")) {
          intent = context.getPackageManager().getLaunchIntentForPackage(object.getString("launch"));
        }
        // Each non-empty tag goes into the tag list, and a tag found in extras also copies its
        // value onto the intent; for example, tag u with extras {u: x} adds extra u=x.
        if (object.has("tag") && (intent != null)) {
          tags = object.getJSONArray("tag");
          ArrayList<String> tagArrayList = new ArrayList<String>();
          for (int i = 0; i < tags.length(); i++) {
            String item = (String) tags.get(i);
            if (!TextUtils.isEmpty(item)) {
              tagArrayList.add(item);
            }
            if ((extras != null) && extras.containsKey(item)) {
              intent.putExtra(item, extras.get(item));
            }
          }
          intent.putStringArrayListExtra("tag", tagArrayList);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Only numeric keys become entries: key 7 maps to 7, while a key like main, or the literal
      // -1, is skipped.
      event = -1;
      try {
        event = Integer.parseInt(key);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      if ((event != -1) && (intent != null)) {
        intents.put(event, intent);
      }
    }
    return intents;
  }

  public static app.permission.ConfigResult parseConfig(Context context, String raw) {
    app.permission.ConfigResult result = new app.permission.ConfigResult();
    try {
      JSONObject resultJSONObject = new JSONObject(raw);
      // code defaults to -1 and message to empty. An unparseable raw string leaves the result at
      // its initial values.
      result.code = resultJSONObject.optInt("code", -1);
      result.message = resultJSONObject.optString("message", "");
      fillConfig(context, result, resultJSONObject.optJSONObject("data"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static boolean isSameDay(long lastSavedTimeStamp, long now) {
    String lastDateString = formatDate(lastSavedTimeStamp);
    String nowDateString = formatDate(now);
    // Equal yyyy-MM-dd strings mean the same calendar day in the default zone, whatever the hours.
    return TextUtils.equals(lastDateString, nowDateString);
  }

  public static void fillConfig(Context context, app.permission.ConfigResult configResult, JSONObject data) {
    if (data != null) {
      JSONObject staticUrlJsonObject = data.optJSONObject("static_url");
      Map<String, String> usageExtras = parseStringMap(staticUrlJsonObject, "usage");
      Map<String, String> overlayExtras = parseStringMap(staticUrlJsonObject, "overlay");
      Map<String, String> autoExtras = parseStringMap(staticUrlJsonObject, "auto");
      Map<String, String> protectExtras = parseStringMap(staticUrlJsonObject, "protect");
      configResult.usageIntents = parseIntents(context, data.optJSONObject("usage"), usageExtras);
      configResult.overlayIntents = parseIntents(context, data.optJSONObject("overlay"), overlayExtras);
      configResult.autostartIntents = parseIntents(context, data.optJSONObject("auto"), autoExtras);
      configResult.batteryIntents = parseIntents(context, data.optJSONObject("protect"), protectExtras);
      JSONObject commonUrlJsonObject = data.optJSONObject("common_url");
      configResult.protectUrl = getProtectValue(commonUrlJsonObject);
    }
  }

  public static Map<String, String> parseStringMap(JSONObject jsonObject, String key) {
    Map<String, String> extras = new HashMap<>();
    if (jsonObject != null) {
      try {
        if (jsonObject.has(key)) {
          JSONObject object = jsonObject.getJSONObject(key);
          Iterator<String> iterator = object.keys();
          String value;
          while (iterator.hasNext()) {
            // After the nested object is fetched, the key parameter is reused as the loop
            // variable, so it no longer holds the requested name.
            key = iterator.next();
            value = object.optString(key);
            extras.put(key, value);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return extras;
  }
}

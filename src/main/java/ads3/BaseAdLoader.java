/*
 * Holds the state and frequency-cap logic shared by the ad loaders: the config list, the cursor
 * into it, and the cap flag and unit id that subclasses set in load. Each impression adds one to a
 * counter kept in shared preferences. isCapped compares that counter with a limit and resets the
 * counter and the stored time when the day has changed. currentAdInfo describes the config handed
 * out most recently, which depends on subclasses moving configIndex on after each fetch.
 */
package ads3;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import adconfig.AdLoadRequest;
import admodel.AdInfo;
import app.ads.AdUtils;
import app.lifecycle.TextDecoder;
import app.telemetry.DateUtil;

public class BaseAdLoader {

    protected AdLoadRequest adConfigs;
    /**
     * Index of the next config to hand out, so while a provider is running it is one past that
     * provider's config.
     */
    protected int configIndex = 0;
    protected boolean frequencyCapEnabled = false;
    protected String unitId = "";

    /**
     * Uses the per-unit limit when unitId is non-empty and the global one otherwise; the default
     * is 10 in both cases.
     */
    private int getFrequencyLimit(Context context) {
        if (!TextUtils.isEmpty(unitId)) {
            return AdUtils.getIntFromConfig(context, unitId, TextDecoder.decode("EmQrYx5pCmsxdA5tA3M=", "testflag"), 10);
        }
        return AdUtils.getInt(context, TextDecoder.decode("EmQrYx5pCmsxdA5tA3M=", "testflag"), 10);
    }

    /**
     * Reads the stored count and writes back count + 1; it does nothing when capping is off.
     */
    protected void recordImpression(Context context) {
        if (!frequencyCapEnabled) return;
        int count = AdUtils.getPrefs(context).getInt(TextDecoder.decode("G2ECZS1jBWkNazhhAl8baQplcw==", "testflag"), 0);
        AdUtils.getPrefs(context).edit().putInt(TextDecoder.decode("G2ECZS1jBWkNazhhAl8baQplcw==", "testflag"), count + 1).apply();
    }

    /**
     * Returns null when there are no configs, when the JSON array length differs from the config
     * count, when no config has been fetched yet, or when the entry can't be read as a string.
     * With configIndex 2 it describes entry 1.
     */
    protected AdInfo currentAdInfo() {
        if (adConfigs == null || adConfigs.size() == 0) {
            return null;
        }
        JSONArray arr = adConfigs.getJsonArray();
        if (arr == null || arr.length() != adConfigs.size()) {
            return null;
        }
        // The config that was tried last
        int index = configIndex - 1;
        if (index < 0) {
            return null;
        }
        try {
            return new AdInfo(index, adConfigs.size(), arr.getString(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With a limit of 10 and a counter of 10 on the same day, this returns true. On a new day it
     * resets the counter to 0, stores the current time and returns false, whatever the limit is.
     */
    protected boolean isCapped(Context context) {
        if (!frequencyCapEnabled) return false;
        long lastDate = AdUtils.getPrefs(context).getLong(TextDecoder.decode("H2EHdC1zHWEcdDhjCmkMazhhVV9GaTJl", "testflag"), 0);
        boolean sameDay = DateUtil.isSameDay(lastDate, System.currentTimeMillis());

        // A new day resets the counter
        if (!sameDay) {
            AdUtils.getPrefs(context).edit().putInt(TextDecoder.decode("G2ECZS1jBWkNazhhAl8baQplcw==", "testflag"), 0).apply();
            AdUtils.getPrefs(context).edit().putLong(TextDecoder.decode("H2EHdC1zHWEcdDhjCmkMazhhVV9GaTJl", "testflag"), System.currentTimeMillis()).apply();
            return false;
        }

        return AdUtils.getPrefs(context).getInt(TextDecoder.decode("G2ECZS1jBWkNazhhAl8baQplcw==", "testflag"), 0) >= getFrequencyLimit(context);
    }
}

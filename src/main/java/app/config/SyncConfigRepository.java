/*
 * Loads three SyncConfig values lazily from JSON strings stored through AdUtils, each under a
 * fixed prefix plus its own key. Each value is cached in a static field until clearCache.
 * readCachedJson supplies the raw string, and parseConfig picks the entry for the device country,
 * or a shared entry, and copies its fields onto the matching preset. When nothing is stored, the
 * preset from SyncConfigFactory is used unchanged. In debug mode, flags on DebugAddStepActivity
 * can replace the primary and secondary values. getCountryCode reads the tertiary JSON only while
 * that config has not been loaded yet.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.ads.AdUtils;
import app.lifecycle.TextDecoder;
import app.util.CountryProvider;
import app.util.FileLogger;
import app.util.StepUtils;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;

public final class SyncConfigRepository {
    private static final String LOG_TAG = TextDecoder.decode("NXUYbDNkKm8AZg5nM3QGbA==","testflag");


    /**
     * The keys are decoded once at class load. Each one serves both as the suffix of the stored
     * preference name and as the selector for the fallback preset in parseConfig.
     */
    private static final String secondaryKey = TextDecoder.decode("AHAYYQFo", "testflag");
    private static final String tertiaryKey = TextDecoder.decode("AHQVcnQ=", "testflag");
    private static final String primaryKey = TextDecoder.decode("HHARbjNk", "testflag");

    /**
     * The caches are static, so they are shared by every caller of INSTANCE. null means "not
     * loaded yet", and each getter fills its cache on first use.
     */
    private static SyncConfig primaryConfig;
    private static SyncConfig secondaryConfig;
    private static SyncConfig tertiaryConfig;

    public static final SyncConfigRepository INSTANCE = new SyncConfigRepository();

    private SyncConfigRepository() {
    }

    /**
     * Returns "" for a missing, null or empty value. That lets the getters test "".equals(json)
     * and choose the preset without parsing.
     */
    private final String readCachedJson(Context context, String key) {
        String preferenceKey = TextDecoder.decode("FXUYbDNkNmMBbgFpAV8=","testflag") + key;
        String cachedValue = AdUtils.getStringValue(context, preferenceKey, "");
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("FXUYbDNkNmMBbgFpAV8=","testflag") + key + TextDecoder.decode("Uzog","testflag") + cachedValue);
        }
        return cachedValue != null && !TextUtils.isEmpty(cachedValue) ? cachedValue : "";
    }

    /**
     * After this, each getter re-reads and re-parses the stored JSON. The debug fields on
     * DebugAddStepActivity are left untouched.
     */
    public final void clearCache() {
        primaryConfig = null;
        secondaryConfig = null;
        tertiaryConfig = null;
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("Xi1ZLV8tV2MCZQZyXCA=","testflag"));
        }
    }

    public final SyncConfig getPrimaryConfig(Context context) {
        if (primaryConfig == null) {
            String key = primaryKey;
            String json = readCachedJson(context, key);
            // No stored JSON yields the 4-hour-interval preset rather than the 30-minute one used
            // for the secondary config.
            primaryConfig = "".equals(json) ? SyncConfigFactory.createLongIntervalConfig() : parseConfig(context, json, key);
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("FGUATwJlB0EKQwhuAGkIIF0g","testflag") + primaryConfig);
            }
        }
        // While the debug flag is set, every call replaces the cache with the debug config. That
        // replacement stays cached after the flag is cleared, until clearCache runs.
        if (StepUtils.isDebugMode() && DebugAddStepActivity.debugPrimaryEnabled) {
            primaryConfig = DebugAddStepActivity.debugPrimaryConfig;
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("F2UWdRUgDmUaTxdlCEELQwhuV2lVIGUg","testflag") + primaryConfig);
            }
        }
        SyncConfig config = primaryConfig;
        // Fails with NullPointerException if a debug override supplied null.
        Objects.requireNonNull(config);
        return config;
    }

    public final SyncConfig getSecondaryConfig(Context context) {
        if (secondaryConfig == null) {
            String key = secondaryKey;
            String json = readCachedJson(context, key);
            secondaryConfig = "".equals(json) ? SyncConfigFactory.createDefaultConfig() : parseConfig(context, json, key);
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("FGUAUwJsCHMGQwhuAGkIIF0g","testflag") + secondaryConfig);
            }
        }
        if (StepUtils.isDebugMode() && DebugAddStepActivity.debugSecondaryEnabled) {
            secondaryConfig = DebugAddStepActivity.debugSecondaryConfig;
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("F2UWdRUgDmUaUxdsB3MHQwhuV2lVIGUg","testflag") + secondaryConfig);
            }
        }
        SyncConfig config = secondaryConfig;
        Objects.requireNonNull(config);
        return config;
    }

    /**
     * Follows the same lazy path as the other getters but has no debug override. Loading it makes
     * getCountryCode return "" from then on.
     */
    public final SyncConfig getTertiaryConfig(Context context) {
        if (tertiaryConfig == null) {
            String key = tertiaryKey;
            String json = readCachedJson(context, key);
            tertiaryConfig = "".equals(json) ? SyncConfigFactory.createEnabledConfig() : parseConfig(context, json, key);
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(LOG_TAG, TextDecoder.decode("FGUAUwZhG3QtbwlmD2dPOiA=","testflag") + tertiaryConfig);
            }
        }
        SyncConfig config = tertiaryConfig;
        Objects.requireNonNull(config);
        return config;
    }



    /**
     * Starts from a fresh preset chosen by key, and any key that matches none of the three gets
     * the enabled preset. Because the preset is what gets returned, unparseable input yields
     * exactly the preset.
     */
    private final SyncConfig parseConfig(Context context, String rawConfig, String key) {
        String normalizedCountry = CountryProvider.getCountry(context);
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(LOG_TAG, TextDecoder.decode("EG8BbgZyECBUIA==","testflag") + normalizedCountry);
        }

        SyncConfig fallbackConfig = key.equals(primaryKey)
                ? SyncConfigFactory.createLongIntervalConfig()
                : (key.equals(secondaryKey)
                ? SyncConfigFactory.createDefaultConfig()
                : (key.equals(tertiaryKey)
                ? SyncConfigFactory.createEnabledConfig()
                : SyncConfigFactory.createEnabledConfig()));

        try {
            // getJSONObject throws when neither the country entry nor the shared entry exists, or
            // when the entry is not an object. That happens before any setter runs, so the catch
            // returns the preset untouched.
            JSONObject jsonObject = new JSONObject(rawConfig);
            // per-country entry, otherwise the shared fallback entry
            JSONObject countryConfig = jsonObject.has(normalizedCountry)
                    ? jsonObject.getJSONObject(normalizedCountry)
                    : jsonObject.getJSONObject(TextDecoder.decode("PFQ8RSBT","testflag"));

            // The opt getters return false or 0 for absent fields, so a present entry overrides
            // preset values even when it omits them. For example, an empty entry {} gives enabled
            // false, priority 0, both times 0 and shortDelay 0.
            boolean enabled = countryConfig.optBoolean(TextDecoder.decode("AHcddBFo","testflag"));
            fallbackConfig.setEnabled(enabled);
            int priority = countryConfig.optInt(TextDecoder.decode("EG8BbnQ=","testflag"));
            fallbackConfig.setPriority(priority);
            long syncMillis = countryConfig.optLong(TextDecoder.decode("EGEXaGU=","testflag"));
            fallbackConfig.setSyncMillis(syncMillis);
            long startMillis = countryConfig.optLong(TextDecoder.decode("Gm4AZQB2CGw=","testflag"));
            fallbackConfig.setStartMillis(startMillis);

            long shortDelay = countryConfig.optLong(TextDecoder.decode("B2kZZR11dA==","testflag"));
            fallbackConfig.setShortDelay(shortDelay);
            // longDelay is the only field checked with has(). When it is absent, it falls back to
            // four hours, the constructor default, instead of 0.
            if (countryConfig.has(TextDecoder.decode("HHARbhNkKmENaGU=","testflag"))) {
                long longDelay = countryConfig.optLong(TextDecoder.decode("HHARbhNkKmENaGU=","testflag"));
                fallbackConfig.setLongDelay(longDelay);
            } else {
                fallbackConfig.setLongDelay(TimeUnit.HOURS.toMillis(4));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fallbackConfig;
    }

    /**
     * Returns the device country lowercased only when the stored tertiary JSON has a top-level
     * entry for that country and tertiaryConfig is still null. Otherwise it returns "".
     * Locale.ENGLISH keeps the lowercase mapping independent of the device language.
     */
    public final String getCountryCode(Context context) {
        String result = "";
        if (tertiaryConfig == null) {
            String json = readCachedJson(context, tertiaryKey);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String country = CountryProvider.getCountry(context);
                    if (jsonObject.has(country)) {
                        Locale locale = Locale.ENGLISH;
                        String lower = country.toLowerCase(locale);
                        result = lower;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().debug(LOG_TAG, TextDecoder.decode("FGUAUwZhG3QlZR5TE2YJaR8gCyA=","testflag") + result);
        }
        return result;
    }


}

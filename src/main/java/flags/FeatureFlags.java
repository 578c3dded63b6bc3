/*
 * Reads feature switches, numbers and strings from stored configuration and caches what it
 * resolves, so the rest of the app can ask one static place whether a behaviour is on. Most string
 * and boolean reads start from MyFileProvider's device-protected context, then, when that differs
 * from the given context, read the given context as well, return that value and copy the whole
 * snapshot across when the two disagree. Resolved booleans and ints are cached in the static
 * arrays of BoolSettingsView and NumberSettingsView, indexed by enum ordinal, and are read from
 * storage only while a slot is null. initialize clears those caches and runs the startup work
 * until setOverrideId gives sessionId a value. Several getters give debug-mode overrides, taken
 * from DebugAddStepActivity fields or StepUtils preferences, priority over the stored value.
 */
package flags;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.util.AppBlocklistChecker;
import app.util.BoolSettingsView;
import app.util.CountryProvider;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.GdprHelper;
import app.util.LocaleUtils;
import app.util.NumberSettingsView;
import app.util.StepUtils;
import common.ValueCache;
import config.FlagKey;
import app.strings.IntSettingKey;
import app.strings.ObfuscatedStrings;
import app.workout2.FeatureChecks;
import app.workout2.ThemeUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import logging.Logger;
import app.web.NotificationHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;
import app.ads.AdUtils;
import app.premium.PremiumChecker;
import com.google.android.gms.common.GoogleApiAvailability;
import startup.StartupTasks;
import steps.StepDataManager;
import app.lifecycle.TextDecoder;

/**
 * Holds only static state and static methods, so every caller shares the same caches and
 * forcedKeys set.
 */
public class FeatureFlags {

    private static final String logTag = TextDecoder.decode("PnknZQB2DHIqYRNh", "testflag");
    public static final String prefKey = TextDecoder.decode("MG8BbgZlG1MLchFpBWU=", "testflag");
    /**
     * Fallback JSON array text for isInAllowList, used when the stored list is empty or fails to
     * tokenize.
     */
    public static final String defaultJsonArray = TextDecoder.decode("KCIeYVAsS3MYIksiAHJNLEVkVCIeIi9sVixHbh8iWCIHclYsUGgcIl0=", "testflag");

    /**
     * initialize does its work only while this is null, and only setOverrideId assigns it, so
     * until then every initialize call repeats the reset.
     */
    private static String sessionId;
    /**
     * -1 is the unset marker that resetCachedState restores.
     */
    private static int cachedState = -1;
    // Keys whose enabled state is also persisted locally once it was seen as "1"
    private static Set<String> forcedKeys = new HashSet<>();

    /**
     * Returns the value from the given context when it can be read, and writes it into protected
     * storage first if the two copies differ. If that read throws IllegalStateException, the
     * protected value is returned silently. Any other exception, including a null realResult
     * failing at equals, is logged and the protected value is returned.
     */
    public static String getPersistedString(Context context) {
        Context storageContext = MyFileProvider.getDeviceProtectedContext(context);
        String result = AdUtils.getSavedString(storageContext);

        if (storageContext != context) {
            try {
                String realResult = AdUtils.getSavedString(context);
                if (!realResult.equals(result)) {
                    AdUtils.setSavedString(storageContext, realResult);
                }
                result = realResult;
            } catch (IllegalStateException e) {
            } catch (Exception e) {
                EventLogger.logException(context, TextDecoder.decode("FGUAUxdsD2EKQwhkA1MOZmU=", "testflag"), e, false);
            }
        }
        return result;
    }

    /**
     * The key is added to forcedKeys before the read, so resolveFlag uses its local-persistence
     * path. If the flag's slot is already cached, the cached value comes back unchanged.
     */
    public static boolean enableForcedL(Context context) {
        FlagKey l = FlagKey.FORCED_L;
        forcedKeys.add(l.getKey());
        return isFlagEnabled(context, l);
    }

    public static boolean enableForcedX(Context context) {
        FlagKey x = FlagKey.FORCED_X;
        forcedKeys.add(x.getKey());
        return isFlagEnabled(context, x);
    }

    public static String getString(Context context, String name) {
        return getStringWithDefault(context, name, null);
    }

    /**
     * On a mismatch it copies the whole preference snapshot, not just this key, and a null on one
     * side with a value on the other also counts as a mismatch. When both reads are null, nothing
     * is copied.
     */
    public static String getStringWithDefault(Context context, String name, String defaultVal) {
        Context storageContext = MyFileProvider.getDeviceProtectedContext(context);
        String result = AdUtils.getConfigString(storageContext, name, defaultVal);

        if (storageContext == context) {
            Log.d(logTag, TextDecoder.decode("EG8ZbR1uNmMBbgFpASBfIAxlSDo=", "testflag") + name + TextDecoder.decode("XyACYR51DDo=", "testflag") + result);
            return result;
        }
        try {
            // The given context's value wins whenever it is readable, so protected storage only
            // follows it and never overrides it.
            String realResult = AdUtils.getConfigString(context, name, defaultVal);
            if ((realResult != null && !realResult.equals(result)) || (realResult == null && result != null)) {
                copyPreferences(context, storageContext);
            }
            result = realResult;
            Log.d(logTag, TextDecoder.decode("EG8ZbR1uNmMBbgFpASBeIAxlSDo=", "testflag") + name + TextDecoder.decode("XyACYR51DDo=", "testflag") + result);
        } catch (IllegalStateException e) {
            // The protected value read above is kept as the result.
            Log.d(logTag, TextDecoder.decode("EG8ZbR1uNmMBbgFpASBdIAxlSDo=", "testflag") + name + TextDecoder.decode("XyACYR51DDo=", "testflag") + result);
        } catch (Exception e) {
            EventLogger.logException(context, TextDecoder.decode("FGUAUwZyAG4JUwZmZQ==", "testflag"), e, false);
        }
        return result;
    }

    /**
     * Reads only the device-protected copy, with no reconciliation. resolveFlag, resolveInt,
     * getCachedFlag, isInAllowList and getLocalizedLabel all read through here.
     */
    public static String getRawString(Context context, String name, String defaultVal) {
        return AdUtils.getString(MyFileProvider.getDeviceProtectedContext(context), name, defaultVal);
    }

    private static void copyPreferences(Context context, Context protectedContext) {
        // Source comes first and target second, so the given context's data overwrites the
        // protected copy.
        AdUtils.setSnapshot(protectedContext, AdUtils.getSnapshot(context));
    }

    /**
     * Fills the FLAG_K slot on the first call or when forceRefresh is true, reading the given
     * context directly rather than protected storage. The stored value counts as on only when it
     * equals the same literal treated as on below. Debug region modes 1 and 2 then force true or
     * false unless alwaysEnabled holds, without touching the cache.
     */
    public static boolean loadFlag(Context context, boolean forceRefresh) {
        FlagKey key = FlagKey.FLAG_K;
        int idx = key.ordinal();

        if (BoolSettingsView.checkedStates[idx] == null || forceRefresh) {
            String country = CountryProvider.getCountry(context);
            String defaultVal;
            // The default depends on the country: when the country matches this code, the default
            // is the off literal, otherwise the on literal. A missing stored value therefore gives
            // false for that country and true elsewhere.
            if (TextDecoder.decode("JlM=", "testflag").equals(country))
                defaultVal = TextDecoder.decode("MA==", "testflag");
            else
                defaultVal = TextDecoder.decode("MQ==", "testflag");
            String val = AdUtils.getString(context, key.getKey(), defaultVal);
            FileLogger.getInstance().error(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"),
                    TextDecoder.decode("FG8bZx5ljLr65_Oog4bq6MiE15it6OCck6ju5c-AkYXAOiA=", "testflag") + val + TextDecoder.decode("UyBU5u6sjJze6dyYjq7L5ee8ET0g", "testflag")
                            + country + TextDecoder.decode("U3wg", "testflag") + defaultVal);
            BoolSettingsView.checkedStates[idx] = TextDecoder.decode("MQ==", "testflag").equals(val);
        }
        if (!app.config3.FeatureFlags.alwaysEnabled() && DebugAddStepActivity.debugRegionMode == 1) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"),
                    TextDecoder.decode("FG8bZx5ljLr65_Oog4bq6MiE15itZDpiAWeAvIA=", "testflag"));
            return true;
        } else if (!app.config3.FeatureFlags.alwaysEnabled() && DebugAddStepActivity.debugRegionMode == 2) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUCaRd3JGEAYQBlcg==", "testflag"),
                    TextDecoder.decode("FG8bZx5ljLr65_Oog4bq6MiE15itZDpiAWeAhbM=", "testflag"));
            return false;
        } else {
            // Boolean.TRUE.equals keeps a null slot from unboxing into an exception.
            return Boolean.TRUE.equals(BoolSettingsView.checkedStates[idx]);
        }
    }

    /**
     * Returns true only when one entry of the stored JSON list, trimmed, equals the current
     * language code exactly, case included. For example, a list of " en " and "de" with language
     * "de" skips "en", matches "de" and returns true.
     */
    private static boolean isInAllowList(Context context) {
        String lang = LocaleUtils.getLanguageCode(context);
        String config = getRawString(context, TextDecoder.decode("GGUNXx5hB2cxbghfD2Fw", "testflag"), defaultJsonArray);
        Logger.log(TextDecoder.decode("PW89YQJMAHN0", "testflag"), TextDecoder.decode("H2EaZzFvDWUg", "testflag") + lang + TextDecoder.decode("U2wdcwYgBm5OcgJtCXQKIA==", "testflag") + config);
        // An empty or null stored value is swapped for the built-in list before parsing.
        config = TextUtils.isEmpty(config) ? defaultJsonArray : config;
        JSONTokener jsonTokener = new JSONTokener(config);
        JSONArray array = null;
        try {
            Object obj = jsonTokener.nextValue();
            if (obj instanceof JSONArray)
                array = (JSONArray) obj;
        } catch (JSONException e) {
            // If the text cannot even be tokenized, the built-in list is parsed in the second
            // block instead.
            config = defaultJsonArray;
        }

        try {
            if (array == null) {
                // This is reached when the top-level value was not an array. Parsing the same text
                // again as an array then throws and ends in false, so no entry is checked.
                array = new JSONArray(config);
            }
            for (int i = 0; i < array.length(); i++) {
                String code = array.getString(i).trim();
                Logger.log(TextDecoder.decode("PW89YQJMAHN0", "testflag"), TextDecoder.decode("FG8AIB5hB2cg", "testflag") + code);
                if (lang.equals(code))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A debug preference set to 1 turns the mode on before anything else is checked. Otherwise a
     * positive isRemoteDisabled result blocks it before the flag is read.
     */
    public static boolean isLegacyModeEnabled(Context context) {
        if (StepUtils.isDebugMode()) {
            int cached = StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXxZlC3UJRQNpElMbZRdTRmlGY2g=", "testflag"), null, 0);
            if (cached == 1)
                return true;
        }
        if (isRemoteDisabled(context))
            return false;

        return isFlagEnabled(context, FlagKey.LEGACY_MODE);
    }

    /**
     * The flag is read first so its cache slot is filled. In debug mode the DebugAddStepActivity
     * override is returned in its place.
     */
    public static boolean isDebugStepEnabled(Context context) {
        boolean enabled = isFlagEnabled(context, FlagKey.DEBUG_STEP);
        if (StepUtils.isDebugMode()) {
            FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lo3z58ingKb46ca1g7zv5eKz2b-u5_eLkYDZPQ==", "testflag") + AdUtils.getString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfC2EGbjhzRmlGY2g=", "testflag"), ""));
            if (StepUtils.isDebugMode()) {
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lo3z58ingKb46ca1g7zv5eKzVWVQdTjl9Lw9", "testflag") + DebugAddStepActivity.debugStepOverride);
                return DebugAddStepActivity.debugStepOverride;
            } else {
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lo3z58ingKb46ca1g7zv5eKz15yy5-SIkYDZPQ==", "testflag") + enabled);
            }
        }
        return enabled;
    }

    /**
     * Same pattern as isDebugStepEnabled, with the alternate-debug override field.
     */
    public static boolean isAlternateDebugEnabled(Context context) {
        boolean enabled = isFlagEnabled(context, FlagKey.ALTERNATE_DEBUG);
        if (StepUtils.isDebugMode()) {
            FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lo3z58inga7Q59quj6Ha5duA1IWB6OCck6ju5fO8PQ==", "testflag") + AdUtils.getString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFWUbdA5uVl9BdzZ0F2g=", "testflag"), ""));
            if (StepUtils.isDebugMode()) {
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lo3z58inga7Q59quj6Ha5duA1IWBZDpiAWeAgM89", "testflag") + DebugAddStepActivity.debugAlternateOverride);
                return DebugAddStepActivity.debugAlternateOverride;
            } else {
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lo3z58inga7Q59quj6Ha5duA1IWB5sOAk7vt5fO8PQ==", "testflag") + enabled);
            }
        }
        return enabled;
    }

    public static boolean isStorageReady(Context context) {
        return true;
    }

    /**
     * getNumber parses as a double and longValue truncates it, so "2500.7" gives 2500 ms. A
     * missing or unparsable value gives 10000.
     */
    public static long getTimeoutMillis(Context context) {
        return getNumber(context, TextDecoder.decode("BGEfZQdwNncPawJsCWMEXwN1Q2FGaTBu", "testflag"), 10000L).longValue();
    }

    /**
     * False only when the stored version preference is exactly 0. A missing key reads as -1, which
     * leaves the feature on.
     */
    public static boolean isSecondaryEnabled(Context context) {
        if (app.config3.FeatureFlags.alwaysEnabled()) {
            return true;
        }
        if (StepUtils.accessVersionPref(context, TextDecoder.decode("F2UWdRVXDGI-ZRVtD3McaQhufW9TZAx0DWxl", "testflag"), null, -1) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure returns false: the local-build debug block, sensor
     * hardware, the STEP_SENSOR flag, premium or an unavailable sensor, then the restriction
     * check. Premium users therefore always get false.
     */
    public static boolean canUseStepSensor(Context context) {
        // debugSensorBlocked is a Boolean, so the null test comes before unboxing.
        if (!app.config3.FeatureFlags.alwaysEnabled() && ObfuscatedStrings.localBuild && DebugAddStepActivity.debugSensorBlocked != null && DebugAddStepActivity.debugSensorBlocked) {
            return false;
        }
        if (StepUtils.isDebugMode()) {
            Log.e(TextDecoder.decode("RjAkZQBjDG4aUgJtCXYKQWQ=", "testflag"), TextDecoder.decode("G2EHUwdiGmMcaQVlAkIKZghyVDog", "testflag") + StepUtils.isSensorRestricted(context, null) + TextDecoder.decode("X2EWOiA=", "testflag") + isFlagEnabled(context, FlagKey.STEP_SENSOR));
        }
        if (!FeatureChecks.hasStepSensor(context)) {
            return false;
        }
        if (!isFlagEnabled(context, FlagKey.STEP_SENSOR)) {
            return false;
        } else {
            PremiumChecker premiumChecker = PremiumChecker.getInstance(context);
            if (premiumChecker.isPremium() || StepUtils.isSensorUnavailable(context)) {
                return false;
            }
        }
        if (StepUtils.isSensorRestricted(context, null)) {
            return false;
        }
        return true;
    }

    public static boolean isFlagCEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_C);
    }

    /**
     * The cached blocklist result is consulted only while REMOTE_DISABLE is on. A null cache
     * counts as not disabled.
     */
    public static boolean isRemoteDisabled(Context context) {
        if (isFlagEnabled(context, FlagKey.REMOTE_DISABLE)) {
            Boolean cache = AppBlocklistChecker.getInstance().getCachedResult(context, false);
            return cache != null ? cache.booleanValue() : false;
        }
        return false;
    }

    public static boolean isFlagNEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_N);
    }

    private static boolean isNotInitialized() {
        return sessionId == null;
    }

    /**
     * Order matters here: the caches are cleared before startup tasks and step data load, so those
     * reads see fresh values. The storage snapshot is then migrated, and StepUtils caches are
     * reset last.
     */
    public static void initialize(Context context) {
        if (!isNotInitialized()) {
            return;
        }
        // On local builds the flag and number caches are left untouched, so values set during a
        // debug session survive.
        if (!ObfuscatedStrings.localBuild) {
            BoolSettingsView.resetStates();
            NumberSettingsView.resetValues();
        }
        CountryProvider.clearCountry();
        ValueCache.reset();
        StartupTasks.INSTANCE.run();
        StepDataManager.getInstance(context).load(context);
        migrateStorage(context);
        StepUtils.resetAllCache();
    }

    // Copies the credential-protected values into device-protected storage when they differ
    private static void migrateStorage(Context context) {
        if (context == null) {
            return;
        }
        // isDeviceProtectedStorage needs API 24, so below that nothing is copied.
        if (Build.VERSION.SDK_INT >= 24) {
            if (context.isDeviceProtectedStorage()) {
                // When the context already is device-protected, source and target would be the
                // same storage.
                return;
            }
            Context storageContext = MyFileProvider.getDeviceProtectedContext(context);
            String stored = AdUtils.getSnapshot(storageContext);
            String current = AdUtils.getSnapshot(context);
            if (current != null && !current.equals(stored)) {
                AdUtils.setSnapshot(storageContext, current);
            }
        }
    }

    /**
     * Reads from storage only while pendingKey is null. An empty string is cached too, so it is
     * not read again until something clears pendingKey.
     */
    public static String getCachedValue(Context context) {
        if (BoolSettingsView.pendingKey == null)
            BoolSettingsView.pendingKey = AdUtils.getString(context, TextDecoder.decode("GGUNXx95NnILZw5vbg==", "testflag"), "");
        return BoolSettingsView.pendingKey;
    }

    public static boolean isFlagDEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_D);
    }

    public static boolean isDisabledAlways(Context context) {
        return false;
    }

    public static boolean isFlagFEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_F);
    }

    public static boolean isFlagEEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_E);
    }

    public static boolean isFlagHEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_H);
    }

    public static boolean isFlagIEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_I);
    }

    public static boolean isOptionalFlagEnabled(Context context) {
        return getBoolean(context, TextDecoder.decode("HW8aXxFyCHNo", "testflag"), false);
    }

    public static boolean isFlagWEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_W);
    }

    public static boolean isFlagUEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_U);
    }

    public static boolean isMetricsEnabled(Context context) {
        return getBoolean(context, TextDecoder.decode("EHIVcxpfBW9n", "testflag"), true);
    }

    /**
     * Same reconciliation as getStringWithDefault, for a boolean: a mismatch copies the whole
     * snapshot, and an IllegalStateException keeps the protected value.
     */
    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        Context storageContext = MyFileProvider.getDeviceProtectedContext(context);
        boolean result = getBooleanOrDefault(storageContext, name, defaultValue);

        if (storageContext == context) {
            return result;
        }
        try {
            boolean realResult = getBooleanOrDefault(context, name, defaultValue);
            if (realResult != result) {
                copyPreferences(context, storageContext);
            }
            result = realResult;
        } catch (IllegalStateException e) {
        } catch (Exception e) {
            EventLogger.logException(context, TextDecoder.decode("FGUAQh1vBWUPbjRhAGU=", "testflag"), e, false);
        }
        return result;
    }

    /**
     * A null or empty key returns the default without touching storage.
     */
    private static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return AdUtils.getBoolean(context, key, defaultValue);
    }

    public static void resetCachedState() {
        cachedState = -1;
    }

    public static boolean isLegacyDisabled(Context context) {
        return false;
    }

    public static boolean isFlagSEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_S);
    }

    /**
     * Parsed as a double and truncated, so "3.9" gives 3. A missing value gives 0.
     */
    public static int getCountValue(Context context) {
        return getNumber(context, TextDecoder.decode("BnMRX2M=", "testflag"), 0).intValue();
    }

    /**
     * A missing or unparsable value gives 9999.
     */
    public static int getMaxCount(Context context) {
        return getNumber(context, TextDecoder.decode("HmEMXwVhAmUxYwh1CHQ=", "testflag"), 9999).intValue();
    }

    /**
     * The stored JSON object must hold both keys, because getString throws on a missing one even
     * though only one is used. Dark mode picks the first, light mode the second. Bad JSON or a
     * missing key falls through to the fixed literal at the end.
     */
    public static String getLocalizedLabel(Context context) {
        String config = getRawString(
                context,
                TextDecoder.decode("GGUNXwN1AHQxYQNfBWEdZDhiRHRGbzFfF28Jb3I=", "testflag"),
                TextDecoder.decode("CCIQYQsiUyJNMF44U0YuIksiX2lVaCsiTiJGMEo4QUYyIn0=", "testflag")
        );
        try {
            JSONObject json = new JSONObject(config);
            String alternateLabel = json.getString(TextDecoder.decode("HWkTaHQ=", "testflag"));
            String defaultLabel = json.getString(TextDecoder.decode("F2F5", "testflag"));
            if (ThemeUtils.Companion.isDarkMode(context)) {
                return alternateLabel;
            } else {
                return defaultLabel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextDecoder.decode("UDBNOEdGQQ==", "testflag");
    }

    /**
     * A null context gives true. In debug mode, two fixed values of a string preference force true
     * or false. Otherwise the result comes from the JSON entry named by a prefix plus a stored
     * code. With code "7", the key is that prefix followed by "7", and a JSON false there returns
     * false. A missing entry, empty config, empty code or parse error leaves the result at true.
     */
    public static boolean getRemoteBoolean(Context context) {
        if (context == null) {
            return true;
        }

        String config = AdUtils.getConfigString(context, TextDecoder.decode("GGUNXwdwDnIPZAJfB2IwYwhuV2ln", "testflag"), "");
        FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lZjb5eKmjbjU5-a1gLTU5vy015aCILe_6OfNi5qF-efOrkkgTCA=", "testflag") + config);
        boolean result = true;
        if (StepUtils.isDebugMode()) {
            String flag = StepUtils.getStringSafe(context, TextDecoder.decode("F2UWdRVfHHAJcgZkA18OYg==", "testflag"));
            if (TextDecoder.decode("QQ==", "testflag").equals(flag)) {
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("F2UWdRUgjoHb5tO7gJvb5vGwIA==", "testflag"));
                return true;
            }
            if (TextDecoder.decode("Qg==", "testflag").equals(flag)) {
                FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("F2UWdRUggIfj5cOng43o592nIA==", "testflag"));
                return false;
            }
        }
        try {
            String code = StepUtils.getStringSafe(context, TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"));
            if (!TextUtils.isEmpty(config) && !TextUtils.isEmpty(code)) {
                JSONObject json = new JSONObject(config);
                String key = TextDecoder.decode("BWUGcxtvB18=", "testflag") + code;
                if (json.has(key)) {
                    result = json.getBoolean(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("lZjb5eKmjbjU5-a1gLTU5vy015aCILmc9OfeiJqF-efOrkkgTCA=", "testflag") + result);
        return result;
    }

    /**
     * Ignores both arguments and always returns 1.
     */
    public static int getDefaultInt(Context context, boolean defaultValue) {
        return 1;
    }

    public static boolean isEnabledByDefault(Context context) {
        return true;
    }
    public static boolean isDisabledByDefault(Context context) {
        return false;
    }

    public static boolean isFlagMEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_M);
    }

    /**
     * Unless alwaysEnabled holds, debug mode returns whether a version preference equals 1, and a
     * missing preference defaults to 1, giving true. Outside debug mode, or when alwaysEnabled
     * holds, the FLAG_L flag decides.
     */
    public static boolean isFlagLAllowed(Context context) {
        if (!app.config3.FeatureFlags.alwaysEnabled()) {
            FileLogger.getInstance().error(TextDecoder.decode("MmMcaRd2DG0LbhNCB24BZXI=", "testflag"), TextDecoder.decode("FGUAQRFoAGUYZQplCHQtYQluVHJhdzZ0F2hFPSA=", "testflag") + AdUtils.getString(context, FlagKey.FLAG_L.getKey(), ""));
            if (StepUtils.isDebugMode()) {
                boolean result = StepUtils.accessVersionPref(context, TextDecoder.decode("GGUNXxZlC3UJQQRoD2UZZQplX3RwYTFuEXI=", "testflag"), null, 1) == 1;
                FileLogger.getInstance().error(TextDecoder.decode("MmMcaRd2DG0LbhNCB24BZXI=", "testflag"), TextDecoder.decode("FGUAQRFoAGUYZQplCHQtYQluVHJhdzZ0F2hFIBdlFnUUPSA=", "testflag") + result);
                return result;
            } else {
                FileLogger.getInstance().error(TextDecoder.decode("MmMcaRd2DG0LbhNCB24BZXI=", "testflag"), TextDecoder.decode("FGUAQRFoAGUYZQplCHQtYQluVHJhdzZ0F2hFIAFlB3UfdEkg", "testflag") + isFlagEnabled(context, FlagKey.FLAG_L));
            }
        }
        return isFlagEnabled(context, FlagKey.FLAG_L);
    }

    /**
     * Seeds the SERVICE slot in priority order, and the first rule to set it wins. Play services
     * unavailable gives false, premium gives true, any of three usage signals gives true, and a
     * language in the allow list gives false. Only when none applies does isFlagEnabled read the
     * stored value.
     */
    public static boolean isServiceAvailable(Context context) {
        FlagKey o = FlagKey.SERVICE;
        int idx = o.ordinal();
        if (BoolSettingsView.checkedStates[idx] == null) {
            try {
                // A nonzero result means Play services are not in a usable state. The catch of
                // Throwable lets the later rules run if the check itself fails.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
                    BoolSettingsView.checkedStates[idx] = false;
                }
            } catch (Throwable ignored) {
            }
        }
        if (BoolSettingsView.checkedStates[idx] == null) {
            if (PremiumChecker.getInstance(context).isPremium()) {
                BoolSettingsView.checkedStates[idx] = true;
            }
        }
        if (BoolSettingsView.checkedStates[idx] == null && (StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwJsCG4xbxdlCGVk", "testflag"), null, 0) != 0
                || ShowOnceTracker.isShown(context, AdPlacement.DEFAULT, AdSlot.PRIMARY)
                || NotificationHelper.getPrimaryField(context, true) != 0)) {
            BoolSettingsView.checkedStates[idx] = true;
        }
        if (BoolSettingsView.checkedStates[idx] == null && isInAllowList(context)) {
            BoolSettingsView.checkedStates[idx] = false;
        }
        return isFlagEnabled(context, o);
    }

    public static boolean isAlwaysAllowedT(Context context) {
        return true;
    }

    public static boolean isAlwaysAllowedP(Context context) {
        return true;
    }

    public static boolean isAlwaysEnabledM(Context context) {
        return true;
    }

    public static boolean isAlwaysOn(Context context) {
        return true;
    }

    /**
     * Acts as a latch: once the flag resolves true, a persisted boolean is saved and later calls
     * return true without reading the flag again. ENABLE_ONCE is added to forcedKeys so
     * resolveFlag can also persist its on value.
     */
    public static boolean checkAndEnableFlag(Context context) {
        boolean alreadyOn = StepUtils.accessBooleanPref(context, TextDecoder.decode("GGUNXwF5B2MxaAZzOXIGZAJfXG9WZQ==", "testflag"), null, false);
        Log.e(logTag, TextDecoder.decode("AHkaYy1oCHMxcg5kAzog", "testflag") + alreadyOn);
        if (alreadyOn)
            return true;
        FlagKey enableOnce = FlagKey.ENABLE_ONCE;
        forcedKeys.add(enableOnce.getKey());
        boolean enabled = isFlagEnabled(context, enableOnce);
        Log.e(logTag, TextDecoder.decode("MmI_ZRdwJm49dAZ0E3NVIA==", "testflag") + enabled);
        if (enabled)
            StepUtils.saveBooleanPref(context, TextDecoder.decode("GGUNXwF5B2MxaAZzOXIGZAJfXG9WZQ==", "testflag"), true);
        return enabled;
    }

    public static boolean isEngineReady(Context context) {
        return GdprHelper.INSTANCE.isEnabled();
    }

    /**
     * Uses the cached FLAG_K value when present, without a country re-check.
     */
    public static boolean isFlagKDefault(Context context) {
        return loadFlag(context, false);
    }

    public static boolean isFlagVEnabled(Context context) {
        return isFlagEnabled(context, FlagKey.FLAG_V);
    }

    public static boolean isReady(Context context) {
        return true;
    }

    // Remote switches of the profile tab.
    public static boolean isDiscountPromoEnabled(Context context) {
        // Off unless the stored configuration turns it on.
        return getBoolean(context, "discount_promo", false);
    }

    public static boolean isGoogleFitEnabled(Context context) {
        return getBoolean(context, "google_fit", true);
    }

    public static boolean useAnimatedRemoveAd(Context context) {
        return getBoolean(context, "animated_remove_ad", false);
    }

    public static boolean shouldRefreshOnLanguageChange(Context context) {
        return getBoolean(context, "refresh_on_language_change", true);
    }

    /** Which of the two banner variants the user is in. */
    public static boolean isAltVariant(Context context) {
        return getBoolean(context, "banner_alt_variant", false);
    }

    /**
     * Generic form of the switches above: reads flag.key through getBoolean with a default of
     * false.
     */
    public static boolean isEnabled(Context context, app.strings.RemoteFlag flag) {
        return getBoolean(context, flag.key, false);
    }

    /** The privacy page may change consent: the next flag read loads the stored state again. */
    public static void onPrivacyPolicyOpened() {
        resetCachedState();
    }

    public static int getThresholdK(Context context) {
        return getIntSetting(context, IntSettingKey.THRESHOLD_K);
    }

    public static int getThresholdL(Context context) {
        return getIntSetting(context, IntSettingKey.THRESHOLD_L);
    }

    public static int getThresholdM(Context context) {
        return getIntSetting(context, IntSettingKey.THRESHOLD_M);
    }

    public static int getThresholdN(Context context) {
        return getIntSetting(context, IntSettingKey.THRESHOLD_N);
    }

    /**
     * key.getDefault(context) is evaluated on every call, even when the slot is already cached,
     * because it is passed as an argument. Storage is read only when the slot is null, and the
     * resolved int is written back into the shared array.
     */
    public static int getIntSetting(Context context, IntSettingKey key) {
        int index = key.ordinal();
        NumberSettingsView.stepValues[index] = resolveInt(context, NumberSettingsView.stepValues[index], key.getDefault(context), key.getKey());
        return NumberSettingsView.stepValues[index];
    }

    /**
     * key.isInverted(context) is evaluated on every call. The result is stored back into the slot,
     * so later calls skip storage until the slot is cleared.
     */
    public static boolean isFlagEnabled(Context context, FlagKey key) {
        int index = key.ordinal();
        BoolSettingsView.checkedStates[index] = resolveFlag(context, BoolSettingsView.checkedStates[index], key.isInverted(context), key.getKey());
        return BoolSettingsView.checkedStates[index];
    }

    /**
     * A non-null cached value is returned unchanged. Otherwise a non-inverted key is on only when
     * the stored value equals the on literal. An inverted key swaps the default and on literals
     * and negates the match. For an inverted key with no stored value, value equals its default,
     * which is not its onStr, so matches is false and the result is true.
     */
    public static boolean resolveFlag(Context context, Boolean checked, boolean inverted, String keyStr) {
        if (checked == null) {
            String defaultStr = TextDecoder.decode("MA==", "testflag");
            String onStr = TextDecoder.decode("MQ==", "testflag");
            if (inverted) {
                defaultStr = TextDecoder.decode("MQ==", "testflag");
                onStr = TextDecoder.decode("MA==", "testflag");
            }
            boolean isForced = forcedKeys.contains(keyStr);
            // For forced keys, a locally saved on literal returns true at once, even for inverted
            // keys and whatever the stored value is now.
            if (isForced) {
                String local = StepUtils.getStringSafe(context, keyStr);
                if (TextDecoder.decode("MQ==", "testflag").equals(local))
                    return true;
            }
            String value = getRawString(context, keyStr, defaultStr);
            // The on value is saved locally, so later reads of this forced key stay true even if
            // the stored configuration changes.
            if (isForced && TextDecoder.decode("MQ==", "testflag").equals(value))
                StepUtils.saveStringPref(context, keyStr, TextDecoder.decode("MQ==", "testflag"));
            boolean matches = onStr.equals(value);
            return inverted ? !matches : matches;
        }
        return checked;
    }

    /**
     * Storage is read only when value is null. A stored "12" gives 12, while "12.5" or "abc" makes
     * parseInt throw and gives the default, unlike getNumber, which accepts decimals.
     */
    public static int resolveInt(Context context, Integer value, int defaultValue, String keyStr) {
        if (value == null) {
            String str = getRawString(context, keyStr, String.valueOf(defaultValue));
            try {
                if (!TextUtils.isEmpty(str))
                    value = Integer.parseInt(str);
            } catch (Exception e) {
            }
            if (value == null)
                value = defaultValue;
        }
        return value;
    }

    /**
     * Once a non-null id is set, initialize returns at once.
     */
    public static void setOverrideId(String id) {
        sessionId = id;
    }

    /**
     * True whenever the stored string is non-empty, whatever its content. A missing key reads as
     * "" and caches false.
     */
    public static boolean getCachedFlag(Context context, FlagKey key) {
        int index = key.ordinal();
        if (BoolSettingsView.cachedValues[index] == null) {
            String str = getRawString(context, key.getKey(), "");
            BoolSettingsView.cachedValues[index] = !"".equals(str);
        }
        return BoolSettingsView.cachedValues[index];
    }

    public static long getIntervalMillis(Context context) {
        String str = AdUtils.getString(context, TextDecoder.decode("FWkGcwZfGnACYRRoOWELXw5uRWVAdj5s", "testflag"), TextDecoder.decode("QDBEMEIw", "testflag"));
        // 300000 ms is kept when the stored string is empty or fails to parse.
        long millis = 5 * 60 * 1000;
        try {
            if (!TextUtils.isEmpty(str))
                millis = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StepUtils.isDebugMode()) {
            int interval = StepUtils.accessVersionPref(context, TextDecoder.decode("F2UWdRVGAHIddCZkL24bZRV2UGw=", "testflag"), null, -1);
            // A debug value of 45 gives 45000 ms. The -1 default for a missing preference leaves
            // the stored interval in place.
            if (interval >= 0)
                millis = interval * 1000L;
            Log.e(TextDecoder.decode("IHAYYQFoKERDQwhuAGln", "testflag"), TextDecoder.decode("FGUASRx0DHIYYQtGCXIpaRVzRVNCbD5zHEEBIDxuGGkdZUkg", "testflag") + str + TextDecoder.decode("X3UHZU8g", "testflag") + millis);
        }
        return millis;
    }

    public static int getIntervalMinutes(Context context) {
        // A missing value gives 30.
        int minutes = AdUtils.getInt(context, TextDecoder.decode("GGUNXxNjAWkLdgJtA24bXwJ4QWlAZQB0HW0AXwFlGGUSc2U=", "testflag"), 30);
        if (StepUtils.isDebugMode())
            FileLogger.getInstance().error(TextDecoder.decode("MmMcaRd2DG0LbhNCB24BZXI=", "testflag"), TextDecoder.decode("FGUAQRFoAGUYZQplCHQtYQluVHJ3eC9pBmUxaR5lVD0g", "testflag") + minutes);
        return minutes;
    }

    /**
     * The default is passed as text, so a stored "1.5e3" comes back as the Double 1500.0 whatever
     * type defValue had. A null or unparsable string makes parseDouble throw, and defValue is
     * returned.
     */
    public static Number getNumber(Context context, String key, Number defValue) {
        String def = TextDecoder.decode("MA==", "testflag");
        if (defValue != null) {
            def = String.valueOf(defValue);
        }
        String val = getStringWithDefault(context, key, def);
        Number result = defValue;
        try {
            result = Double.parseDouble(val);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /** Remote switch: re-check the achievements after today's data is reset. On by default. */
    public static boolean isAchievementCheckEnabled(Context context) {
        return getBoolean(context, "key_achievement_check", true);
    }

    /** Remote switch that labels the upgrade event "normal" rather than "major". Off by default. */
    public static boolean isFlagAlive(Context context) {
        return getBoolean(context, "key_flag_alive", false);
    }

    /** Seconds until alarm 29 starts the counter again after a refused foreground start; 0 or less: none. */
    public static int getReminderSeconds(Context context) {
        // Parsed as a double and truncated, so "90.9" gives 90. A missing value gives 60.
        return getNumber(context, "key_restart_counter_seconds", 60).intValue();
    }

    /** Seconds until alarm 29 starts the counter again after the process was ended; 0 or less: none. */
    public static int getAlternateReminderSeconds(Context context) {
        // A missing or unparsable value gives 10.
        return getNumber(context, "key_restart_process_seconds", 10).intValue();
    }

    /** Remote switch that lets the second weekly reminder (18:30, request 27) be scheduled. On by default. */
    public static boolean isSecondWeeklyAlarmEnabled(Context context) {
        // On unless the stored configuration turns it off.
        return getBoolean(context, "key_second_weekly_alarm", true);
    }

    /** Remote switch: voice feedback starts switched off. Off by default. */
    public static boolean isVoiceDisabled(Context context) {
        return getBoolean(context, "key_voice_disabled", false);
    }

}

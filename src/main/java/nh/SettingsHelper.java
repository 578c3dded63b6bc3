/*
 * Gathers StepUtils preference, unit, profile, font, notification and counter-service calls under
 * the many names the callers use, with several names often resolving to one StepUtils method.
 * Nothing is cached here: each call reads or writes through StepUtils at the moment it runs. The
 * static fields are shared by the whole process and are not saved anywhere. resetTraining zeroes
 * the training fields so that the next training starts from nothing.
 */
package nh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;

import androidx.fragment.app.Fragment;

import app.steps2.DailySteps;
import app.util.StepUtils;

/**
 * The settings and service helpers of app.util.StepUtils under the names that the activities,
 * receivers and services call them by. Every member hands on to StepUtils; the training fields
 * hold the last training totals that the counter broadcast.
 */
public class SettingsHelper {
    /**
     * Plain statics that are not persisted, so they start at zero in every new process.
     */
    public static int trainingSteps;
    public static int trainingSeconds;
    public static double trainingCalorie;
    public static boolean trainingActive;
    /**
     * resetTraining leaves weekChanged and lastResetTime as they are.
     */
    public static boolean weekChanged;
    public static long lastResetTime;

    /** Clears the training totals before a new training starts. */
    public static void resetTraining(Context context) {
        trainingSteps = 0;
        trainingSeconds = 0;
        trainingCalorie = 0;
        // trainingActive is cleared along with the totals.
        trainingActive = false;
    }

    public static void setupAdLayout(Activity activity, int adLayoutId) {
        // Only StepUtils.removeViewOnSmallScreen is called; nothing here loads an ad.
        StepUtils.removeViewOnSmallScreen(activity, adLayoutId);
    }

    public static SharedPreferences getPreferences(Context context) {
        return StepUtils.getMainPrefs(context);
    }

    /**
     * accessInt, intSetting, intPreference and the four-argument getInt all reach
     * StepUtils.accessIntPref. As onFitSubscribed uses it, a null value only reads the key and a
     * non-null value stores it.
     */
    public static int accessInt(Context context, String key, Integer value, int def) {
        return StepUtils.accessIntPref(context, key, value, def);
    }

    public static int intSetting(Context context, String key, Integer value, int def) {
        return StepUtils.accessIntPref(context, key, value, def);
    }

    public static int intPreference(Context context, String key, Integer value, int def) {
        return StepUtils.accessIntPref(context, key, value, def);
    }

    public static int getInt(Context context, String key, Integer value, int def) {
        return StepUtils.accessIntPref(context, key, value, def);
    }

    /**
     * This form goes to getIntSafe and has no value to store. getInt(ctx, key, 0) picks this
     * overload, while getInt(ctx, key, null, 0) picks the one above.
     */
    public static int getInt(Context context, String key, int def) {
        return StepUtils.getIntSafe(context, key, def);
    }

    /**
     * The long counterpart goes through StepUtils.accessLongPref; getLong and putLong below are
     * separate StepUtils calls.
     */
    public static long accessLong(Context context, String key, Long value, long def) {
        return StepUtils.accessLongPref(context, key, value, def);
    }

    public static long getLong(Context context, String key, long def) {
        return StepUtils.getLongSafe(context, key, def);
    }

    public static void putLong(Context context, String key, long value) {
        StepUtils.saveLongPref(context, key, value);
    }

    /**
     * Despite its name, getFloat goes to accessFloatPref and takes the same kind of value argument
     * as accessInt.
     */
    public static float getFloat(Context context, String key, Float value, float def) {
        return StepUtils.accessFloatPref(context, key, value, def);
    }

    /**
     * Without def the call goes to getBooleanDefaultFalse; with def it goes to getBooleanSafe.
     */
    public static boolean getBoolean(Context context, String key) {
        return StepUtils.getBooleanDefaultFalse(context, key);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return StepUtils.getBooleanSafe(context, key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        StepUtils.saveBooleanPref(context, key, value);
    }

    /**
     * startActivitySafely, startActivity, openActivity and launch are all the same call,
     * StepUtils.startActivitySafe.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        StepUtils.startActivitySafe(context, intent);
    }

    public static void startActivity(Context context, Intent intent) {
        StepUtils.startActivitySafe(context, intent);
    }

    public static void openActivity(Context context, Intent intent) {
        StepUtils.startActivitySafe(context, intent);
    }

    public static void launch(Context context, Intent intent) {
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * The Activity form goes to startActivityForResultSafe. The Fragment forms go to
     * startFragmentResult and take both a context and the fragment; startActivityFromFragment is
     * identical to the four-argument startActivityForResultSafely.
     */
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        StepUtils.startActivityForResultSafe(activity, intent, requestCode);
    }

    public static void startActivityForResultSafely(Context context, Fragment fragment, Intent intent, int requestCode) {
        StepUtils.startFragmentResult(context, fragment, intent, requestCode);
    }

    public static void startActivityFromFragment(Context context, Fragment fragment, Intent intent, int requestCode) {
        StepUtils.startFragmentResult(context, fragment, intent, requestCode);
    }

    public static void openAppSettings(Context context) {
        StepUtils.openAppSettings(context);
    }

    /**
     * getUnitType, unitType, getUnitSystem and getDistanceUnit share StepUtils.getUnitType;
     * getUnit goes to getCurrentUnitType, which is a separate method.
     */
    public static int getUnitType(Context context) {
        return StepUtils.getUnitType(context);
    }

    public static int unitType(Context context) {
        return StepUtils.getUnitType(context);
    }

    public static int getUnitSystem(Context context) {
        return StepUtils.getUnitType(context);
    }

    public static int getDistanceUnit(Context context) {
        return StepUtils.getUnitType(context);
    }

    public static int getUnit(Context context) {
        return StepUtils.getCurrentUnitType(context);
    }

    /**
     * setUnitType, setUnitSystem and setDistanceUnit all go to setUnitTypeAndBroadcast and pass
     * wrapped through unchanged.
     */
    public static void setUnitType(Context context, int unitType, boolean wrapped) {
        StepUtils.setUnitTypeAndBroadcast(context, unitType, wrapped);
    }

    public static void setUnitSystem(Context context, int unitType, boolean wrapped) {
        StepUtils.setUnitTypeAndBroadcast(context, unitType, wrapped);
    }

    public static void setDistanceUnit(Context context, int unitType, boolean wrapped) {
        StepUtils.setUnitTypeAndBroadcast(context, unitType, wrapped);
    }

    public static String[] getUnitTypeOptions(Context context) {
        return StepUtils.getUnitOptions(context);
    }

    /**
     * formatLength is the height formatter, StepUtils.formatHeightText.
     */
    public static String formatLength(Context context, float length, int unit) {
        return StepUtils.formatHeightText(context, length, unit);
    }

    /**
     * clampLength needs no context; min and max reach clampUnitValue as ints.
     */
    public static float clampLength(float length, int unit, boolean convert, int min, int max) {
        return StepUtils.clampUnitValue(length, unit, convert, min, max);
    }

    public static float calcStepLength(Context context, float height) {
        return StepUtils.getStrideFromHeight(context, height);
    }

    public static float getHeight(Context context) {
        return StepUtils.getHeight(context);
    }

    public static void saveHeight(Context context, float height, int unit, boolean wrapped) {
        StepUtils.setHeightAndUnit(context, height, unit, wrapped);
    }

    /**
     * getWeight and userWeight are different StepUtils calls: userWeight goes to getWeightInKg.
     */
    public static float getWeight(Context context) {
        return StepUtils.getWeight(context);
    }

    public static float userWeight(Context context) {
        return StepUtils.getWeightInKg(context);
    }

    public static String getWeightText(Context context) {
        return StepUtils.getWeightText(context);
    }

    /**
     * saveWeight and setWeight are the same call.
     */
    public static void saveWeight(Context context, float weight, int unit, boolean wrapped) {
        StepUtils.setWeightAndUnit(context, weight, unit, wrapped);
    }

    public static void setWeight(Context context, float weight, int unit, boolean wrapped) {
        StepUtils.setWeightAndUnit(context, weight, unit, wrapped);
    }

    /**
     * Step length is stored as the stride in StepUtils: getStepLength, getStepLengthText and
     * saveStepLength all go to the stride methods.
     */
    public static float getStepLength(Context context) {
        return StepUtils.getStepStride(context);
    }

    public static String getStepLengthText(Context context) {
        return StepUtils.getStrideText(context);
    }

    /**
     * Unlike saveHeight and saveWeight, saveStepLength has no wrapped flag.
     */
    public static void saveStepLength(Context context, float length, int unit) {
        StepUtils.setStepStride(context, length, unit);
    }

    public static int getGender(Context context) {
        return StepUtils.getGender(context);
    }

    /**
     * saveGender and setGender are the same call.
     */
    public static void saveGender(Context context, int gender, boolean wrapped) {
        StepUtils.setGender(context, gender, wrapped);
    }

    public static void setGender(Context context, int gender, boolean wrapped) {
        StepUtils.setGender(context, gender, wrapped);
    }

    public static int getStepGoal(Context context) {
        return StepUtils.getGoal(context);
    }

    public static void setStepGoal(Context context, int goal) {
        StepUtils.setGoal(context, goal);
    }

    public static int getSensitivity(Context context) {
        return StepUtils.getSensitivity(context);
    }

    public static void setSensitivity(Context context, int level) {
        StepUtils.setSensitivity(context, level);
    }

    /**
     * getFirstDayOfWeek and setFirstDayOfWeek go to StepUtils' first-of-week pair.
     */
    public static int getFirstDayOfWeek(Context context) {
        return StepUtils.getFirstOfWeek(context);
    }

    public static void setFirstDayOfWeek(Context context, int day) {
        StepUtils.setFirstOfWeek(context, day);
    }

    /**
     * This goes to StepUtils.resetWeekRecordDate.
     */
    public static void resetWeekCache(Context context) {
        StepUtils.resetWeekRecordDate(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return StepUtils.isNotificationEnabled(context);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        StepUtils.setNotificationEnabled(context, enabled);
    }

    /**
     * "Onboarding done" is StepUtils' profile-set flag, read here and written by
     * setOnboardingDone.
     */
    public static boolean isOnboardingDone(Context context) {
        return StepUtils.isProfileSet(context);
    }

    public static void setOnboardingDone(Context context, boolean done) {
        StepUtils.setProfileSet(context, done);
    }

    /**
     * isAdFree, isAdRemoved and shouldHideAds all read isAdsRemoved; setProPurchased writes the
     * same flag through setRemoveAds.
     */
    public static boolean isAdFree(Context context) {
        return StepUtils.isAdsRemoved(context);
    }

    public static boolean isAdRemoved(Context context) {
        return StepUtils.isAdsRemoved(context);
    }

    public static boolean shouldHideAds(Context context) {
        return StepUtils.isAdsRemoved(context);
    }

    public static void setProPurchased(Context context, boolean purchased) {
        StepUtils.setRemoveAds(context, purchased);
    }

    /** Debug screens, after writing days: the day today's steps were loaded for (-1: none, so they load again). */
    public static void setCurrentDate(Context context, long date) {
        // This writes the static StepUtils.sLoadDate rather than a preference, so the value lasts
        // only for this process.
        StepUtils.sLoadDate = date;
    }

    public static String getAdaptiveValue(Context context) {
        return StepUtils.getAdaptiveBannerValue(context);
    }

    /**
     * isRated and hasRated both go to hasRatePoint; getRateSource reads the rating itself.
     */
    public static boolean isRated(Context context) {
        return StepUtils.hasRatePoint(context);
    }

    public static boolean hasRated(Context context) {
        return StepUtils.hasRatePoint(context);
    }

    /**
     * The String forms of applyFont and applyTypeface, along with createFontSpanned,
     * createFontTitle, styleText and getTypefaceText, all go to spanWithStyle.
     */
    public static Spanned applyFont(CharSequence text, String fontFamily) {
        return StepUtils.spanWithStyle(text, fontFamily);
    }

    /**
     * The overload is chosen at compile time: a String family picks spanWithStyle and a Typeface
     * picks typefaceSpan, as do withTypeface and toStyledText.
     */
    public static Spanned applyFont(CharSequence text, Typeface typeface) {
        return StepUtils.typefaceSpan(text, typeface);
    }

    public static Spanned applyTypeface(CharSequence text, String fontFamily) {
        return StepUtils.spanWithStyle(text, fontFamily);
    }

    public static Spanned createFontSpanned(CharSequence text, String fontFamily) {
        return StepUtils.spanWithStyle(text, fontFamily);
    }

    public static Spanned createFontTitle(CharSequence text, String fontFamily) {
        return StepUtils.spanWithStyle(text, fontFamily);
    }

    public static Spanned styleText(CharSequence text, String fontFamily) {
        return StepUtils.spanWithStyle(text, fontFamily);
    }

    public static Spanned getTypefaceText(CharSequence text, String fontFamily) {
        return StepUtils.spanWithStyle(text, fontFamily);
    }

    public static Spanned withTypeface(CharSequence text, Typeface typeface) {
        return StepUtils.typefaceSpan(text, typeface);
    }

    public static Spanned toStyledText(CharSequence text, Typeface typeface) {
        return StepUtils.typefaceSpan(text, typeface);
    }

    public static CharSequence formatSteps(Context context, int steps) {
        return StepUtils.formatStepCount(context, steps);
    }

    public static String formatTime(Context context, int hhmm) {
        return StepUtils.formatTimeOfDay(context, hhmm);
    }

    public static String formatDays(long dayMask, String[] dayNames) {
        return StepUtils.joinWeekDays(dayMask, dayNames);
    }

    public static Uri getDrawableUri(Context context, int resId) {
        return StepUtils.resourceUri(context, resId);
    }

    public static void showAchievementNotification(Context context, int type, int index) {
        StepUtils.showAchievementNotify(context, type, index);
    }

    /**
     * Only the flag value is returned; nothing is applied to an intent here.
     */
    public static int withImmutableFlag(int flags) {
        return StepUtils.getImmutableFlag(flags);
    }

    /**
     * prefsName is passed through to getDeviceProtectedContext.
     */
    public static Context getStorageContext(Context context, String prefsName) {
        return StepUtils.getDeviceProtectedContext(context, prefsName);
    }

    public static int getDefaultPowerSave(Context context) {
        return StepUtils.getDefaultSavePower(context);
    }

    /**
     * getWakeCount and dumpStepState reach StepUtils.incrementIdleTryWakeCount and
     * recordDailyKillCount, so call them only where those StepUtils methods are meant to run.
     */
    public static long getWakeCount(Context context, SharedPreferences prefs) {
        return StepUtils.incrementIdleTryWakeCount(context, prefs);
    }

    public static String dumpStepState(Context context, SharedPreferences prefs, boolean killed) {
        return StepUtils.recordDailyKillCount(context, prefs, killed);
    }

    public static void clearCache() {
        StepUtils.resetAllCache();
    }

    /**
     * The hard and soft wakelock checks and the hard and soft frequency checks each go to their
     * own StepUtils method.
     */
    public static boolean canHoldHardLock(Context context) {
        return StepUtils.isHardWakelockEnabled(context);
    }

    public static boolean canHoldSoftLock(Context context) {
        return StepUtils.isSoftWakelockEnabled(context);
    }

    public static boolean isHardAliveDue(Context context) {
        return StepUtils.isHardFreqCheckEnabled(context);
    }

    public static boolean isSoftAliveDue(Context context) {
        return StepUtils.isSoftFreqCheckEnabled(context);
    }

    /**
     * getAliveDelay and getAliveAlarmInterval share getAliveCheckInterval; getFreqCheckDelay and
     * getAliveAlarmFrequency share getFreqAliveCheckInterval.
     */
    public static int getAliveDelay(Context context) {
        return StepUtils.getAliveCheckInterval(context);
    }

    public static int getAliveAlarmInterval(Context context) {
        return StepUtils.getAliveCheckInterval(context);
    }

    public static int getFreqCheckDelay(Context context) {
        return StepUtils.getFreqAliveCheckInterval(context);
    }

    public static int getAliveAlarmFrequency(Context context) {
        return StepUtils.getFreqAliveCheckInterval(context);
    }

    public static boolean isType1Enabled(Context context) {
        return StepUtils.isNotBannedType1Device(context);
    }

    /**
     * shouldBeAlive and isStepCounting both read shouldAlive, the same flag that setAlive writes
     * and MyApp checks at process start.
     */
    public static boolean shouldBeAlive(Context context) {
        return StepUtils.shouldAlive(context);
    }

    public static boolean isStepCounting(Context context) {
        return StepUtils.shouldAlive(context);
    }

    public static void setAlive(Context context, boolean alive) {
        StepUtils.setShouldAlive(context, alive);
    }

    /**
     * restartService uses the one-argument startCount, and ensureForegroundService uses the form
     * that also takes a source.
     */
    public static void restartService(Context context) {
        StepUtils.startCount(context);
    }

    public static void ensureForegroundService(Context context, String source) {
        StepUtils.startCount(context, source);
    }

    /** Alarm 15 is the daily step reminder. */
    public static void handleStepsAlarm(Context context) {
        StepUtils.showReminderNotification(context);
    }

    /** Alarm 100 is the evening year-report check. */
    public static void handleMonitorAlarm(Context context) {
        StepUtils.showYearReportNotify(context);
    }

    public static void broadcastStepState(Context context, int steps, int seconds, double calories, double distance,
            int trainingSteps, int trainingSeconds, double trainingCalories, boolean quit, boolean dateChanged,
            boolean dbChanged, boolean skipNotify) {
        // All twelve values reach notifyStepsChanged in the same order; the training totals come
        // from the arguments, not from the static fields above.
        StepUtils.notifyStepsChanged(context, steps, seconds, calories, distance, trainingSteps, trainingSeconds,
                trainingCalories, quit, dateChanged, dbChanged, skipNotify);
    }

    /**
     * running is a Boolean and may be null.
     */
    public static void updateWidgetState(Context context, int steps, double calories, Boolean running) {
        StepUtils.updateNotification(context, steps, calories, running);
    }

    public static DailySteps loadStepsForDate(Context context, long date, StringBuilder detail) {
        return StepUtils.loadDaySteps(context, date, detail);
    }

    /** Today's steps as StepUtils has them cached, loading them first if needed; def when none. */
    public static int getBaseSteps(Context context, int def) {
        // tryInitTodaySteps runs first so that sTodaySteps is filled before it is read. A cached 0
        // also returns def; for example, def 100 with no steps yet gives 100.
        StepUtils.tryInitTodaySteps(context);
        return StepUtils.sTodaySteps > 0 ? StepUtils.sTodaySteps : def;
    }

    /** The step-detector cross-check of the hardware counter is off in this build. */
    public static boolean isStepDetectorEnabled(Context context) {
        return false;
    }

    /**
     * After the first Fit subscription the first-connection status goes from 0 to 1; the Fit
     * service logs the first successful fetch once and moves it to 2.
     */
    public static void onFitSubscribed(Context context) {
        // The value 1 is written only when the read returns 0, so a status already at 1 or 2 is
        // never set back to 1; for example, 2 stays 2.
        if (StepUtils.accessIntPref(context, "key_fit_first_con_status", null, 0) == 0) {
            StepUtils.accessIntPref(context, "key_fit_first_con_status", 1, 0);
        }
    }

    /**
     * The counting-mode row of the settings list: the chosen option is the key_save_power value
     * that getSavePower reads and the counter service gets with the other settings.
     */
    public static void setSpeed(Context context, int mode) {
        // The preference is written before broadcastConfig runs, so the broadcast goes out after
        // the new mode is in place.
        StepUtils.getMainPrefs(context).edit().putInt("key_save_power", mode).apply();
        StepUtils.broadcastConfig(context);
    }

    /** Notes what the app was last launched into (1: a workout result). */
    public static void setLaunchFlag(Context context, int flag) {
        StepUtils.saveIntPref(context, "key_launch_flag", flag);
    }

    /** Whether the user has ever started a GPS workout. */
    public static boolean hasStartedWorkout(Context context) {
        return StepUtils.getBooleanDefaultFalse(context, "key_started_workout");
    }

    public static void setStartedWorkout(Context context) {
        // This only ever sets the flag to true; nothing here clears it.
        StepUtils.getMainPrefs(context).edit().putBoolean("key_started_workout", true).apply();
    }

    /** The rating the user gave in the rate dialog (0 when none); a non-null rating is stored. */
    public static int getRateSource(Context context, Integer rating) {
        // accessRatePoint both reads and stores, so passing null only reads.
        return StepUtils.accessRatePoint(context, rating);
    }
}

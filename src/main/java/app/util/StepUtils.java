/*
 * Static helpers for a step counter app. They read and write the profile, goal, unit and flag
 * values kept in several SharedPreferences files, hold today's step totals in static fields, and
 * talk to the counter and notification services through intents and broadcasts. Each prefs getter
 * caches its SharedPreferences in a WeakReference and, from API 24, opens the file in
 * device-protected storage. Goal, record and badge checks store dates and per-source suffixed
 * keys, so each caller reports a result once per day. Deleting data runs from startDriveSync
 * through a sync callback to startDeleteData and deleteAllData, and a state in the cache prefs
 * lets checkPendingDelete finish an interrupted delete.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.AdUtils;
import app.achievements.AchievementsFragment;
import app.config.SyncConfigRepository;
import app.constants.AppConstants;
import app.constants.RemoteKeys;
import app.dialog.OpenNotificationDialog;
import app.drive.SignInManager;
import app.drive.SyncStorage;
import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.featureflag.StepRecordDao;
import app.featureflag.StepRepository;
import app.font.FontProvider;
import app.lifecycle.TextDecoder;
import app.premium.PremiumChecker;
import app.prefs.ShowOnceTracker;
import app.release.ReleaseFlags;
import app.reset.ResetCallback;
import app.reset.RestartHandler;
import app.sensitivity.SensitivityPrefs;
import app.steps2.ConfigItem;
import app.steps2.DailySteps;
import app.steps2.StepRecord;
import app.steps2.TimedRecord;
import app.steps2.TrackStore;
import app.storage.PrefsStore;
import app.storage.SettingsStore;
import app.track.Timestamped;
import app.track.Workout;
import app.ui.CenteredImageSpan;
import app.ui.PrefsWrapper;
import app.ui.TrailingDrawableSpan;
import app.unlock.StyleTypefaceSpan;
import app.unlock.UnlockTrack;
import app.workout2.Settings;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutUtils;
import insight.settings.InsightPrefs;
import app.steps.PrefsHelper;
import prefs.SharedPrefs;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.CounterService;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.NotificationService;

public class StepUtils {
    public static int sPendingCount;
    private static String sLanguageCode;
    /**
     * Number of stored step days, written by refreshAllStepCount from
     * StepRecordDao.getStepDaysCount.
     */
    public static int sAllStepCount;
    public static final float[] sGoalLevels = new float[]{100.0f, 150.0f, 300.0f, 400.0f, 500.0f, 600.0f, 700.0f, 800.0f};
    public static final float[] sMetValues = new float[]{3.5f, 7.0f, 8.0f, 9.0f, 12.0f, 16.0f, 20.0f, 22.0f};
    /**
     * Today's totals are filled by applyTodaySteps from a loaded DailySteps and zeroed by
     * resetTodayData; applyTodaySteps also sets sNowSpeed back to 0 on every load.
     */
    public static int sTodaySteps = 0;
    public static int sTodaySeconds = 0;
    public static double sTodayCalorie = 0.0d;
    public static double sNowSpeed = 0.0d;
    public static double sTodayDistance = 0.0d;
    /**
     * 1 when sTodaySteps had reached the goal at the last applyTodaySteps call, otherwise 0.
     */
    public static int sGoalReached = 0;
    /**
     * Date number of the day whose totals sit in the statics above. It is -1 at start and after
     * onSyncFinished, and 0 after resetTodayData, so checkCountRunning and tryInitTodaySteps
     * reload today on their next call.
     */
    public static long sLoadDate = -1;
    /**
     * Set to true after startCount's start request returns without an exception.
     */
    public static boolean sCounterStarted = false;
    public static boolean sIsQuit = false;
    public static boolean sLoadedFlag = false;
    public static int sMaxDaySteps = 0;
    public static int sSomeCount = 0;
    public static double sRecordCalorie = 0.0d;
    public static boolean sInitialized = false;
    public static int sCounterValue = 0;
    public static double sMaxDistance = 0.0d;
    public static int sBadgeValue = 0;
    public static double sCalorieSecond = 0.0d;
    public static int sUnitLevel = 0;
    public static int sVersionCache = 0;
    public static long sLastStartTime = 0;
    /**
     * elapsedRealtime of the last updateNotification call; notifyStepsChanged compares against it
     * to throttle notification refreshes.
     */
    public static long sLastNotifyTime = 0;
    private static final byte[] sLock = new byte[0];
    /**
     * Written by checkNewUserForAdId from Settings.isFlag60On.
     */
    public static boolean sNewUserForAdId = false;
    /**
     * elapsedRealtime of the last plain startService in startCount; 0 means none yet. Only
     * requests that carry a custom action are throttled against it.
     */
    private static long sLastServiceStart = 0;
    /**
     * Each prefs getter keeps its SharedPreferences, or for the main prefs the PrefsWrapper,
     * behind a WeakReference and reopens the file once the reference is cleared.
     */
    private static WeakReference<SharedPreferences> sConfigPrefsRef = null;
    private static WeakReference<PrefsWrapper> sPrefsWrapperRef = null;
    private static WeakReference<SharedPreferences> sConfigCacheRef = null;
    private static WeakReference<SharedPreferences> sCachePrefsRef = null;
    private static WeakReference<SharedPreferences> sYrCacheRef = null;
    private static WeakReference<SharedPreferences> sInsightRef = null;
    /**
     * -1 until getDefaultSavePower checks the hardware, then 2 or 0 for the rest of the process.
     * getSavePower also uses it as the default when reading key_save_power.
     */
    private static int sStepSensorType = -1;
    /**
     * Flag values read once from FeatureFlags on first use; null means not read yet. resetAllCache
     * sets the first six back to null, while the two min-start times keep their values.
     */
    private static Integer sAliveCheckInterval = null;
    private static Integer sFreqAliveCheckInterval = null;
    private static Integer sSoftFreqCheckEnable = null;
    private static Integer sHardFreqCheckEnable = null;
    private static Integer sSoftWakelockEnable = null;
    private static Integer sHardWakelockEnable = null;
    private static Long sMinStartCounterTime = null;
    private static Long sMinStartNotifyTime = null;
    private static int[] sPowersOfTen = new int[]{1, 10, 100, 1000, 10000};
    /**
     * Milliseconds in a day, an hour, a minute, a second and a millisecond, largest first, in the
     * order splitRemainingTime divides by them.
     */
    public static final int[] sTimeUnitMillis = new int[]{86400000, 3600000, 60000, 1000, 1};
    /**
     * Keys exported by getConfigList, in this order. A key is returned only when the config file
     * holds it or getConfigList gives it a default.
     */
    private static String[] sConfigKeys = new String[]{"key_gender", "key_stride_from_height", "key_step_stride", "key_unit_type",
            "key_height", "key_weight", "key_goal", "key_reminder_day", "key_reminder_switch", "key_reminder_time",
            "key_first_of_week", "key_notification", "key_history_best_badge", "key_goal_date", "key_con_goal_counter",
            "key_con_goal_counter_total", "key_con_not_now_counter", "key_con_not_now_goal", "key_open_times",
            "key_fix_issue_showed", "key_fix_issue_clicked", "key_intro_guide_steps", "key_web_guide_showed",
            "key_con_reminder_not_now_counter", "key_last_op_inner_ads_date", "key_quit_used", "workout_treadmill",
            "workout_volume", "workout_music_player", "workout_audio_feedback0", "workout_audio_feedback1",
            "workout_audio_feedback2", "workout_audio_feedback3", "workout_voice_time_interval",
            "workout_voice_distance_interval", "key_map_clicked", "workout_keep_track_done",
            "key_reminder_workout_switch", "key_reminder_workout_day", "key_reminder_workout_time",
            "workout_reminder_dialog_showed", "key_warm_up_clicked", "key_stretch_count", "key_sound_mute0",
            "key_voice_guide0", "key_coach_tips0", "key_sound_mute1", "key_voice_guide1", "key_coach_tips1",
            "key_sound_mute2", "key_voice_guide2", "key_coach_tips2", "key_plan_goal", "key_tip_action_day",
            "key_tip_action_wg", "key_tip_action_11", "key_tip_action_12", "key_tip_action_13", "key_tip_action_21",
            "key_tip_action_22", "key_tip_action_23", "key_tip_action_31", "key_tip_action_32", "key_tip_action_33",
            "key_tip_action_41", "key_tip_action_42", "key_tip_action_43", "key_tracker_target", "key_tracker_type",
            "key_tracker_distance", "key_tracker_calorie", "key_tracker_duration", "key_sync_has_ride_mode",
            "key_rate_point"};
    public static String[] sStretchKeys2 = new String[]{"key_stretch_count"};
    /**
     * -1 until isFirstOpenMain reads the stored flag, after which the value read is kept for the
     * life of the process.
     */
    private static int sFirstOpenFlag = -1;
    /**
     * Filled by getAdaptiveBannerValue on its first call outside builds with
     * ReleaseFlags.alwaysEnabled.
     */
    public static String sAdaptiveBannerValue = "";
    /**
     * Set by startDriveSync; recordStepsAsync checks it between days and before its prefs apply,
     * and returns as soon as it is true.
     */
    public static boolean sCancelTasks = false;

    static {
        Arrays.sort(sStretchKeys2);
    }

    /**
     * With a null value this only reads key (default defValue). Otherwise value is stored if it differs,
     * and returned.
     */
    public static String accessNonsenseString(Context context, String key, String value, String defValue) {
        // Reads and writes go to the nonsense_cache file, the same one accessVersionPref uses;
        // removeLocalPrefs clears it with the others.
        SharedPreferences cachePrefs = getCachePrefs(context);
        String current = cachePrefs.getString(key, defValue);
        if (value == null) {
            return current;
        }
        if (!value.equals(current)) {
            cachePrefs.edit().putString(key, value).apply();
        }
        return value;
    }

    /**
     * The first call reads the flag with a default of 420000 and keeps it in the static until
     * resetAllCache.
     */
    public static int getFreqAliveCheckInterval(Context context) {
        if (sFreqAliveCheckInterval == null) {
            sFreqAliveCheckInterval = FeatureFlags.getNumber(context, "key_freq_alive_check_interval", 420000).intValue();
        }
        return sFreqAliveCheckInterval;
    }

    /**
     * Returns unit type 0 or 1. With flag 77 on, an unset unit (-1) follows the device country
     * through getLocaleUnitType; with it off, an unset unit reads as 0. In both cases any stored
     * value other than 1 counts as 0.
     */
    public static int getUnitType(Context context) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        if (Settings.isFlag77On(context)) {
            int i = mainPrefs.getInt("key_unit_type", -1);
            if (-1 == i) {
                return getLocaleUnitType(context);
            }
            if (1 == i) {
                return 1;
            }
            return 0;
        }
        if (1 == mainPrefs.getInt("key_unit_type", 0)) {
            return 1;
        }
        return 0;
    }

    /**
     * f is stored as given next to unit i; z picks getMainPrefs, otherwise getConfigPrefs, and
     * both open the config file. On a unit change, changeUnitAndRecord converts the stored weight
     * to i and writes the unit; when only the height changes, changeUnit re-clamps the stored
     * weight within the same unit. Neither call touches the height put here.
     */
    public static void setHeightAndUnit(Context context, float f, int i, boolean z) {
        boolean bitSet;
        SharedPreferences configPrefs = z ? getMainPrefs(context) : getConfigPrefs(context);
        SharedPreferences.Editor editorEdit = configPrefs.edit();
        if (f != configPrefs.getFloat("key_height", -1.0f)) {
            editorEdit.putFloat("key_height", f);
            bitSet = true;
        } else {
            bitSet = false;
        }
        if (i != configPrefs.getInt("key_unit_type", -1)) {
            changeUnitAndRecord(context, configPrefs, editorEdit, i, false, true);
            bitSet = true;
        } else if (bitSet) {
            changeUnit(context, configPrefs, editorEdit, i, i, false, false);
        }
        if (bitSet) {
            editorEdit.apply();
            // A new height changes the stride the counter uses only when stride is derived from
            // height, so config goes out only then; setStepStride sends it in the opposite case.
            if (configPrefs.getBoolean("key_stride_from_height", true)) {
                broadcastConfig(context);
            }
        }
    }

    public static void trackNotifyPermission(Context context) {
        if (context == null) {
            return;
        }
        // Nothing is recorded while the prompt may still be shown and notifications are off.
        // Otherwise the on or off result is logged once a day, under a new or old action name
        // chosen by Settings.isNotifyPermissionRequired.
        boolean enabled = areNotificationsEnabled(context);
        AnalyticsLogger tracker = AnalyticsLogger.instance;
        String label = tracker.uvKey("check_notify_permission");
        String action;
        if (Settings.isNotifyPermissionRequired(context)) {
            if (shouldShowNotifyPrompt(context) && !enabled) {
                return;
            }
            action = areNotificationsEnabled(context) ? "new_notify_on" : "new_notify_off";
        } else {
            if (shouldShowNotifyPrompt(context) && !enabled) {
                return;
            }
            action = areNotificationsEnabled(context) ? "old_notify_on" : "old_notify_off";
        }
        tracker.recordDailyUnique(context, "track_notify", action, label);
    }

    public static int getGender(Context context) {
        // Stored values other than 1 and 2 read as 0; setGender applies the same rule when
        // writing.
        int i = getMainPrefs(context).getInt("key_gender", 0);
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Entry 0 is the metric label and entry 1 the imperial one, matching unit types 0 and 1. For
     * es, en, ja and ru a distance unit is appended, and for es it is the fixed text mi or km
     * instead of the lowercased resource strings.
     */
    public static String[] getUnitOptions(Context context) {
        Resources resources = context.getResources();
        String[] strArr = {"es", "en", "ja", "ru"};
        String[] strArr2 = {resources.getString(R.string.unit_kg) + " / " + resources.getString(R.string.unit_cm), resources.getString(R.string.unit_lb) + " / " + resources.getString(R.string.unit_ft)};
        String languageCode = LocaleUtils.getLanguageCode(context);
        if (Arrays.asList(strArr).contains(languageCode)) {
            String lowerCase = resources.getString(R.string.unit_mile).toLowerCase();
            String lowerCase2 = resources.getString(R.string.unit_km).toLowerCase();
            if ("es".equalsIgnoreCase(languageCode)) {
                lowerCase = "mi";
                lowerCase2 = "km";
            }
            strArr2 = new String[]{resources.getString(R.string.unit_kg) + " / " + resources.getString(R.string.unit_cm) + " / " + lowerCase2, resources.getString(R.string.unit_lb) + " / " + resources.getString(R.string.unit_ft) + " / " + lowerCase};
        }
        return strArr2;
    }

    public static void setUpgradeEvent(Context context, String str) {
        // With a null context only the log line is written. An empty string is how
        // checkUpgradeEvent marks the event handled or invalid.
        FileLogger.getInstance().error("UpgradeFeature", "setEvent = " + str);
        if (context != null) {
            accessNonsenseString(context, "KEY_UPGRADE_EVENT_INFO", str, null);
        }
    }

    public static int accessRatePoint(Context context, Integer num) {
        // A null num only reads. hasRatePoint treats any value above 0 as set.
        return accessIntPref(context, "key_rate_point", num, 0);
    }

    public static int getGoal(Context context) {
        // The 6000 default is the same one checkNearlyGoal, refreshGoalDate and setGoal read.
        return getMainPrefs(context).getInt("key_goal", 6000);
    }

    /**
     * When convert is set, value is converted to the other unit and unit flips to match. The value is then
     * rounded to a whole number and clamped to [minCm, maxCm]. The bounds are given in centimetres and
     * become rounded inches when the result unit is 1. Examples: 300 cm with bounds 25..250 gives
     * 250, and 12.4 rounds to 12 and is raised to 25.
     */
    public static float clampUnitValue(float value, int unit, boolean convert, int minCm, int maxCm) {
        if (convert) {
            if (unit == 0) {
                unit = 1;
                value = SpeedCalculator.cmToInches(value);
            } else {
                unit = 0;
                value = SpeedCalculator.inchesToCm(value);
            }
        }
        float rounded = Math.round(value);
        float min;
        float lowerBound;
        if (unit == 0) {
            min = Math.min(rounded, maxCm);
            lowerBound = minCm;
        } else {
            min = Math.min(rounded, Math.round(SpeedCalculator.cmToInches(maxCm)));
            lowerBound = Math.round(SpeedCalculator.cmToInches(minCm));
        }
        return Math.max(min, lowerBound);
    }

    public static void saveIntPref(Context context, String str, int i) {
        // Exceptions from the write are printed and swallowed, so the caller gets no sign of
        // failure.
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            mainPrefs.edit().putInt(str, i).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkAndClearRecentBadge(Context context) {
        // Reads the flag updateBadge sets when a new step badge is earned and clears it, so only
        // the first caller after the badge sees true.
        SharedPreferences mainPrefs = getMainPrefs(context);
        boolean z = mainPrefs.getBoolean("key_recent_got_badge", false);
        if (z) {
            mainPrefs.edit().putBoolean("key_recent_got_badge", false).apply();
        }
        return z;
    }

    public static String getGoogleDriveAccountName(Context context) {
        return getMainPrefs(context).getString("key_google_drive_account_name", "");
    }

    public static long getCurrentVersionCode(Context context) {
        // The constant 83 is the same number getFirstUsedDate stores as a version and
        // checkUpgradeEvent and checkUpgradeFeature compare against.
        return 83L;
    }

    public static void setIntroGuideSteps(Context context, int i) {
        getMainPrefs(context).edit().putInt("key_intro_guide_steps", i).apply();
    }

    public static void removeViewOnSmallScreen(Activity activity, int i) {
        // Screen height in dp is heightPixels divided by density; at 480 dp or less the view with
        // id i is detached from its parent. Example: 1280 px at density 3 is about 427 dp, so the
        // view is removed.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        if (displayMetrics.heightPixels / displayMetrics.density <= 480.0f) {
            View viewFindViewById = activity.findViewById(i);
            if (viewFindViewById != null) {
                ViewParent parent = viewFindViewById.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(viewFindViewById);
                }
            }
        }
    }

    public static String formatTimeOfDay(Context context, int i) {
        // i packs hours and minutes as hours * 100 + minutes: 730 gives 7:30 and 1815 gives 18:15.
        // The date and the smaller fields stay those of the current moment; only hour and minute
        // are set.
        SimpleDateFormat clockFormat = DateUtils.getClockFormat(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, i / 100);
        calendar.set(Calendar.MINUTE, i % 100);
        return clockFormat.format(calendar.getTime());
    }

    public static String getAppVersionName(Context context) {
        // The built-in name is returned; the package manager is asked only when that name is
        // empty, and a failed lookup keeps the built-in value.
        String versionName = "2.3.2";
        if (TextUtils.isEmpty("2.3.2") && context != null) {
            try {
                versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static void setLanguageChanged(Context context, boolean z) {
        getMainPrefs(context).edit().putBoolean("key_language_changed", z).apply();
    }

    public static Integer checkNearlyGoal(Context context, int i, int mode) {
        // mode 0 asks whether a near-goal prompt applies; any other mode marks today's prompt as
        // handled. In mode 0, steps i within 15% below the goal return goal - i on the first call
        // of the day, which stores today with state 0, and i - goal on later calls until another
        // mode marks the day. Example: goal 6000 gives a range of 900, so i = 5200 returns 800
        // first and -800 after. null means outside the range, above the goal, or already marked.
        SharedPreferences mainPrefs = getMainPrefs(context);
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        int goal = mainPrefs.getInt("key_goal", 6000);
        int nearlyRange = (int) (goal * 0.15F);
        long todayDateNumber = DateUtils.getTodayDateNumber();
        long stored = mainPrefs.getLong("key_nearly_goal_date", -1L);
        // the low 28 bits hold the date, the next bits hold the state of that day
        long storedDate = 0xfffffffL & stored;
        long state = stored >> 28 & 7L;
        // A state stored for an earlier day no longer applies, so today starts again from state 0.
        if (state != 0L && storedDate != todayDateNumber) {
            state = 0L;
        }
        if (mode == 0) {
            if (nearlyRange + i >= goal && state == 0L && i <= goal) {
                if (storedDate != todayDateNumber) {
                    editorEdit.putLong("key_nearly_goal_date", todayDateNumber).apply();
                    return goal - i;
                }
                return i - goal;
            }
        } else if (storedDate == todayDateNumber && state == 0L) {
            // Bit 28 records state 1 for today, so the mode 0 test on state 0 fails for the rest
            // of the day. resetTodayData clears the entry only while it equals today with no state
            // bits.
            editorEdit.putLong("key_nearly_goal_date", 0x10000000L | todayDateNumber).apply();
        }
        return null;
    }

    public static boolean isHardFreqCheckEnabled(Context context) {
        // Default 0, so the check is off unless the flag enables it; cached until resetAllCache.
        if (sHardFreqCheckEnable == null) {
            sHardFreqCheckEnable = FeatureFlags.getNumber(context, "key_hard_freq_check_enable", 0).intValue();
        }
        return sHardFreqCheckEnable.intValue() != 0;
    }

    public static String getWeekDaysText(Context context, String str, String[] strArr) {
        // 127 has bits 0 to 6 set, all seven days in joinWeekDays' layout, and shows the every-day
        // text. A read error makes getLongSafe return -1, which also has those bits set but is not
        // 127, so all seven names are listed.
        long days = getLongSafe(context, str, 127L);
        if (days == 127L) {
            return context.getString(R.string.every_day);
        }
        return joinWeekDays(days, strArr);
    }

    public static void setLanguageChangedYr(Context context, boolean z) {
        getMainPrefs(context).edit().putBoolean("key_language_changed_yr", z).apply();
    }

    /**
     * Returns whether today was already marked. With mark set, today is marked, so later calls return
     * true.
     */
    public static boolean checkGoalRibbonsToday(Context context, boolean mark) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        long markedDate = mainPrefs.getLong("key_goal_ribbons_date", -1L);
        long todayDateNumber = DateUtils.getTodayDateNumber();
        boolean markedToday = markedDate == todayDateNumber;
        if (!markedToday && mark) {
            mainPrefs.edit().putLong("key_goal_ribbons_date", todayDateNumber).apply();
        }
        return markedToday;
    }

    public static boolean isHardWakelockEnabled(Context context) {
        if (sHardWakelockEnable == null) {
            sHardWakelockEnable = FeatureFlags.getNumber(context, "key_hard_wakelock_enable", 0).intValue();
        }
        return sHardWakelockEnable.intValue() != 0;
    }

    /**
     * Bit i selects dayNames[i]. Only bits 0..6 are read, and dayNames needs seven entries. Example: dayBits
     * = 5 (bits 0 and 2) gives "strArr[0], strArr[2]".
     */
    public static String joinWeekDays(long dayBits, String[] dayNames) {
        StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < 7; i++) {
            if ((1 << i & dayBits) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(dayNames[i]);
            }
        }
        return sb.toString();
    }

    public static void setLastLoadTime(Context context, long time) {
        // The key carries the country code from SyncConfigRepository, so each country keeps its
        // own time; getLastLoadTime reads the same key.
        getMainPrefs(context).edit().putLong("key_last_load_time" + SyncConfigRepository.INSTANCE.getCountryCode(context), time).apply();
    }

    /**
     * Returns the goal when reaching it should be reported for sourceSuffix, otherwise -1. It
     * also maintains the consecutive-day counter and the per-source goal dates. Writes are applied
     * only when something changed.
     */
    public static int refreshGoalDate(Context context, int steps, String sourceSuffix) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        int goal = mainPrefs.getInt("key_goal", 6000);
        long goalDate = mainPrefs.getLong("key_goal_date", -1L);
        long canReGoalDate = mainPrefs.getLong("key_can_re_goal_date", -1L);
        long todayDateNumber = DateUtils.getTodayDateNumber();
        int counter = mainPrefs.getInt("key_con_goal_counter", 0);
        int streak = counter < 0 ? 0 : counter;
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        boolean changed;
        // The streak is reset when it is positive and the last goal date is missing or more than
        // one day back; a goal reached yesterday or today keeps it.
        if (goalDate >= 0L && DateUtils.daysBetween(goalDate, todayDateNumber) <= 1 || streak <= 0) {
            changed = false;
        } else {
            FileLogger.getInstance().appendSecondary(context, "reset con goal counter");
            editorEdit.putInt("key_con_goal_counter", 0);
            changed = true;
        }
        if (steps >= goal) {
            // Per-source keys let each caller, identified by its suffix such as _source_ui, get
            // the report once a day even though key_goal_date is shared by all.
            String goalDateKey = "key_goal_date" + sourceSuffix;
            String canReGoalDateKey = "key_can_re_goal_date" + sourceSuffix;
            long sourceCanReGoalDate = mainPrefs.getLong(canReGoalDateKey, 0L);
            // Report when today is not yet the goal date, when this source has not reported
            // today's goal, or when resetCanReGoalDate reopened today and this source has not used
            // it. Example: goal 6000, goal date yesterday, streak 3 and 6500 steps from
            // _source_ui: the streak becomes 4 and 6000 is returned; a second _source_ui call
            // returns -1, and a _source_ribbon call returns 6000 without touching the streak.
            if (todayDateNumber != goalDate || goalDate != mainPrefs.getLong(goalDateKey, 0L) || todayDateNumber == canReGoalDate && todayDateNumber != sourceCanReGoalDate) {
                if (todayDateNumber != goalDate) {
                    editorEdit.putLong("key_goal_date", todayDateNumber);
                    int dayGap = DateUtils.daysBetween(goalDate, todayDateNumber);
                    changed = true;
                    // Only a one-day gap continues the streak; any other gap starts it again at 1.
                    if (dayGap == 1) {
                        streak++;
                        editorEdit.putInt("key_con_goal_counter", streak);
                    } else {
                        editorEdit.putInt("key_con_goal_counter", 1);
                    }
                    incrementGoalCounterTotal(context, mainPrefs, editorEdit);
                    FileLogger.getInstance().appendSecondary(context, "diff " + dayGap + " set con goal counter: " + streak);
                } else {
                    // Today's goal was already counted, so only the source keys below are written.
                    changed = true;
                }
                if (todayDateNumber == canReGoalDate && todayDateNumber != sourceCanReGoalDate) {
                    editorEdit.putLong(canReGoalDateKey, todayDateNumber);
                }
                editorEdit.putLong(goalDateKey, todayDateNumber);
            } else {
                goal = -1;
            }
        } else {
            goal = -1;
        }
        if (changed) {
            editorEdit.apply();
        }
        return goal;
    }

    public static float getHeight(Context context) {
        // An unset height falls back to 170 cm, or its inch value for unit 1, and the result is
        // rounded to a whole number.
        float f = getMainPrefs(context).getFloat("key_height", -1.0f);
        if (f < 0.0f) {
            if (getCurrentUnitType(context) == 0) {
                f = 170.0f;
            } else {
                f = SpeedCalculator.cmToInches(170.0f);
            }
        }
        return Math.round(f);
    }

    public static float getWeight(Context context) {
        // An unset weight falls back to 70 kg, or its pound value for unit 1, and the result is
        // rounded to one decimal.
        float f = getMainPrefs(context).getFloat("key_weight", -1.0f);
        if (f < 0.0f) {
            if (getUnitTypeOrDefault(context) == 0) {
                f = 70.0f;
            } else {
                f = SpeedCalculator.kilogramsToPounds(70.0f);
            }
        }
        return SpeedCalculator.roundToOneDecimal(f);
    }

    public static void setLastShowMills(Context context, long j) {
        // Stored per country code, like setLastLoadTime; getLastShowMills reads the same key.
        getMainPrefs(context).edit().putLong("key_last_show_mills" + SyncConfigRepository.INSTANCE.getCountryCode(context), j).apply();
    }

    /**
     * Returns true when today's count (steps) is a new best of at least 6000 that has not yet been
     * reported for sourceSuffix. The first call ever stores today as the first date and sets
     * the first day of the week from the system locale. A best reached in the same week as first
     * use still updates the stored value but is never reported.
     */
    public static boolean checkMaxRecord(Context context, int steps, String sourceSuffix) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        long todayDateNumber = DateUtils.getTodayDateNumber();
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        boolean isNewRecord = false;
        int best = mainPrefs.getInt("key_max_record", 0);
        long firstDate = mainPrefs.getLong("key_first_date", -1L);
        long firstStepDate = mainPrefs.getLong("key_first_step_date", -1L);
        // The earlier of the first step date and the first use date marks the start of history for
        // the first-week rule.
        if (firstStepDate > 0 && firstStepDate < firstDate) {
            firstDate = firstStepDate;
        }
        boolean changed = true;
        boolean sameWeek;
        boolean firstDateSet;
        if (firstDate < 0) {
            editorEdit.putLong("key_first_date", todayDateNumber);
            Locale systemLocale = LocaleUtils.getSystemLocale(context);
            updateFirstDayOfWeek(context, systemLocale.getLanguage(), systemLocale.getCountry());
            sameWeek = true;
            firstDateSet = true;
        } else {
            sameWeek = DateUtils.isSameWeek(context, firstDate, todayDateNumber);
            firstDateSet = false;
        }
        // Counts below 6000 never make a record: the bar is raised to 6000 before comparing.
        if (best < 6000) {
            best = 6000;
        }
        if (steps >= best) {
            String maxRecordDateKey = "key_max_record_date" + sourceSuffix;
            if (!sameWeek) {
                long bestDate = mainPrefs.getLong("key_max_record_date", -1L);
                long sourceBestDate = mainPrefs.getLong(maxRecordDateKey, -1L);
                // A higher count is reported when today is not yet the record date or this source
                // has not reported it; an equal count only when the record was set today and this
                // source has not seen it. Example: best 8000 from an earlier week and 9000 today
                // from _source_ui: the record date and source key become today and true is
                // returned. key_max_record is then 9000, so a _source_notification call with 9000
                // takes the equal branch and returns true once.
                if (steps > best && (todayDateNumber != bestDate || bestDate != sourceBestDate) || steps == best && todayDateNumber == bestDate && sourceBestDate != bestDate) {
                    if (todayDateNumber != bestDate) {
                        editorEdit.putLong("key_max_record_date", todayDateNumber);
                    }
                    editorEdit.putLong(maxRecordDateKey, todayDateNumber);
                    isNewRecord = true;
                }
            }
            // The stored best follows today's count whenever it reaches the bar, in the first week
            // too, and isNewMaxRecord compares against it.
            editorEdit.putInt("key_max_record", steps);
        } else {
            // Below the bar the editor is applied only when it holds a newly set first date.
            changed = firstDateSet;
        }
        if (changed) {
            editorEdit.apply();
        }
        return isNewRecord;
    }

    public static Spanned fromHtmlCompat(String str) {
        // API 24 added the overload with flags; 0 is FROM_HTML_MODE_LEGACY.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(str, 0);
        }
        return Html.fromHtml(str);
    }

    public static int getUnitTypeOrDefault(Context context) {
        // Same result as getUnitType and getCurrentUnitType.
        return getUnitType(context);
    }

    public static void setLastShowSteps(Context context, int steps) {
        // getLastShowSteps returns -1 while this was never written.
        getConfigPrefs(context).edit().putInt("key_last_show_steps", steps).apply();
    }

    public static boolean isNewMaxRecord(Context context, int steps, String sourceSuffix) {
        // Applies the same test as checkMaxRecord but writes nothing except a missing first date,
        // which is applied at once, so a caller can ask without using up the report.
        SharedPreferences mainPrefs = getMainPrefs(context);
        long todayDateNumber = DateUtils.getTodayDateNumber();
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        boolean isNewRecord = false;
        int best = mainPrefs.getInt("key_max_record", 0);
        long firstDate = mainPrefs.getLong("key_first_date", -1L);
        long firstStepDate = mainPrefs.getLong("key_first_step_date", -1L);
        if (firstStepDate > 0 && firstStepDate < firstDate) {
            firstDate = firstStepDate;
        }
        boolean sameWeek;
        if (firstDate < 0) {
            editorEdit.putLong("key_first_date", todayDateNumber).apply();
            Locale systemLocale = LocaleUtils.getSystemLocale(context);
            updateFirstDayOfWeek(context, systemLocale.getLanguage(), systemLocale.getCountry());
            sameWeek = true;
        } else {
            sameWeek = DateUtils.isSameWeek(context, firstDate, todayDateNumber);
        }
        if (best < 6000) {
            best = 6000;
        }
        if (steps >= best) {
            String maxRecordDateKey = "key_max_record_date" + sourceSuffix;
            if (!sameWeek) {
                long bestDate = mainPrefs.getLong("key_max_record_date", -1L);
                long sourceBestDate = mainPrefs.getLong(maxRecordDateKey, -1L);
                if (steps > best && (todayDateNumber != bestDate || bestDate != sourceBestDate) || steps == best && todayDateNumber == bestDate && sourceBestDate != bestDate) {
                    isNewRecord = true;
                }
            }
        }
        return isNewRecord;
    }

    public static SharedPreferences getInsightPrefs(Context context) {
        // Unlike the other getters, this opens the insight file through the application context
        // without the device-protected storage switch.
        WeakReference<SharedPreferences> weakReference = sInsightRef;
        SharedPreferences sharedPreferences = weakReference != null ? weakReference.get() : null;
        if (sharedPreferences == null) {
            sharedPreferences = context.getApplicationContext().getSharedPreferences("insight", 0);
            sInsightRef = new WeakReference<>(sharedPreferences);
        }
        return sharedPreferences;
    }

    public static SharedPreferences getYrCachePrefs(Context context) {
        WeakReference<SharedPreferences> weakReference = sYrCacheRef;
        SharedPreferences sharedPreferences = weakReference != null ? weakReference.get() : null;
        if (sharedPreferences == null) {
            sharedPreferences = getDeviceProtectedContext(context, "yr_cache").getSharedPreferences("yr_cache", 0);
            sYrCacheRef = new WeakReference<>(sharedPreferences);
        }
        return sharedPreferences;
    }

    public static void saveLongPref(Context context, String str, long j) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            mainPrefs.edit().putLong(str, j).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBooleanWithFallback(SharedPreferences sharedPreferences, SharedPreferences sharedPreferences2, String str, boolean z) {
        // The second prefs win whenever they hold the key at all; the first are read only for a
        // key never moved. shouldAlive relies on this after syncBooleanPref moves
        // key_should_alive.
        if (sharedPreferences2.contains(str)) {
            return sharedPreferences2.getBoolean(str, z);
        }
        return sharedPreferences.getBoolean(str, z);
    }

    public static int getIntSafe(Context context, String str, int i) {
        // A read that throws, such as a ClassCastException for a key stored as another type,
        // returns -1 rather than i.
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            return mainPrefs.getInt(str, i);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean hasLocationPermission(Context context) {
        int permission;
        if (Build.VERSION.SDK_INT < 31) {
            permission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        } else {
            int finePermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the product is 0 when either
            // permission is granted and 1 when both are denied; from API 31 approximate location
            // alone passes.
            permission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") * finePermission;
        }
        return permission == 0;
    }

    public static void setOpenTimes(Context context, int i) {
        getMainPrefs(context).edit().putInt("key_open_times", i).apply();
    }

    public static String accessYrCacheString(Context context, String key, String value, String defValue) {
        // Same read-or-write contract as accessNonsenseString, on the yr_cache file.
        SharedPreferences yrCachePrefs = getYrCachePrefs(context);
        String current = yrCachePrefs.getString(key, defValue);
        if (value == null) {
            return current;
        }
        if (!value.equals(current)) {
            yrCachePrefs.edit().putString(key, value).apply();
        }
        return value;
    }

    public static int getIntroGuideSteps(Context context) {
        return getMainPrefs(context).getInt("key_intro_guide_steps", 0);
    }

    public static boolean hasSubscribedBefore(Context context, Integer num) {
        // Kept in the nonsense_cache file through accessVersionPref; the default is -1 and only 1
        // counts as true.
        return 1 == accessVersionPref(context, "hasSubscribedBefore", num, -1);
    }

    public static void setStepStride(Context context, float f, int i) {
        // Mirror of setHeightAndUnit for the stride, always on the main prefs: a unit change
        // converts the stored weight, and the stride itself is stored as given.
        boolean bitSet;
        SharedPreferences mainPrefs = getMainPrefs(context);
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        if (f != mainPrefs.getFloat("key_step_stride", -1.0f)) {
            editorEdit.putFloat("key_step_stride", f);
            bitSet = true;
        } else {
            bitSet = false;
        }
        if (i != mainPrefs.getInt("key_unit_type", -1)) {
            changeUnitAndRecord(context, mainPrefs, editorEdit, i, false, true);
            bitSet = true;
        } else if (bitSet) {
            changeUnit(context, mainPrefs, editorEdit, i, i, false, false);
        }
        if (bitSet) {
            editorEdit.apply();
            // An explicit stride matters only when it is not derived from height, so only then
            // does the counter get new config.
            if (!getBooleanSafe(context, "key_stride_from_height", true)) {
                broadcastConfig(context);
            }
        }
    }

    public static void removeLocalData(Context context) {
        // Wipes step records and workouts, cancels scheduled tasks and all notifications, and
        // resets consent; prefs stay, and removeLocalPrefs handles those. The second log line
        // carries the elapsed milliseconds.
        FileLogger.getInstance().error("RemoveData", "开始删除本地数据库");
        long jCurrentTimeMillis = System.currentTimeMillis();
        StepRecordDao.clearAll(context);
        WorkoutDbUtils.deleteAllWorkouts(context);
        AlarmScheduler.cancelAllTasks(context);
        NotificationManagerCompat.from(context).cancelAll();
        GdprHelper.INSTANCE.resetConsent(context);
        FileLogger.getInstance().error("RemoveData", "删除本地数据库成功 cost:" + (System.currentTimeMillis() - jCurrentTimeMillis) + "ms");
    }

    public static boolean isLanguageChanged(Context context) {
        return getMainPrefs(context).getBoolean("key_language_changed", false);
    }

    public static boolean checkAdStub(Context context, Integer num) {
        return false;
    }

    /** Read (num null) or set whether step counting by the sensor is restricted on this device: 1 restricted. */
    public static boolean isSensorRestricted(Context context, Integer num) {
        return 1 == accessVersionPref(context, "key_sensor_restricted", num, 0);
    }

    /** The step counter feature is declared but the sensor itself cannot be had. */
    public static boolean isSensorUnavailable(Context context) {
        android.hardware.SensorManager sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager == null || sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_STEP_COUNTER) == null;
    }

    private static boolean resetCanReGoalDate(SharedPreferences sharedPreferences, SharedPreferences.Editor editor, int i) {
        // Applies when the goal was reached today and today's steps are under i: today becomes the
        // can-re-goal date and the three source keys go back to 0, so refreshGoalDate reports the
        // goal once more to each source. resetTodayData passes Integer.MAX_VALUE, so any goal
        // reached today qualifies; setGoal passes the new goal. The return says whether the editor
        // was written, and the caller must apply it.
        boolean z;
        long todayDateNumber = DateUtils.getTodayDateNumber();
        long j = sharedPreferences.getLong("key_goal_date", -1L);
        if (j != todayDateNumber || sTodaySteps >= i) {
            z = false;
        } else {
            editor.putLong("key_can_re_goal_date", todayDateNumber);
            for (String str : new String[]{"_source_ui", "_source_ribbon", "_source_notification"}) {
                editor.putLong("key_can_re_goal_date" + str, 0L);
            }
            z = true;
        }
        return z;
    }

    public static void removeLocalPrefs(Context context, boolean z) {
        // z set means the account is being deleted; otherwise the drive account name is kept
        // across the clear and written back with the last sync time set to now. Every clear uses
        // commit, so each file is empty before the next step runs.
        if (context == null) {
            return;
        }
        FileLogger.getInstance().error("RemoveData", "开始删除本地sp");
        String googleDriveAccountName = !z ? getGoogleDriveAccountName(context) : "";
        long jCurrentTimeMillis = System.currentTimeMillis();
        CacheFiles.deleteFile(SyncStorage.getBackupPath(context));
        CacheFiles.deleteFile(SyncStorage.getTempPath(context));
        getDeviceProtectedContext(context, "service").getSharedPreferences("service", 4).edit().clear().commit();
        getMainPrefs(context).edit().clear().commit();
        getConfigPrefs(context).edit().clear().commit();
        getConfigCachePrefs(context).edit().clear().commit();
        getInsightPrefs(context).edit().clear().commit();
        getYrCachePrefs(context).edit().clear().commit();
        PrefsStore.getInstance(context).clearAll();
        ShowOnceTracker.getPrefs(context).edit().clear().commit();
        CrashReporter2.getSharedPrefs(context).edit().clear().commit();
        SettingsStore.getPrefs(context).edit().clear().commit();
        SharedPrefs.getPreferences(context).edit().clear().commit();
        PrefsHelper.prefs(context).edit().clear().commit();
        if (!z) {
            getMainPrefs(context).edit().putString("key_google_drive_account_name", googleDriveAccountName).putLong("key_last_sync_time", System.currentTimeMillis()).commit();
        }
        // The cache file holds the delete state, so it is cleared last and then set to 3;
        // checkPendingDelete, seeing 3, only clears step records that remain and sets the state
        // back to 0.
        getCachePrefs(context).edit().clear().commit();
        getCachePrefs(context).edit().putInt("key_delete_local_dataing", 3).commit();
        AnalyticsLogger.instance.recordOnce(context, "track_more", z ? "delete_account_suc" : "delete_data_suc");
        FileLogger fileLogger2 = FileLogger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("删除本地sp成功 cost:");
        sb.append((System.currentTimeMillis() - jCurrentTimeMillis));
        sb.append("ms");
        fileLogger2.error("RemoveData", sb.toString());
        FileLogger.getInstance().error("RemoveData", "开始删除本地数据 成功 ");
    }

    public static boolean isLanguageChangedYr(Context context) {
        return getMainPrefs(context).getBoolean("key_language_changed_yr", false);
    }

    public static void checkNewUserForAdId(Context context) {
        // Cached in the static so later reads need no context.
        sNewUserForAdId = Settings.isFlag60On(context);
        FileLogger.getInstance().error("NewUserFor", "newUserForAdId: " + sNewUserForAdId);
    }

    public static void setRemoveAds(Context context, boolean z) {
        getMainPrefs(context).edit().putBoolean("remove_ads", z).apply();
    }

    public static void clearLanguageCode() {
        sLanguageCode = null;
    }

    public static long getLastLoadTime(Context context) {
        return getMainPrefs(context).getLong("key_last_load_time" + SyncConfigRepository.INSTANCE.getCountryCode(context), 0L);
    }

    public static boolean hasRatePoint(Context context) {
        return accessRatePoint(context, null) > 0;
    }

    public static void setSensitivity(Context context, int i) {
        // Values outside 1 to 5 are stored as 3, the same rule getSensitivity applies on read; the
        // counter then gets the new config.
        SensitivityPrefs.set(context, i > 5 || i < 1 ? 3 : i);
        broadcastConfig(context);
    }

    public static void resetAllCache() {
        // Makes the next calls to the six flag getters read FeatureFlags again; the min start
        // counter and notify times keep their cached values. The cached language code is dropped
        // too.
        sAliveCheckInterval = null;
        sFreqAliveCheckInterval = null;
        sSoftFreqCheckEnable = null;
        sHardFreqCheckEnable = null;
        sSoftWakelockEnable = null;
        sHardWakelockEnable = null;
        clearLanguageCode();
    }

    public static long getLastShowMills(Context context) {
        return getMainPrefs(context).getLong("key_last_show_mills" + SyncConfigRepository.INSTANCE.getCountryCode(context), 0L);
    }

    public static boolean isShowRateStub(Context context) {
        return false;
    }

    public static void setShouldAlive(Context context, boolean z) {
        // The value lives in config_cache; a copy still in the main config file is removed, and
        // shouldAlive reads config_cache first.
        syncBooleanPref(getMainPrefs(context), getConfigCachePrefs(context), "key_should_alive", z, false);
    }

    public static void clearUnitHeightWeight(Context context) {
        // After removal the getters fall back: the unit to the locale or 0, height to 170 cm and
        // weight to 70 kg, each in the unit then in effect.
        try {
            SharedPreferences.Editor editorEdit = getMainPrefs(context).edit();
            editorEdit.remove("key_unit_type");
            editorEdit.remove("key_height");
            editorEdit.remove("key_weight");
            editorEdit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLastShowSteps(Context context) {
        return getConfigPrefs(context).getInt("key_last_show_steps", -1);
    }

    public static boolean isCounterServiceRunning(Context context) {
        // Matches the counter service by its class name through isServiceRunning.
        return isServiceRunning(context, CounterService.class.getName());
    }

    public static void setNotificationEnabled(Context context, boolean z) {
        // After storing, the counter gets new config, today's totals reload if the date changed,
        // and the notification is redrawn from the static totals with no quit extra.
        getMainPrefs(context).edit().putBoolean("key_notification", z).apply();
        broadcastConfig(context);
        checkCountRunning(context);
        updateNotification(context, sTodaySteps, sTodayCalorie, null);
    }

    public static boolean accessTodayClickedEdit(Context context, Boolean bool) {
        return accessBooleanPref(context, "key_today_clicked_edit_step", bool, false);
    }

    public static String formatDateLabel(Context context, long j) {
        // j is a time in milliseconds. A positive j gives the completed label with a date, in the
        // long format when its year differs from now, and a short time; 0 gives an empty string; a
        // negative j gives the label without a date.
        if (j > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(j);
            SimpleDateFormat dateFormat = Calendar.getInstance().get(Calendar.YEAR) != calendar.get(Calendar.YEAR) ? DateUtils.getLongDateFormat(context) : DateUtils.getDateFormat(context);
            SimpleDateFormat shortClockFormat = DateUtils.getShortClockFormat(context);
            Date time = calendar.getTime();
            return String.format(Locale.getDefault(), "%s %s %s", context.getString(R.string.last_completed), dateFormat.format(time), shortClockFormat.format(time));
        }
        if (j == 0) {
            return "";
        }
        return context.getString(R.string.last_completed_pre);
    }

    public static boolean isGermanLocale(Context context) {
        // Compares against the cached language code from getLanguageCode.
        return "de".equals(getLanguageCode(context));
    }

    public static void setProfileSet(Context context, boolean z) {
        getMainPrefs(context).edit().putBoolean("key_setprofile", z).apply();
    }

    public static void resetWorkoutVoiceSettings(Context context) {
        // The four feedback slots are turned off, then slot 2 in the flags for type 2 is cleared
        // and saved back.
        WorkoutUtils.setAudioFeedback(context, 2, false);
        WorkoutUtils.setAudioFeedback(context, 0, false);
        WorkoutUtils.setAudioFeedback(context, 1, false);
        WorkoutUtils.setAudioFeedback(context, 3, false);
        boolean[] voiceSettings = WorkoutUtils.getAudioFlags(context, 2);
        voiceSettings[2] = false;
        WorkoutUtils.loadOrSaveAudioFlags(context, voiceSettings, 2);
    }

    public static int getCurrentUnitType(Context context) {
        return getUnitType(context);
    }

    public static boolean isDebugMode() {
        // True only for debug builds without ReleaseFlags.alwaysEnabled; it gates most Log calls
        // in this class.
        return AppConstants.isDebug && !ReleaseFlags.alwaysEnabled();
    }

    public static void saveStringPref(Context context, String key, String value) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            mainPrefs.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void noOpInit(Context context) {
    }

    private static String[] getLocationPermissions() {
        // From API 31 both fine and coarse location are requested, so the user may grant
        // approximate location only; hasLocationPermission accepts either.
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
        return Build.VERSION.SDK_INT >= 31
                ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}
                : permissions;
    }

    public static boolean isLogEnabled() {
        // Unlike isDebugMode, this ignores the debug build flag and depends on ReleaseFlags alone.
        return !ReleaseFlags.alwaysEnabled();
    }

    public static void setLastSyncTime(Context context, long j) {
        getMainPrefs(context).edit().putLong("key_last_sync_time", j).apply();
    }

    public static int bitCount(int bits) {
        // Each pass clears the lowest set bit, so the loop runs once per set bit: 0b1011 takes
        // three passes and returns 3. Zero and negative input return 0, because the loop needs
        // bits > 0.
        int count = 0;
        while (bits > 0) {
            bits &= bits - 1;
            count++;
        }
        return count;
    }

    public static long getLongSafe(Context context, String str, long j) {
        // A read error returns -1, not j; getWeekDaysText then sees every day bit set.
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            return mainPrefs.getLong(str, j);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public static boolean shouldShowNotifyPrompt(Context context) {
        // The prompt stays allowed while the first_check_8notify state is not 2 and it has been
        // shown fewer than two times.
        return accessVersionPref(context, "first_check_8notify", null, 0) != 2 && accessIntPref(context, "key_req_notify_showcount", null, 0) < 2;
    }

    public static void setLastStartDate(Context context, boolean z) {
        // false stores 0, which is never today, so isNewStartDay reports a new day on its next
        // call.
        SharedPreferences.Editor editorEdit = getMainPrefs(context).edit();
        editorEdit.putLong("key_last_start_date", z ? DateUtils.getTodayDateNumber() : 0L);
        editorEdit.apply();
    }

    public static String getAdaptiveBannerValue(Context context) {
        // Outside builds with ReleaseFlags.alwaysEnabled, the value is loaded once from AdUtils
        // into the static and an empty one becomes "0"; otherwise the static is returned as it
        // stands.
        if (!ReleaseFlags.alwaysEnabled()) {
            if (TextUtils.isEmpty(sAdaptiveBannerValue) && TextUtils.isEmpty(sAdaptiveBannerValue = AdUtils.getString(context, "test_adaptive_banner_value", ""))) {
                sAdaptiveBannerValue = "0";
            }
            if (isDebugMode()) {
                Log.e("ad_log >> ADAPTIVE:", sAdaptiveBannerValue);
            }
        }
        return sAdaptiveBannerValue;
    }

    public static float getWeightInKg(Context context) {
        // getWeight is in the display unit, so for unit 1 it is converted from pounds before
        // rounding to one decimal.
        float weight = getWeight(context);
        return SpeedCalculator.roundToOneDecimal(getUnitType(context) != 0 ? SpeedCalculator.poundsToKg(weight) : weight);
    }

    public static boolean shouldShowInnerAds(Context context) {
        // On only when the remote number is exactly 1; the default is 0.
        return FeatureFlags.getNumber(context, "show_inner_ads", Integer.valueOf(0)).intValue() == 1;
    }

    public static void setUnitTypeAndBroadcast(Context context, int i, boolean z) {
        // Both groups are converted to unit i, first height and stride, then weight, with no
        // per-call broadcast; a single unit-change local broadcast follows the apply so listeners
        // read the new values.
        SharedPreferences mainPrefs = z ? getMainPrefs(context) : getConfigPrefs(context);
        if (mainPrefs.getInt("key_unit_type", -1) != i) {
            SharedPreferences.Editor editorEdit = mainPrefs.edit();
            changeUnitAndRecord(context, mainPrefs, editorEdit, i, true, false);
            changeUnitAndRecord(context, mainPrefs, editorEdit, i, false, false);
            editorEdit.apply();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE"));
        }
    }

    @SuppressLint({"LongLogTag"})
    public static void noOpLog(Context context) {
    }

    public static long getMinStartCounterTime(Context context) {
        // Default 300000; startCount compares it with elapsedRealtime differences, so it is in
        // milliseconds, five minutes by default.
        if (sMinStartCounterTime == null) {
            sMinStartCounterTime = FeatureFlags.getNumber(context, "key_min_start_counter_time", 300000).longValue();
        }
        return sMinStartCounterTime;
    }

    public static boolean isFirstVersionAtLeast(Context context, int i) {
        // Requests below 66 are raised by one before comparing: i = 60 needs a first version of 61
        // or more, while i = 70 needs 70. getFirstUsedDate stores 0 for installs that already had
        // step days.
        int version = i < 66 ? i + 1 : i;
        return getFirstVersion(context) >= version;
    }

    public static void setWeightAndUnit(Context context, float weight, int unit, boolean useMainPrefs) {
        // weight is stored as given with the unit; here the height and stride group is the one
        // converted on a unit change and re-clamped when only the weight changes. Config goes out
        // on any change.
        SharedPreferences configPrefs = useMainPrefs ? getMainPrefs(context) : getConfigPrefs(context);
        SharedPreferences.Editor editorEdit = configPrefs.edit();
        float storedWeight = configPrefs.getFloat("key_weight", -1.0f);
        boolean changed;
        boolean weightChanged;
        if (weight != storedWeight) {
            editorEdit.putFloat("key_weight", weight);
            weightChanged = true;
        } else {
            weightChanged = false;
        }
        if (unit != configPrefs.getInt("key_unit_type", -1)) {
            changeUnitAndRecord(context, configPrefs, editorEdit, unit, true, true);
            changed = true;
        } else {
            if (weightChanged) {
                changeUnit(context, configPrefs, editorEdit, unit, unit, true, false);
            }
            changed = weightChanged;
        }
        if (changed) {
            editorEdit.apply();
            broadcastConfig(context);
        }
    }

    public static void startDriveSync(Activity activity, boolean deleteAccount, RestartHandler restartHandler) {
        if (activity == null) {
            return;
        }
        // Setting sCancelTasks first makes a running recordStepsAsync stop before the sync and
        // delete work starts on its own thread.
        sCancelTasks = true;
        new Thread(() -> syncBeforeDelete(restartHandler, activity, deleteAccount)).start();
    }

    public static long getMinStartNotifyTime(Context context) {
        // notifyStepsChanged adds this to sLastNotifyTime on the elapsedRealtime clock to space
        // out notification refreshes.
        if (sMinStartNotifyTime == null) {
            sMinStartNotifyTime = FeatureFlags.getNumber(context, "key_min_start_notify_time", 5000).longValue();
        }
        return sMinStartNotifyTime;
    }

    public static boolean isAdsRemoved(Context context) {
        // A premium user counts as ads removed whatever remove_ads holds.
        if (PremiumChecker.getInstance(context).isPremium()) {
            return true;
        }
        return getMainPrefs(context).getBoolean("remove_ads", false);
    }

    public static boolean isTextTooWide(Context context, String str, float f, int i) {
        // f is a text size in sp and i a width in dp; scaledDensity and density turn them into
        // pixels before the text is measured in the app typeface.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Paint paint = new Paint();
        paint.setTypeface(FontProvider.getInstance().getTypeface());
        paint.setTextSize(f * displayMetrics.scaledDensity);
        return paint.measureText(str) > i * displayMetrics.density;
    }

    public static int getDaysSinceFirstUse(Context context) {
        // The first day counts as 1 and the result never drops below 0; getFirstUsedDate stores
        // today when no first date exists, so a first call returns 1.
        return Math.max(DateUtils.daysBetween(getFirstUsedDate(context), DateUtils.getTodayDateNumber()) + 1, 0);
    }

    public static SharedPreferences getCachePrefs(Context context) {
        // The nonsense_cache file holds version flags, upgrade events and the delete state.
        WeakReference<SharedPreferences> weakReference = sCachePrefsRef;
        SharedPreferences sharedPreferences = weakReference != null ? weakReference.get() : null;
        if (sharedPreferences == null) {
            sharedPreferences = getDeviceProtectedContext(context, "nonsense_cache").getSharedPreferences("nonsense_cache", 0);
            sCachePrefsRef = new WeakReference<>(sharedPreferences);
        }
        return sharedPreferences;
    }

    public static boolean isServiceRunning(Context context, String str) {
        // Matches package and class name among up to 1000 running services; any exception gives
        // false.
        try {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService("activity")).getRunningServices(1000)) {
                ComponentName componentName = info.service;
                if (packageName.equals(componentName.getPackageName()) && str.equals(componentName.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void showReminderNotification(Context context) {
        // The reminder is drawn by NotificationService; a failed start is logged, not thrown.
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_REMINDER");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startService(intent);
        } catch (Exception e) {
            EventLogger.logException(context, "showReminder", e, false);
        }
    }

    public static void openNotificationSettings(Context context) {
        // OpenNotificationDialog.shown is set before launching. API 26 and later open the app's
        // notification page; older versions open the app details page.
        OpenNotificationDialog.shown = true;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getOpenTimes(Context context) {
        return getMainPrefs(context).getInt("key_open_times", 0);
    }

    public static boolean shouldAlive(Context context) {
        // Reads config_cache first through getBooleanWithFallback, where setShouldAlive writes.
        return getBooleanWithFallback(getMainPrefs(context), getConfigCachePrefs(context), "key_should_alive", false);
    }

    public static boolean shouldShowRate(Context context) {
        // On unless the remote number is something other than 1; the default is 1.
        return FeatureFlags.getNumber(context, "show_rate", Integer.valueOf(1)).intValue() == 1;
    }

    public static boolean isFirstOpenMain(Context context) {
        // The stored flag is read once into sFirstOpenFlag. On a fresh install the first call
        // stores 1 but the static stays 0, so every call in that process returns true; later
        // processes read 1 and return false.
        if (-1 == sFirstOpenFlag) {
            sFirstOpenFlag = accessVersionPref(context, "first_open_main", null, 0);
        }
        if (sFirstOpenFlag == 0) {
            accessVersionPref(context, "first_open_main", 1, 0);
        }
        return sFirstOpenFlag == 0;
    }

    /**
     * On API 23 and later PendingIntent.FLAG_IMMUTABLE replaces flags instead of being
     * combined with it.
     */
    public static int getImmutableFlag(int flags) {
        if (Build.VERSION.SDK_INT < 23) {
            return flags;
        }
        return PendingIntent.FLAG_IMMUTABLE;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Defaults to true, so the notification is on until turned off.
        return getMainPrefs(context).getBoolean("key_notification", true);
    }

    public static void showYearReportNotify(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_YR_NOTIFY");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startService(intent);
        } catch (Exception e) {
            EventLogger.logException(context, "showYearReportNotify", e, false);
        }
    }

    private static void incrementGoalCounterTotal(Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // A negative stored total counts as 0. A total reaching 3, 7 or 15 logs an event carrying
        // the total.
        int previous = 0;
        int stored = sharedPreferences.getInt("key_con_goal_counter_total", 0);
        if (stored >= 0) {
            previous = stored;
        }
        int total = previous + 1;
        editor.putInt("key_con_goal_counter_total", total);
        if (total == 3 || total == 7 || total == 15) {
            EventLogger.logEventWithTimestamp(context, "\u7528\u6237\u7edf\u8ba1", "\u7d2f\u8ba1\u8fbe\u6807", String.valueOf(total), null);
        }
    }

    public static String formatPercent(Context context, float f, int i) {
        // f is a fraction and i the number of decimals, rounded half up: 0.256f with i = 1 gives
        // 25.6%. For Turkish the sign comes first, as %25.6.
        Locale locale = LocaleUtils.getCurrentLocale(context);
        return String.format(locale, "tr".equals(locale.getLanguage().toLowerCase()) ? "%%%s" : "%s%%",
                BigDecimal.valueOf(f * 100.0F).setScale(i, RoundingMode.HALF_UP).toString());
    }

    public static boolean isAdEnabled() {
        // Debug builds always pass; other builds pass unless ReleaseFlags.alwaysEnabled.
        return AppConstants.isDebug || !ReleaseFlags.alwaysEnabled();
    }

    public static void startActivitySafe(Context context, Intent intent) {
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity; any
        // Throwable is logged, so callers never see it.
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable th) {
            EventLogger.logException(context, "Utils-startActivity", th, false);
        }
    }

    public static void recordStepsAsync(Context context) {
        // Runs on its own thread with a weak application context and first clears every step
        // record. It then walks back 900 days from today's midnight, building a DailySteps for
        // each date with the three-argument constructor, saving it and keeping the day with the
        // most steps. The best day's start, and the oldest day's start when lower than the stored
        // one, go to prefs, then the week cache, insight counts and today's data are refreshed and
        // a local broadcast goes out. sCancelTasks stops it between days and before the prefs
        // apply.
        WeakReference weakReference = new WeakReference<>(context.getApplicationContext());
        new Thread() {
            @Override
            public void run() {
                if (StepUtils.sCancelTasks) {
                    return;
                }
                Context appContext = (Context) weakReference.get();
                if (isDebugMode()) {
                    Log.d(TextDecoder.decode("IHQRcCd0AGxz", "testflag"), TextDecoder.decode("FGUaZQBhHWU6ZRR0RnMbYRV0EWFcZH9jG24RZQt0IA==", "testflag") + appContext);
                }
                if (appContext != null) {
                    StepRecordDao.clearAll(appContext);
                    if (isDebugMode()) {
                        Log.d(TextDecoder.decode("IHQRcCd0AGxz", "testflag"), TextDecoder.decode("FGUaZQBhHWU6ZRR0RmMDZQZyEWFebH9yEWMKchdz", "testflag"));
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    DailySteps bestDay = null;
                    long oldestDayStart = 0;
                    // i == 0 is today and i == 899 the oldest day; oldestDayStart keeps the oldest day's start.
                    for (int i = 0; i < 900; i++) {
                        long dateNumber = DateUtils.toDateNumberFromMillis(calendar.getTimeInMillis());
                        DailySteps generatedDay = new DailySteps(appContext, -1L, dateNumber);
                        if (i == 0) {
                            System.out.println(generatedDay.getTotalSteps() + TextDecoder.decode("Tj0HdBNyHUQPdAI9PQ==", "testflag") + dateNumber);
                        }
                        if (i == 899) {
                            System.out.println(generatedDay.getTotalSteps() + TextDecoder.decode("Tj0RbhZECHQLPT0=", "testflag") + dateNumber);
                            oldestDayStart = generatedDay.dayStart;
                        }
                        // bestDay is replaced only on strictly more steps, and days run from today
                        // backward, so a tie keeps the newer day.
                        if (bestDay == null || generatedDay.getTotalSteps() > bestDay.getTotalSteps()) {
                            bestDay = generatedDay;
                        }
                        if (StepUtils.sCancelTasks) {
                            return;
                        }
                        StepRecordDao.saveStepRecord(appContext, generatedDay);
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    }
                    System.out.println(TextDecoder.decode("Tj0ZYQpECHQLPT0=", "testflag") + bestDay.dayStart);
                    SharedPreferences mainPrefs = StepUtils.getMainPrefs(appContext);
                    SharedPreferences.Editor editorEdit = mainPrefs.edit();
                    editorEdit.putLong(TextDecoder.decode("GGUNXx9hEV8cZQRvFGQwZAZ0ZQ==", "testflag"), bestDay.dayStart);
                    // Long.MAX_VALUE as the default makes an unset key always take the oldest
                    // start.
                    if (mainPrefs.getLong(TextDecoder.decode("GGUNXxRpG3MaXwNhEmU=", "testflag"), Long.MAX_VALUE) > oldestDayStart) {
                        editorEdit.putLong(TextDecoder.decode("GGUNXxRpG3MaXwNhEmU=", "testflag"), oldestDayStart);
                    }
                    if (StepUtils.sCancelTasks) {
                        return;
                    }
                    editorEdit.apply();
                    if (isDebugMode()) {
                        Log.d(TextDecoder.decode("IHQRcCd0AGxz", "testflag"), TextDecoder.decode("FGUaZQBhHWU6ZRR0RnEaaXQ=", "testflag"));
                    }
                    StepUtils.resetWeekRecordIfPast(appContext, -1L);
                    InsightPrefs.companion.refreshCount(appContext, false);
                    StepUtils.refreshTodayData(appContext);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiRmNFYUgATD1TVA==", "testflag")));
                }
            }
        }.start();
    }

    public static SharedPreferences getConfigPrefs(Context context) {
        // Opens the same config file as getMainPrefs but returns it without the PrefsWrapper.
        WeakReference<SharedPreferences> weakReference = sConfigPrefsRef;
        SharedPreferences sharedPreferences = weakReference != null ? weakReference.get() : null;
        if (sharedPreferences == null) {
            sharedPreferences = getDeviceProtectedContext(context, "config").getSharedPreferences("config", 0);
            sConfigPrefsRef = new WeakReference<>(sharedPreferences);
        }
        return sharedPreferences;
    }

    /**
     * True on the first start of a date. With mark set, the date is stored, so later calls that day
     * return false.
     */
    public static boolean isNewStartDay(Context context, boolean mark) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        // The default 0 is never today, so the first call ever reports a new day.
        long lastStartDate = mainPrefs.getLong("key_last_start_date", 0L);
        long todayDateNumber = DateUtils.getTodayDateNumber();
        boolean newDay = todayDateNumber != lastStartDate;
        if (newDay && mark) {
            mainPrefs.edit().putLong("key_last_start_date", todayDateNumber).apply();
        }
        return newDay;
    }

    public static void startActivityForResultSafe(Activity activity, Intent intent, int i) {
        if (activity == null) {
            return;
        }
        try {
            // Any Throwable from the start is logged and dropped.
            activity.startActivityForResult(intent, i);
        } catch (Throwable th) {
            EventLogger.logException(activity, "Utils-startActivityForResult", th, false);
        }
    }

    public static void onSyncFinished(Context context, TrackStore syncResult) {
        // Handles a finished sync: asks the counter service to update, and when step days came
        // back, refreshes counts on a thread, forces today's statics to reload, pushes today's
        // entry to listeners, and pulls the first date and max record from the list. Whatever the
        // result, caches and config are refreshed through a row of broadcasts, and any exception
        // is printed and dropped.
        try {
            context.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_SERVICE_UPDATE")
                    .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
            List stepDays;
            if (syncResult != null) {
                stepDays = syncResult.items;
                ArrayList<Workout> workouts = syncResult.reminders;
                if (workouts != null && workouts.size() > 0) {
                    for (Workout workout : syncResult.reminders) {
                        if (workout.getStamp() > 0L) {
                            continue;
                        }
                        checkAdStub(context, 1);
                        break;
                    }
                }
            } else {
                stepDays = null;
            }
            if (stepDays != null && stepDays.size() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InsightPrefs.companion.refreshCount(context, false);
                        StepUtils.refreshTodayData(context);
                    }
                }).start();
                // -1 makes checkCountRunning and tryInitTodaySteps reload today on their next
                // call.
                sLoadDate = -1L;
                long todayDateNumber = DateUtils.getTodayDateNumber();
                // The first entry is taken as today when its dayStart matches; otherwise today is
                // looked up in the list by dayStart.
                DailySteps todaySteps = (DailySteps) stepDays.get(0);
                if (todaySteps.dayStart != todayDateNumber) {
                    int index = Collections.binarySearch(stepDays, new DailySteps(context, -1L, todayDateNumber, null),
                            new Comparator<DailySteps>() {
                        @Override
                        public int compare(DailySteps first, DailySteps second) {
                            return (int) (first.dayStart - second.dayStart);
                        }
                    });
                    todaySteps = index >= 0 ? (DailySteps) stepDays.get(index) : null;
                }
                if (todaySteps != null) {
                    // The quit flag comes from shouldAlive. suppressNotify is true, so the notification
                    // refreshes only when the counter is not meant to be alive.
                    notifyStepsChanged(context, todaySteps.getTotalSteps(), todaySteps.getTotalSeconds(), todaySteps.getTotalCalories(), todaySteps.speed, -1, -1, -1.0, !shouldAlive(context), false, true, true);
                }
                // The last entry is taken as the oldest day; it replaces key_first_date when none
                // is set or when it is earlier.
                DailySteps oldestSteps = (DailySteps) stepDays.get(stepDays.size() - 1);
                SharedPreferences mainPrefs = getMainPrefs(context);
                SharedPreferences.Editor editorEdit = mainPrefs.edit();
                long firstDate = mainPrefs.getLong("key_first_date", -1L);
                if (firstDate < 0L || firstDate > oldestSteps.dayStart) {
                    firstDate = oldestSteps.dayStart;
                    editorEdit.putLong("key_first_date", firstDate);
                }
                updateFirstStepAndMaxRecord(stepDays, firstDate, mainPrefs, editorEdit);
                // 0 invalidates the week totals cache, so getWeekStepOrCalorie recounts from the
                // synced records.
                editorEdit.putLong("key_last_days_in_week_record_date", 0L);
                editorEdit.apply();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_REFRESH_LIST"));
            }
            WorkoutUtils.clearWorkoutCache();
            broadcastConfig(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_EXTRA_CONFIG"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_SET"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getAliveCheckInterval(Context context) {
        if (sAliveCheckInterval == null) {
            sAliveCheckInterval = FeatureFlags.getNumber(context, "key_alive_check_interval", 1800000).intValue();
        }
        return sAliveCheckInterval;
    }

    public static float getStepStride(Context context) {
        // An unset stride falls back to 68 cm, or its inch value for unit 1; 68 is also what
        // getStrideFromHeight gives for the 170 cm default height.
        float f = getMainPrefs(context).getFloat("key_step_stride", -1.0f);
        if (f < 0.0f) {
            if (getCurrentUnitType(context) == 0) {
                f = 68.0f;
            } else {
                f = SpeedCalculator.cmToInches(68.0f);
            }
        }
        return Math.round(f);
    }

    private static void syncBeforeDelete(RestartHandler restartHandler, Activity activity, boolean deleteAccount) {
        // Messages to restartHandler: 1 before the sync and 3 when the sync callback logs out;
        // startDeleteData sends 3 for a null context, and deleteAllData sends 2 when done.
        if (restartHandler != null) {
            restartHandler.sendEmptyMessage(1);
        }
        SignInManager.syncBackup(activity, deleteAccount, new ResetCallback() {
            @Override
            public void onLogout(Context context, boolean deleteAccount) {
                Handler handler = restartHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onDelete(Context context, boolean deleteAccount) {
                StepUtils.startDeleteData(context, restartHandler, deleteAccount);
            }
        });
    }

    public static void startFragmentResult(Context context, Fragment fragment, Intent intent, int i) {
        // Same flags and logging as startActivitySafe, but the result goes to the fragment.
        if (fragment == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            fragment.startActivityForResult(intent, i);
        } catch (Throwable th) {
            EventLogger.logException(context, "Utils-startActivityForResultF", th, false);
        }
    }

    public static void sendUpdateRequest(Context context) {
        // The broadcast is limited to the app's package; failures are printed and dropped.
        try {
            context.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_SERVICE_UPDATE")
                    .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
            if (isDebugMode()) {
                Log.d("SYNC_INFO", "beforeSync send update req");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getHistoryBestBadge(Context context) {
        return getMainPrefs(context).getInt("key_history_best_badge", -1);
    }

    public static Uri resourceUri(Context context, int i) {
        Resources resources = context.getResources();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("android.resource");
        builder.authority("pedometer.stepcounter.calorieburner.pedometerforwalking");
        builder.path(resources.getResourceTypeName(i));
        builder.appendPath(resources.getResourceEntryName(i));
        return builder.build();
    }

    /**
     * Order matters: today is reset while the counter still runs, then the counter is stopped,
     * then the databases are wiped. Message 2 carries deleteAccount. Prefs are not cleared here.
     */
    private static void deleteAllData(boolean deleteAccount, Context context, RestartHandler restartHandler) {
        FileLogger.getInstance().error("RemoveData", "开始删除本地数据 isDeleteAccount = " + deleteAccount);
        resetTodayData(context);
        stopCountAndClearData(context);
        removeLocalData(context);
        if (restartHandler != null) {
            Message message = new Message();
            message.what = 2;
            message.obj = Boolean.valueOf(deleteAccount);
            restartHandler.sendMessage(message);
        }
    }

    public static void startCount(Context context) {
        // Starts the counter without a custom action, so the start is never throttled.
        startCount(context, null);
    }

    public static boolean isFeatureAvailable(Context context) {
        // Needs both Play services and the remote feature switch.
        return PlayServicesUtils.isAvailable() && FeatureFlags.getBoolean(context, RemoteKeys.FEATURE_SWITCH, false);
    }

    public static boolean getBooleanDefaultFalse(Context context, String str) {
        return getBooleanSafe(context, str, false);
    }

    public static int getSavePower(Context context) {
        // sStepSensorType, -1 before detection, is the default, so an unset or negative value
        // falls through to getDefaultSavePower.
        int iIntValue = getMainPrefs(context).getInt("key_save_power", sStepSensorType);
        return iIntValue < 0 ? getDefaultSavePower(context) : iIntValue;
    }

    public static DailySteps loadDaySteps(Context context, long j, StringBuilder sb) {
        // Combines the counter service's snapshot with the database row for day j. A snapshot
        // counts as newer when there is no row, its reset time differs, or it has more steps while
        // the row's latest segment ends no later. A newer snapshot for another date is saved and
        // the row for j returned; a newer snapshot for j is returned with the row's hour records
        // merged in. Example: row 4000 steps and snapshot 4500 with the same reset time and no
        // later row segment gives the snapshot.
        DailySteps serviceSteps = loadServiceSteps(context, sb);
        DailySteps dbSteps = StepRecordDao.queryStepRecord(context, j, sb);
        if (serviceSteps != null) {
            long serviceDate = serviceSteps.dayStart;
            if (serviceDate != j) {
                DailySteps storedSteps = StepRecordDao.getStepRecord(context, serviceDate);
                if (storedSteps == null || storedSteps.getResetTime() != serviceSteps.getResetTime() || storedSteps.getTotalSteps() < serviceSteps.getTotalSteps() && storedSteps.getLatestSegmentEnd() <= serviceSteps.getLatestSegmentEnd()) {
                    StepRecordDao.saveStepRecord(context, serviceSteps);
                }
            } else if (dbSteps == null || dbSteps.getResetTime() != serviceSteps.getResetTime() || dbSteps.getTotalSteps() < serviceSteps.getTotalSteps() && dbSteps.getLatestSegmentEnd() <= serviceSteps.getLatestSegmentEnd()) {
                if (dbSteps != null) {
                    serviceSteps.mergeHourRecords(dbSteps, j);
                }
                return serviceSteps;
            }
        }
        return dbSteps;
    }

    public static void startCount(Context context, String str) {
        // Sends the counter service its config and the optional custom action str. From API 26, a
        // running service is started plainly, and requests carrying str are limited to one per
        // getMinStartCounterTime; a service not running, or a plain start that throws, is started
        // as a foreground service. On success the counter is marked alive.
        Intent intent = new Intent(context, CounterService.class);
        if (str != null) {
            intent.putExtra("bundle_key_custom_action", str);
        }
        putConfigExtras(context, intent);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            StartLogger.getInstance().log(context, "startCount startService counter");
            if (Build.VERSION.SDK_INT >= 26) {
                boolean useForeground = !isCounterServiceRunning(context);
                if (!useForeground) {
                    try {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        long minInterval = getMinStartCounterTime(context);
                        // Only requests with a custom action are throttled; a skipped request
                        // still marks the counter alive below.
                        if (str != null) {
                            long lastStart = sLastServiceStart;
                            if (lastStart == 0L || elapsedRealtime - lastStart > minInterval) {
                                context.startService(intent);
                                sLastServiceStart = elapsedRealtime;
                            }
                        } else {
                            context.startService(intent);
                            sLastServiceStart = elapsedRealtime;
                        }
                    } catch (Exception e) {
                        useForeground = true;
                    }
                }
                if (useForeground) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        EventLogger.logEventWithValues(context, "\u540e\u53f0\u9650\u5236\u7edf\u8ba1", "startForegroundService", null);
                    }
                    context.startForegroundService(intent);
                }
            } else {
                context.startService(intent);
            }
            setShouldAlive(context, true);
            sCounterStarted = true;
        } catch (Exception e) {
            EventLogger.recordCrash(e);
            EventLogger.logException(context, "startCount", e, false);
            // A SecurityException whose text contains "process is bad" restarts the process; a
            // refused foreground start on API 31 and later schedules the default reminder instead.
            if (e instanceof SecurityException && e.toString().contains("process is bad")) {
                AlarmScheduler.restartProcess(context, true);
            } else if (Build.VERSION.SDK_INT >= 31 && e instanceof ForegroundServiceStartNotAllowedException) {
                AlarmScheduler.scheduleReminderDefault(context);
            }
        }
    }

    public static boolean isFeatureBlocked(Context context) {
        return false;
    }

    public static boolean getBooleanSafe(Context context, String str, boolean z) {
        // A read error returns false, not z.
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            return mainPrefs.getBoolean(str, z);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getDefaultSavePower(Context context) {
        // Checked once per process: 2 when the step counter hardware feature is present on API 19
        // and later, otherwise 0.
        if (sStepSensorType < 0) {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (Build.VERSION.SDK_INT >= 19 ? packageManager.hasSystemFeature("android.hardware.sensor.stepcounter") : false) {
                sStepSensorType = 2;
            } else {
                sStepSensorType = 0;
            }
        }
        return sStepSensorType;
    }

    public static DailySteps loadServiceSteps(Context context, StringBuilder sb) {
        // Reads the counter service's snapshot from the service file: step_date plus either
        // step_info_base, decoded by DailySteps.decodeFromString, or step_info as a JSON array.
        // The base string wins when it decodes; a zero date, two empty strings or bad JSON give
        // null. sb, when given, receives the raw values for logging.
        SharedPreferences sharedPreferences = getDeviceProtectedContext(context, "service").getSharedPreferences("service", 4);
        long stepDate = sharedPreferences.getLong("step_date", 0L);
        String stepInfo = sharedPreferences.getString("step_info", "");
        String stepInfoBase = sharedPreferences.getString("step_info_base", "");
        if (sb != null) {
            sb.append(",step_date:");
            sb.append(stepDate);
            sb.append(",step_info_base:");
            sb.append(stepInfoBase);
            sb.append(",step_info:");
            sb.append(stepInfo);
        }
        if (stepDate != 0L && (stepInfo.length() != 0 || stepInfoBase.length() != 0)) {
            try {
                if (stepInfoBase.length() != 0) {
                    DailySteps dailySteps = DailySteps.decodeFromString(context, stepInfoBase, stepDate);
                    if (dailySteps != null) {
                        return dailySteps;
                    }
                }
                if (stepInfo.length() != 0) {
                    return new DailySteps(context, -1L, stepDate, new JSONArray(stepInfo));
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static void openFileChooser(Context context) {
        // Looks among the GET_CONTENT handlers for a file manager and opens its launcher activity,
        // or the home screen when none qualifies; the GET_CONTENT intent itself is never started.
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.addCategory("android.intent.category.OPENABLE");
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> candidates = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String fileManagerPackage = null;
            Set seenPackages = new HashSet<>();
            Iterator<ResolveInfo> it = candidates.iterator();
            while (it.hasNext()) {
                ActivityInfo activityInfo = it.next().activityInfo;
                if (activityInfo == null) {
                    continue;
                }
                String packageName = activityInfo.packageName;
                if (TextUtils.isEmpty(packageName) || seenPackages.contains(packageName)) {
                    continue;
                }
                seenPackages.add(packageName);
                // rank file manager candidates: name hints and system apps score higher
                int score;
                // Scoring: 10 for "file" in the package name, 10 for it in the activity name, 40
                // for a system app and minus 1 for a com.android package. A system app with file
                // in its package scores 50 and is taken; a com.android one scores 49 unless its
                // activity name also has file, giving 59. Each package is scored once.
                if (packageName.toLowerCase().contains("file")) {
                    score = 10;
                } else {
                    score = 0;
                }
                String name = activityInfo.name;
                if (name != null && name.toLowerCase().contains("file")) {
                    score += 10;
                }
                ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    score += 40;
                }
                if (packageName.startsWith("com.android")) {
                    score--;
                }
                if (score >= 50) {
                    fileManagerPackage = packageName;
                    break;
                }
            }
            boolean started = false;
            if (!TextUtils.isEmpty(fileManagerPackage)) {
                Intent launchIntent = new Intent("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                launchIntent.setPackage(fileManagerPackage);
                try {
                    List<ResolveInfo> launchers = packageManager.queryIntentActivities(launchIntent, 0);
                    ActivityInfo launcherInfo;
                    if (launchers.size() > 0 && (launcherInfo = launchers.get(0).activityInfo) != null) {
                        launchIntent.setClassName(launcherInfo.packageName, launcherInfo.name);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);
                        started = true;
                    }
                } catch (Exception unused) {
                }
            }
            // With no launchable file manager the home screen opens instead.
            if (!started) {
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addCategory("android.intent.category.HOME");
                startActivitySafe(context, homeIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean shouldShowBannerAd(Context context) {
        // Needs ads not removed, a screen at least 565 dp tall and flag D on.
        return !isAdsRemoved(context) && ViewUtils.getScreenHeightDp(context) >= 565.0f && FeatureFlags.isFlagDEnabled(context);
    }

    public static String getLanguageCode(Context context) {
        // Cached in sLanguageCode until clearLanguageCode or resetAllCache.
        if (TextUtils.isEmpty(sLanguageCode)) {
            sLanguageCode = LocaleUtils.getLanguageCode(context);
        }
        return sLanguageCode;
    }

    public static int getSensitivity(Context context) {
        // Values outside 1 to 5 read as 3, the default.
        int sensitivity = SensitivityPrefs.get(context, 3);
        return sensitivity <= 5 && sensitivity >= 1 ? sensitivity : 3;
    }

    public static void showAchievementNotify(Context context, int type, int value) {
        // type and value ride as extras to NotificationService; a failed start is logged.
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_ACHIEVEMENT");
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startService(intent);
        } catch (Exception e) {
            EventLogger.logException(context, "showAlarm", e, false);
        }
    }

    public static void startServiceSafe(Context context, Class<? extends Service> cls) {
        try {
            context.startService(new Intent(context, cls));
        } catch (Exception e) {
            EventLogger.logException(context, "startService", e, false);
        }
    }

    /**
     * Converts and clamps profile values from unit fromUnit to unit toUnit (0 metric, 1 imperial). heightAndStride selects
     * height and stride; otherwise weight. Values come from the stored prefs, so earlier puts on
     * the same editor are not seen. Only the selected group and the unit are written. Bounds are
     * 25..250 cm for height, 10..100 cm for stride and 15..300.9 kg for weight, each applied in
     * the target unit.
     */
    public static void changeUnit(Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor, int fromUnit, int toUnit, boolean heightAndStride, boolean notify) {
        float height;
        float stride;
        float weight;
        if (toUnit == 1) {
            float poundsWeight;
            if (fromUnit == 0) {
                if (heightAndStride) {
                    float storedHeight = sharedPreferences.getFloat("key_height", 170.0f);
                    float storedStride = sharedPreferences.getFloat("key_step_stride", 68.0f);
                    height = clampUnitValue(storedHeight, 0, true, 25, 250);
                    stride = clampUnitValue(storedStride, 0, true, 10, 100);
                    weight = 0.0f;
                } else {
                    poundsWeight = SpeedCalculator.kilogramsToPounds(sharedPreferences.getFloat("key_weight", 70.0f));
                    // Weight bounds are 15 and 300.9 kg converted to pounds and rounded to one
                    // decimal; the value itself is clamped but not rounded.
                    weight = Math.min(Math.max(poundsWeight, SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(15.0f))), SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(300.9f)));
                    stride = 0.0f;
                    height = 0.0f;
                }
            } else if (heightAndStride) {
                float storedHeight = sharedPreferences.getFloat("key_height", Math.round(SpeedCalculator.cmToInches(170.0f)));
                float storedStride = sharedPreferences.getFloat("key_step_stride", Math.round(SpeedCalculator.cmToInches(68.0f)));
                height = clampUnitValue(storedHeight, 1, false, 25, 250);
                stride = clampUnitValue(storedStride, 1, false, 10, 100);
                weight = 0.0f;
            } else {
                poundsWeight = sharedPreferences.getFloat("key_weight", SpeedCalculator.kilogramsToPounds(70.0f));
                weight = Math.min(Math.max(poundsWeight, SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(15.0f))), SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(300.9f)));
                stride = 0.0f;
                height = 0.0f;
            }
        } else {
            float max;
            if (fromUnit == 1) {
                if (heightAndStride) {
                    float storedHeight = sharedPreferences.getFloat("key_height", Math.round(SpeedCalculator.cmToInches(170.0f)));
                    float storedStride = sharedPreferences.getFloat("key_step_stride", Math.round(SpeedCalculator.cmToInches(68.0f)));
                    height = clampUnitValue(storedHeight, 1, true, 25, 250);
                    stride = clampUnitValue(storedStride, 1, true, 10, 100);
                    weight = 0.0f;
                } else {
                    max = Math.max(SpeedCalculator.poundsToKg(sharedPreferences.getFloat("key_weight", SpeedCalculator.kilogramsToPounds(70.0f))), 15.0f);
                    // Metric weight is clamped to 15..300.9 kg without rounding.
                    weight = Math.min(max, 300.9f);
                    stride = 0.0f;
                    height = 0.0f;
                }
            } else if (heightAndStride) {
                float storedHeight = sharedPreferences.getFloat("key_height", 170.0f);
                float storedStride = sharedPreferences.getFloat("key_step_stride", 68.0f);
                height = clampUnitValue(storedHeight, 0, false, 25, 250);
                stride = clampUnitValue(storedStride, 0, false, 10, 100);
                weight = 0.0f;
            } else {
                max = Math.max(sharedPreferences.getFloat("key_weight", 70.0f), 15.0f);
                weight = Math.min(max, 300.9f);
                stride = 0.0f;
                height = 0.0f;
            }
        }
        Log.d("ftd", "changeUnit: height = " + height + " stride = " + stride + " weight = " + weight + " toUnit = " + toUnit);
        if (heightAndStride) {
            editor.putFloat("key_height", height);
            editor.putFloat("key_step_stride", stride);
        } else {
            editor.putFloat("key_weight", weight);
        }
        editor.putInt("key_unit_type", toUnit);
        if (notify) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE"));
        }
    }

    public static Spanned colorSpannedText(String text, int color) {
        return colorSpan(text, color, 0, text.length());
    }

    public static boolean isProfileSet(Context context) {
        // Defaults to true, so the profile counts as set until written false.
        return getMainPrefs(context).getBoolean("key_setprofile", true);
    }

    /**
     * Training extras are added only when trainingSteps >= 0; callers pass -1 for none.
     */
    private static void notifyAllSteps(Context context, int steps, int seconds, double calories, double speed, int trainingSteps, int trainingSeconds, double trainingCalories, boolean counterQuit,
            boolean dateChanged, boolean dbChanged) {
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS");
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_seconds", seconds);
        intent.putExtra("bundle_key_calorie", calories);
        intent.putExtra("bundle_key_now_speed", speed);
        intent.putExtra("bundle_key_counter_is_quit", counterQuit);
        intent.putExtra("bundle_key_date_changed", dateChanged);
        intent.putExtra("bundle_key_db_changed", dbChanged);
        if (trainingSteps >= 0) {
            intent.putExtra("bundle_key_training_steps", trainingSteps);
            intent.putExtra("bundle_key_training_seconds", trainingSeconds);
            intent.putExtra("bundle_key_training_calorie", trainingCalories);
        }
        // setFlags replaces any flags set before; FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
        // reach the app's receivers even when the package is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            try {
                EventLogger.logException(context, "notifyAllSteps", e, false);
            } catch (Exception logError) {
                logError.printStackTrace();
            }
        }
    }

    public static void openAppSettings(Context context) {
        // The settings page opens in a new task that stays out of history and recents.
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setData(Uri.fromParts("package", "pedometer.stepcounter.calorieburner.pedometerforwalking", null));
        startActivitySafe(context, intent);
    }

    /**
     * The source unit is always taken as the opposite of toUnit, so this always converts. When the
     * stored unit already equals toUnit, the values are converted a second time.
     */
    public static void changeUnitAndRecord(Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor, int toUnit, boolean heightAndStride, boolean notify) {
        changeUnit(context, sharedPreferences, editor, toUnit == 1 ? 0 : 1, toUnit, heightAndStride, notify);
    }

    /**
     * length is a length, not an end: the span covers [start, start + length).
     */
    public static Spanned colorSpan(String text, int color, int start, int length) {
        SpannableString spannableString = new SpannableString(text);
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        spannableString.setSpan(new TextAppearanceSpan(null, 0, -1, colorStateList, null), start, length + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean isSoftFreqCheckEnabled(Context context) {
        if (sSoftFreqCheckEnable == null) {
            sSoftFreqCheckEnable = FeatureFlags.getNumber(context, "key_soft_freq_check_enable", 1).intValue();
        }
        return sSoftFreqCheckEnable.intValue() != 0;
    }

    public static void broadcastConfig(Context context) {
        // putConfigExtras also updates SpeedCalculator's scales, so each config broadcast
        // refreshes them in this process as well.
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG");
        putConfigExtras(context, intent);
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        context.sendBroadcast(intent);
    }

    public static void stopCount(Context context) {
        // key_should_alive goes false before the pause broadcast, so config sent afterwards
        // carries the stopped state.
        setShouldAlive(context, false);
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        context.sendBroadcast(intent);
        FileLogger.getInstance().appendSecondary(context, "StepUtils stopCount");
    }

    public static void checkUpgradeEvent(Context context) {
        // Reads the event written by checkUpgradeFeature, shaped as <kind>_83_<code>. String.split
        // drops trailing empty parts, so "normal_83_" gives two parts and is cleared as invalid.
        // With three parts the last must parse to 83, with four the fourth. A match is recorded
        // once and cleared; a mismatch, or a parse failure that leaves 0, keeps the event for a
        // later call.
        if (context == null) {
            return;
        }
        String eventInfo = accessNonsenseString(context, "KEY_UPGRADE_EVENT_INFO", null, null);
        FileLogger.getInstance().error("UpgradeFeature", "GAUtils = " + eventInfo);
        if (TextUtils.isEmpty(eventInfo)) {
            return;
        }
        String[] parts = eventInfo.split("_");
        if (parts.length != 3 && parts.length != 4) {
            setUpgradeEvent(context, "");
            return;
        }
        if (parts.length == 3) {
            int versionCode = 0;
            try {
                versionCode = Integer.parseInt(parts[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (versionCode != 83) {
                return;
            }
        } else {
            if (parts.length != 4) {
                return;
            }
            int versionCode = 0;
            try {
                versionCode = Integer.parseInt(parts[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (versionCode != 83) {
                return;
            }
        }
        AnalyticsLogger.instance.recordOncePair(context, "track_update", "update_suc", eventInfo);
        setUpgradeEvent(context, "");
    }

    public static SharedPreferences getConfigCachePrefs(Context context) {
        // Holds key_should_alive, moved here from the main config file by setShouldAlive.
        WeakReference<SharedPreferences> weakReference = sConfigCacheRef;
        SharedPreferences sharedPreferences = weakReference != null ? weakReference.get() : null;
        if (sharedPreferences == null) {
            sharedPreferences = getDeviceProtectedContext(context, "config_cache").getSharedPreferences("config_cache", 0);
            sConfigCacheRef = new WeakReference<>(sharedPreferences);
        }
        return sharedPreferences;
    }

    public static boolean isSoftWakelockEnabled(Context context) {
        // Default 1, so the soft wakelock is on unless the flag turns it off.
        if (sSoftWakelockEnable == null) {
            sSoftWakelockEnable = FeatureFlags.getNumber(context, "key_soft_wakelock_enable", 1).intValue();
        }
        return sSoftWakelockEnable.intValue() != 0;
    }

    public static void notifyStepsChanged(Context context, int steps, int seconds, double calories, double speed, int trainingSteps, int trainingSeconds, double trainingCalories, boolean counterQuit,
            boolean dateChanged, boolean dbChanged, boolean suppressNotify) {
        notifyAllSteps(context, steps, seconds, calories, speed, trainingSteps, trainingSeconds, trainingCalories, counterQuit, dateChanged, dbChanged);
        // The test groups as (!suppressNotify && throttle elapsed) || counterQuit. A quit counter (counterQuit) always refreshes
        // the notification. Otherwise suppressNotify suppresses the refresh, and without suppressNotify it runs at most
        // once per getMinStartNotifyTime (5000 ms by default). updateNotification receives !counterQuit, so
        // the quit extra it writes ends up equal to counterQuit.
        if (!suppressNotify && SystemClock.elapsedRealtime() > sLastNotifyTime + getMinStartNotifyTime(context) || counterQuit) {
            updateNotification(context, steps, calories, !counterQuit);
        }
    }

    public static void stopCountAndClearData(Context context) {
        // With the counter running, it is asked to clear the app data; otherwise the close-process
        // action is sent.
        setShouldAlive(context, false);
        context.sendBroadcast((isCounterServiceRunning(context)
                ? new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLEAR_APP_DATA")
                : new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLOSE_PROCESS"))
                .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
        FileLogger.getInstance().appendSecondary(context, "StepUtils stopCountAndClearData");
    }

    public static boolean accessBooleanPref(Context context, String key, Boolean value, boolean defValue) {
        // A null value reads; any other value is written only when it differs and then returned.
        SharedPreferences mainPrefs = getMainPrefs(context);
        boolean stored = mainPrefs.getBoolean(key, defValue);
        if (value == null) {
            return stored;
        }
        if (value.booleanValue() != stored) {
            mainPrefs.edit().putBoolean(key, value.booleanValue()).apply();
        }
        return value.booleanValue();
    }

    public static ArrayList<ConfigItem> getConfigList(Context context) {
        // Builds a typed list from the config file for sConfigKeys, in that order. Six profile
        // keys get defaults when unset; other unset keys are skipped. Each item carries the
        // timestamp from <key>_HSpEdit_TS, 0 when absent, and setConfigList writes the same pair
        // back.
        Map all = getConfigPrefs(context).getAll();
        ArrayList<ConfigItem> list = new ArrayList<>();
        for (String key : sConfigKeys) {
            ConfigItem.Type none = ConfigItem.Type.NONE;
            Object value = all.get(key);
            if (value == null) {
                // defaults for profile values that were never written
                if ("key_gender".equals(key)) {
                    value = 0;
                } else if ("key_stride_from_height".equals(key)) {
                    value = Boolean.TRUE;
                } else if ("key_step_stride".equals(key)) {
                    value = 68.0f;
                } else if ("key_unit_type".equals(key)) {
                    value = -1;
                } else if ("key_height".equals(key)) {
                    value = 170.0f;
                } else if ("key_weight".equals(key)) {
                    value = 70.0f;
                }
            }
            long timestamp = 0L;
            Object timestampValue = all.get(key + "_HSpEdit_TS");
            if (timestampValue instanceof Long) {
                timestamp = (Long) timestampValue;
            }
            ConfigItem.Type type;
            if (value instanceof String) {
                type = ConfigItem.Type.STRING;
            } else if (value instanceof Long) {
                type = ConfigItem.Type.LONG;
            } else if (value instanceof Integer) {
                type = ConfigItem.Type.INT;
            } else if (value instanceof Float) {
                type = ConfigItem.Type.FLOAT;
            } else if (value instanceof Boolean) {
                type = ConfigItem.Type.BOOLEAN;
            } else {
                type = none;
            }
            if (type != none) {
                list.add(new ConfigItem(key, type, value, timestamp));
            }
        }
        return list;
    }

    public static String getHeightStrideText(Context context) {
        // Formats the height, through formatHeightText, in the current unit.
        return formatHeightText(context, getHeight(context), getCurrentUnitType(context));
    }

    public static void checkAchievementNotification(Context context) {
        if (context == null) {
            return;
        }
        // Unlock state is updated before the broadcast, so receivers see the current achievements.
        UnlockTrack.updateUnlocks(context);
        Intent intent = new Intent("ACTION_BROADCAST_CHECK_ACHIEVEMENT_NOTIFICATION");
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        context.sendBroadcast(intent);
    }

    public static boolean checkCountRunning(Context context) {
        // Loads today's totals at most once per date. On a new date it reads them through
        // loadDaySteps and either asks the running service for fresh data or publishes the loaded
        // totals itself, returning whether the service runs; on a date already loaded it returns
        // true without checking the service.
        long todayDateNumber = DateUtils.getTodayDateNumber();
        if (isLogEnabled()) {
            Log.d("InitSteps", "load date " + sLoadDate + ",now date " + todayDateNumber);
        }
        if (sLoadDate != todayDateNumber) {
            sLoadDate = todayDateNumber;
            DailySteps dailySteps = loadDaySteps(context, todayDateNumber, null);
            boolean running = isCounterServiceRunning(context);
            applyTodaySteps(context, dailySteps, running);
            return running;
        }
        return true;
    }

    public static boolean isClickedAd50Tab(Context context, Integer num) {
        return 1 == accessVersionPref(context, "clickedAd50Tab", num, 0);
    }

    /**
     * Registers a receiver of the app's own actions that other apps can't reach: not exported from
     * API 33, and below it behind the signature permission that the manifest declares.
     */
    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static SharedPreferences getMainPrefs(Context context) {
        // Returns the config file wrapped in PrefsWrapper; getConfigPrefs returns the same file
        // unwrapped.
        WeakReference<PrefsWrapper> weakReference = sPrefsWrapperRef;
        PrefsWrapper prefsWrapper = weakReference != null ? weakReference.get() : null;
        if (prefsWrapper == null) {
            SharedPreferences sharedPreferences = getDeviceProtectedContext(context, "config").getSharedPreferences("config", 0);
            prefsWrapper = new PrefsWrapper(sharedPreferences);
            sPrefsWrapperRef = new WeakReference<>(prefsWrapper);
        }
        return prefsWrapper;
    }

    /**
     * Unit 0 shows whole centimetres. Otherwise height is inches, split into feet and inches with
     * truncation: 70 gives 5 ft and 10 in.
     */
    public static String formatHeightText(Context context, float height, int unit) {
        if (unit == 0) {
            return String.format(Locale.ENGLISH, "%.0f %s", Float.valueOf(height), context.getString(R.string.unit_cm));
        }
        int inches = (int) height;
        int feet = inches / 12;
        return String.format(Locale.ENGLISH, "%d %s %d %s", Integer.valueOf(feet), context.getString(R.string.unit_ft), Integer.valueOf(inches - (feet * 12)), context.getString(R.string.unit_inch));
    }

    public static void applyTodaySteps(Context context, DailySteps dailySteps, Boolean bool) {
        // Copies a day's totals into the statics, or zeros them for null, and sets sNowSpeed to 0.
        // A null bool stops there; true asks the running service for data; false records today in
        // StepRepository, broadcasts the totals with the quit and date-changed flags set, and
        // sends a local status update.
        int reached = 0;
        if (dailySteps != null) {
            sTodaySteps = dailySteps.getTotalSteps();
            sTodaySeconds = dailySteps.getTotalSeconds();
            sTodayCalorie = dailySteps.getTotalCalories();
            sTodayDistance = dailySteps.getTotalDistance();
            if (sTodaySteps >= getGoal(context)) {
                reached = 1;
            }
        } else {
            sTodaySteps = 0;
            sTodaySeconds = 0;
            sTodayCalorie = 0.0;
            sTodayDistance = 0.0;
        }
        sGoalReached = reached;
        sNowSpeed = 0.0;
        if (bool != null) {
            String message;
            if (bool) {
                context.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_DATA")
                        .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
                if (!isLogEnabled()) {
                    return;
                }
                message = "req data";
            } else {
                StepRepository.getInstance(context).recordToday(context, sTodaySteps, sTodaySeconds, sNowSpeed, sTodayCalorie, false, null);
                notifyAllSteps(context, sTodaySteps, sTodaySeconds, sTodayCalorie, sNowSpeed, -1, -1, -1.0, true, true, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
                if (!isLogEnabled()) {
                    return;
                }
                message = "update today";
            }
            Log.d("InitSteps", message);
        }
    }

    public static void tryInitTodaySteps(Context context) {
        // Like checkCountRunning but only fills the statics, with no broadcasts.
        long todayDateNumber = DateUtils.getTodayDateNumber();
        if (isLogEnabled()) {
            Log.d("tryInitTodaySteps", "load date " + sLoadDate + ",now date " + todayDateNumber);
        }
        if (sLoadDate != todayDateNumber) {
            sLoadDate = todayDateNumber;
            applyTodaySteps(context, loadDaySteps(context, todayDateNumber, null), null);
        }
    }

    public static int accessCurrentVersion(Context context, Integer num) {
        return accessVersionPref(context, "currentVersion", num, -1);
    }

    private static int isImperialCountry(String str) {
        // Returns a unit type: 1 for the listed country codes, 0 for any other code or null.
        if (str == null) {
            return 0;
        }
        String lowerCase = str.toLowerCase();
        if (!lowerCase.equals("us") && !lowerCase.equals("gb") && !lowerCase.equals("ca") && !lowerCase.equals("au") && !lowerCase.equals("nz")
                && !lowerCase.equals("ie") && !lowerCase.equals("in") && !lowerCase.equals("my") && !lowerCase.equals("lk") && !lowerCase.equals("hk")) {
            return 0;
        }
        return 1;
    }

    public static String getStrideText(Context context) {
        // Formats through formatHeightText, so an imperial stride shows as feet and inches.
        return formatHeightText(context, getStrideValue(context), getCurrentUnitType(context));
    }

    private static void startDeleteData(Context context, RestartHandler restartHandler, boolean deleteAccount) {
        // The delete state, 1 for an account and 2 for data only, is committed synchronously
        // before the work starts, so checkPendingDelete can redo the delete if the process dies
        // part way.
        if (context == null) {
            if (restartHandler != null) {
                restartHandler.sendEmptyMessage(3);
            }
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_STOP_DRIVE_SYNC"));
        getCachePrefs(context).edit().putInt("key_delete_local_dataing", deleteAccount ? 1 : 2).commit();
        new Thread(() -> deleteAllData(deleteAccount, context, restartHandler)).start();
    }

    /**
     * startTime is a start time and duration a duration, both in milliseconds. The remainder is split into days,
     * hours, minutes, seconds and milliseconds. Example: 90061001 ms left gives [1, 1, 1, 1, 1].
     * Returns false and leaves parts untouched when time is up or parts has fewer than five slots.
     */
    public static boolean splitRemainingTime(long startTime, long duration, int[] parts) {
        long remaining = duration - (System.currentTimeMillis() - startTime);
        int i = 0;
        if (parts != null && parts.length >= sTimeUnitMillis.length && remaining >= 0L) {
            Arrays.fill(parts, 0);
            while (true) {
                int[] units = sTimeUnitMillis;
                if (i >= units.length) {
                    return true;
                }
                parts[i] = (int) (remaining / units[i]);
                remaining -= (long) parts[i] * units[i];
                i++;
            }
        }
        return i != 0;
    }

    public static boolean isDayEnabled(Context context, int day, long dayBits) {
        // day is 1-based: 1 tests bit 0. The remainder can be negative for day <= 0, so -1 wraps to
        // bit 6. Example: day = 3 tests bit 2, mask 4.
        int dayIndex = (day - 1) % 7;
        return (dayBits & 1 << (dayIndex < 0 ? dayIndex + 7 : dayIndex)) != 0L;
    }

    public static Context getDeviceProtectedContext(Context context, String str) {
        // From API 24, a context not already in device-protected storage is switched to it and the
        // named prefs file is moved over on each call, so the file is readable before the user
        // unlocks. Below API 24 the context is returned unchanged.
        if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
            Context contextCreateDeviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
            contextCreateDeviceProtectedStorageContext.moveSharedPreferencesFrom(context, str);
            context = contextCreateDeviceProtectedStorageContext;
        }
        return context;
    }

    public static String getWeightText(Context context) {
        // getWeight is already in the display unit, so only the unit label differs.
        float weight = getWeight(context);
        if (getUnitTypeOrDefault(context) == 0) {
            return String.format(Locale.ENGLISH, "%.1f %s", Float.valueOf(weight), context.getString(R.string.unit_kg));
        }
        return String.format(Locale.ENGLISH, "%.1f %s", Float.valueOf(weight), context.getString(R.string.unit_lb));
    }

    public static void requestLocationPermission(Fragment fragment, int i) {
        // Only an added, attached fragment asks; below API 23 there are no runtime permissions, so
        // nothing is requested.
        if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
            String[] permissions = getLocationPermissions();
            if (Build.VERSION.SDK_INT >= 23) {
                fragment.requestPermissions(permissions, i);
            }
        }
    }

    public static void refreshCounterNotify(Context context) {
        // Broadcast limited to the app's package; a null context does nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REFRESH_COUNTER_NOTIFY");
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        context.sendBroadcast(intent);
    }

    public static void resetWeekRecordIfPast(Context context, long j) {
        // Any j before today, including -1, clears the week cache and badge date.
        if (j < DateUtils.getTodayDateNumber()) {
            resetWeekRecordDate(context);
        }
    }

    public static Spanned iconSpan(Context context, String str, int i) {
        // The image span covers the first of two leading spaces; the second separates it from str.
        // Zero or negative intrinsic sizes become 1 so the bounds are never empty. With no icon id
        // or drawable, str comes back unstyled.
        Drawable drawable;
        SpannableString spannableString;
        if (i != 0 && (drawable = AppCompatResources.getDrawable(context, i)) != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, intrinsicWidth <= 0 ? 1 : intrinsicWidth, intrinsicHeight <= 0 ? 1 : intrinsicHeight);
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable);
            spannableString = new SpannableString("  " + str);
            spannableString.setSpan(centeredImageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = null;
        }
        return spannableString == null ? new SpannableString(str) : spannableString;
    }

    public static float getStepDuration(Context context) {
        return getMainPrefs(context).getFloat("key_step_duration", 1.0f);
    }

    public static void resetWeekRecordDate(Context context) {
        getMainPrefs(context).edit().putLong("key_last_days_in_week_record_date", 0L).putLong("key_got_badge_date", 0L).apply();
        if (isDebugMode()) {
            Log.d("StepUtils", "week record date was reset");
        }
    }

    private static void updateFirstDayOfWeek(Context context, String language, String country) {
        String lang = language.toLowerCase();
        String region = country.toLowerCase();
        System.out.println(region + "==updateFirstDayOfWeek==" + lang);
        if (!lang.equals("zh") && !lang.equals("in") && !lang.equals("tr") && !lang.equals("de") && !lang.equals("it")
                && !lang.equals("ru") && !lang.equals("es")) {
            if (!lang.equals("pt")) {
                if (!lang.equals("ko")) {
                    if (lang.equals("ar")) {
                        setFirstOfWeek(context, 6);
                    }
                    return;
                }
                setFirstOfWeek(context, 0);
                return;
            }
            if (!region.equals("pt")) {
                setFirstOfWeek(context, 0);
                return;
            }
        }
        setFirstOfWeek(context, 1);
    }

    public static int accessEmotionalFlag(Context context, Integer num) {
        return accessVersionPref(context, "emotional", num, 0);
    }

    public static Spanned iconSpanAfter(Context context, String str, int i) {
        // The span covers the appended trailing space at index str.length(), placing the icon
        // after the text.
        Drawable drawable;
        SpannableString spannableString;
        if (i != 0 && (drawable = AppCompatResources.getDrawable(context, i)) != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, intrinsicWidth <= 0 ? 1 : intrinsicWidth, intrinsicHeight <= 0 ? 1 : intrinsicHeight);
            TrailingDrawableSpan trailingDrawableSpan = new TrailingDrawableSpan(drawable);
            spannableString = new SpannableString(str + " ");
            int length = str.length();
            spannableString.setSpan(trailingDrawableSpan, length, length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = null;
        }
        return spannableString == null ? new SpannableString(str) : spannableString;
    }

    public static long getMaxRecordDate(Context context) {
        // -1 when no first date is stored or the record falls in the first week of use, matching
        // the rule that first-week bests are never reported.
        SharedPreferences mainPrefs = getMainPrefs(context);
        long firstDate = mainPrefs.getLong("key_first_date", -1L);
        if (firstDate < 0) {
            return -1L;
        }
        long recordDate = mainPrefs.getLong("key_max_record_date", -1L);
        long firstStepDate = mainPrefs.getLong("key_first_step_date", -1L);
        if (DateUtils.isSameWeek(context, firstStepDate > 0 && firstStepDate < firstDate ? firstStepDate : firstDate, recordDate)) {
            return -1L;
        }
        return recordDate;
    }

    public static void resetTodayData(Context context) {
        // Broadcasts a reset for today, reopens goal reporting and clears today's near-goal entry.
        // When the counter service is not running, it also clears today's row and stamps its reset
        // time, empties the service snapshot with commit, zeroes the statics and notifies
        // listeners.
        long todayDateNumber = DateUtils.getTodayDateNumber();
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_RESET_DATA");
        intent.putExtra("bundle_key_date", todayDateNumber);
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        context.sendBroadcast(intent);
        SharedPreferences mainPrefs = getMainPrefs(context);
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        boolean changed = resetCanReGoalDate(mainPrefs, editorEdit, Integer.MAX_VALUE);
        // Matches only an entry stored with no state bits; one marked by checkNearlyGoal's other
        // mode carries bit 28 and is left.
        if (mainPrefs.getLong("key_nearly_goal_date", -1L) == todayDateNumber) {
            editorEdit.putLong("key_nearly_goal_date", -1L);
            changed = true;
        }
        if (changed) {
            editorEdit.apply();
        }
        if (!isCounterServiceRunning(context)) {
            DailySteps dailySteps = StepRecordDao.getStepRecord(context, todayDateNumber);
            if (dailySteps == null) {
                dailySteps = new DailySteps(context, -1L, todayDateNumber, null);
            }
            dailySteps.clearHours();
            dailySteps.setResetTime(System.currentTimeMillis());
            StepRecordDao.saveStepRecord(context, dailySteps);
            boolean commit = getDeviceProtectedContext(context, "service").getSharedPreferences("service", 4).edit().putLong("step_date", 0L)
                    .putString("step_info", "").putString("step_info_base", "").commit();
            if (isDebugMode()) {
                Log.d("StepUtils", "resetTodayData clean service sp " + commit);
            }
            sTodaySeconds = 0;
            sTodaySteps = 0;
            // 0 is never today, so the next checkCountRunning or tryInitTodaySteps reloads today.
            sLoadDate = 0L;
            sNowSpeed = 0.0;
            sTodayDistance = 0.0;
            sGoalReached = 0;
            notifyStepsChanged(context, 0, 0, 0.0, 0.0, -1, -1, -1.0, !shouldAlive(context), false, true, false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
            StepRepository.getInstance(context).recordToday(context, 0, 0, 0.0, 0.0, true, null);
            if (FeatureFlags.isAchievementCheckEnabled(context)) {
                UnlockTrack.updateUnlocks(context);
            }
        }
    }

    public static void refreshTodayData(Context context) {
        // Only the stored step-day count is refreshed; the today statics are left as they are.
        refreshAllStepCount(context, false);
    }

    public static float accessFloatPref(Context context, String key, Float value, float defValue) {
        // A null value reads; any other value is written only when it differs and then returned.
        SharedPreferences mainPrefs = getMainPrefs(context);
        float stored = mainPrefs.getFloat(key, defValue);
        if (value == null) {
            return stored;
        }
        if (value.floatValue() != stored) {
            mainPrefs.edit().putFloat(key, value.floatValue()).apply();
        }
        return value.floatValue();
    }

    public static Spanned spanWithStyle(CharSequence charSequence, String str) {
        return textAppearanceSpan(charSequence, str, -1);
    }

    public static CharSequence formatStepCount(Context context, int i) {
        // Below 1000 plain digits, below a million grouped by formatNumber, above that thousands
        // rounded half up with a half-size k: 1234567 becomes 1,235k.
        if (i < 1000) {
            return String.valueOf(i);
        }
        if (i < 1000000) {
            return formatNumber(context, i);
        }
        String str = formatNumber(context, new BigDecimal(i / 1000.0f).setScale(0, RoundingMode.HALF_UP).intValue()) + "k";
        SpannableString spannableString = new SpannableString(str);
        int length = spannableString.length();
        int lastIndex = length - 1;
        int start = lastIndex >= 0 ? lastIndex : 0;
        spannableString.setSpan(new RelativeSizeSpan(0.5f), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void saveBooleanPref(Context context, String str, boolean z) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            mainPrefs.edit().putBoolean(str, z).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refreshAllStepCount(Context context, boolean z) {
        // A null context falls back to the application context; if that is null too, nothing is
        // counted.
        if (context == null) {
            context = MyApp.getAppContext();
        }
        if (context == null) {
            return;
        }
        StepUtils.sAllStepCount = StepRecordDao.getStepDaysCount(context, z);
    }

    public static int updateBadge(Context context, int i, double d) {
        // i and d are today's steps and calories; the rest of the week comes from
        // getWeekStepOrCalorie. Levels from AchievementsFragment are shifted down by one, so -1
        // means none. Stored levels belong to the week start date; a new week, or totals below a
        // stored level, reset both to -1. Returns a new step level above the stored one, also
        // setting key_recent_got_badge and maybe the history best, otherwise -1.
        boolean changed = false;
        int iIntValue = i + getWeekStepOrCalorie(context, 0).intValue();
        boolean shouldApply = true;
        double dDoubleValue = d + getWeekStepOrCalorie(context, 1).doubleValue();
        int stepBadge = AchievementsFragment.selectBadgeLevel(null, iIntValue) - 1;
        int calorieBadge = AchievementsFragment.countCalorieGoalsBelow(dDoubleValue) - 1;
        SharedPreferences mainPrefs = getMainPrefs(context);
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Moves the calendar to the first day of this week; its date number identifies the badge
        // week.
        calendar.add(Calendar.DAY_OF_YEAR, DateUtils.getFirstDayOffset(context, calendar.getTimeInMillis()));
        long dateNumber = DateUtils.toDateNumber(calendar);
        int iGetInt = mainPrefs.getInt("key_got_badge", -1);
        int iGetInt2 = mainPrefs.getInt("key_got_badge_calorie", -1);
        if (dateNumber != mainPrefs.getLong("key_got_badge_date", 0L) || stepBadge < iGetInt || calorieBadge < iGetInt2) {
            editorEdit.putLong("key_got_badge_date", dateNumber);
            editorEdit.putInt("key_got_badge", -1);
            editorEdit.putInt("key_got_badge_calorie", -1);
            changed = true;
            iGetInt = -1;
            iGetInt2 = -1;
        }
        if (stepBadge > iGetInt) {
            editorEdit.putInt("key_got_badge", stepBadge);
            editorEdit.putBoolean("key_recent_got_badge", true);
            if (stepBadge > mainPrefs.getInt("key_history_best_badge", -1)) {
                editorEdit.putInt("key_history_best_badge", stepBadge);
            }
            changed = true;
        } else {
            stepBadge = -1;
        }
        if (calorieBadge > iGetInt2) {
            editorEdit.putInt("key_got_badge_calorie", calorieBadge);
        } else {
            // With no new calorie level, the editor is applied only if earlier steps changed it.
            shouldApply = changed;
        }
        if (shouldApply) {
            editorEdit.apply();
        }
        return stepBadge;
    }

    public static Spanned textAppearanceSpan(CharSequence charSequence, String str, int i) {
        // Style 1 is Typeface.BOLD; i is the text size given to TextAppearanceSpan, -1 from
        // spanWithStyle.
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(new TextAppearanceSpan(str, 1, i, null, null), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static float getStrideValue(Context context) {
        // Unless an explicit stride is chosen, the stride is derived from the height.
        if (!getBooleanSafe(context, "key_stride_from_height", true)) {
            return getStepStride(context);
        }
        return getStrideFromHeight(context, getHeight(context));
    }

    /**
     * All values are sent in metric: stride in cm and weight in kg, whatever the display unit. The
     * same values are passed to SpeedCalculator.setScales.
     */
    public static void putConfigExtras(Context context, Intent intent) {
        float stepDuration = getStepDuration(context);
        intent.putExtra("key_step_duration", stepDuration);
        intent.putExtra("key_sensitivity_new_2", getSensitivity(context));
        intent.putExtra("key_save_power", getSavePower(context));
        intent.putExtra("key_notification", isNotificationEnabled(context));
        intent.putExtra("key_force_use_soft", isForceUseSoft(context));
        intent.putExtra("key_goal", getGoal(context));
        intent.putExtra("key_should_alive", shouldAlive(context));
        intent.putExtra("key_google_fit_authed", getBooleanDefaultFalse(context, "key_google_fit_authed"));
        float strideValue = getStrideValue(context);
        float weight = getWeight(context);
        if (getCurrentUnitType(context) != 0) {
            strideValue = SpeedCalculator.inchesToCm(strideValue);
        }
        if (getUnitTypeOrDefault(context) != 0) {
            weight = SpeedCalculator.poundsToKg(weight);
        }
        intent.putExtra("key_step_stride", strideValue);
        intent.putExtra("key_weight", weight);
        SpeedCalculator.getInstance(context).setScales(strideValue, stepDuration, weight);
    }

    public static long incrementIdleTryWakeCount(Context context, SharedPreferences sharedPreferences) {
        // recordDailyKillCount reports this count and sets it back to 0 on the first call of a new
        // UTC day.
        long count = sharedPreferences.getLong("key_idle_try_wake_count", 0L);
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        long newCount = count + 1L;
        editorEdit.putLong("key_idle_try_wake_count", newCount).apply();
        return newCount;
    }

    public static void checkUpgradeFeature(Context context) {
        // Only when no event is pending: stores a normal or major event tagged with 83 and the
        // stored key_upgrade_s3_ver_code, empty by default, for checkUpgradeEvent to report.
        if (TextUtils.isEmpty(accessNonsenseString(context, "KEY_UPGRADE_EVENT_INFO", null, null))) {
            String strAccessNonsenseString = accessNonsenseString(context, "key_upgrade_s3_ver_code", null, "");
            setUpgradeEvent(context, (FeatureFlags.isFlagAlive(context) ? "normal" : "major") + "_83_" + strAccessNonsenseString);
        }
    }

    public static int getFirstOfWeek(Context context) {
        // Values outside 0 to 6 read as 0.
        int iIntValue = getMainPrefs(context).getInt("key_first_of_week", 0);
        return iIntValue >= 0 && iIntValue < 7 ? iIntValue : 0;
    }

    public static float getStrideFromHeight(Context context, float f) {
        getGender(context);
        // Stride is 40% of height rounded, in the same unit: 170 gives 68.
        return Math.round(f * 0.4f);
    }

    public static boolean setConfigList(Context context, List<ConfigItem> list) {
        // Writes each item with its type and its <key>_HSpEdit_TS timestamp. The first item that
        // can't be written, through a NONE type or a value of the wrong class, returns false
        // before apply, so none of the list is saved.
        SharedPreferences.Editor editorEdit = getConfigPrefs(context).edit();
        for (ConfigItem configItem : list) {
            boolean written = true;
            try {
                switch (configItem.type) {
                    case STRING:
                        editorEdit.putString(configItem.key, (String) configItem.value);
                        break;
                    case LONG:
                        editorEdit.putLong(configItem.key, (Long) configItem.value);
                        break;
                    case INT:
                        editorEdit.putInt(configItem.key, (Integer) configItem.value);
                        break;
                    case FLOAT:
                        editorEdit.putFloat(configItem.key, (Float) configItem.value);
                        break;
                    case BOOLEAN:
                        editorEdit.putBoolean(configItem.key, (Boolean) configItem.value);
                        break;
                    default:
                        written = false;
                        break;
                }
            } catch (Exception e) {
                EventLogger.logException(context, "setConfigList", e, false);
                written = false;
            }
            if (!written) {
                FileLogger.getInstance().appendSecondary(context, "fail when write config\n" + configItem.toDebugString());
                return false;
            }
            editorEdit.putLong(configItem.key + "_HSpEdit_TS", configItem.timestamp);
        }
        editorEdit.apply();
        return true;
    }

    public static boolean updateFirstStepAndMaxRecord(List<DailySteps> list, long j, SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // Sets key_first_step_date to j and recomputes the record from the given days, returning
        // whether the editor got any change. The bar starts at 6000; a day at or above the running
        // maximum that starts earlier than any day taken so far becomes the record day, unless it
        // falls in the first week, which clears the candidate. The maximum steps are stored even
        // when no record date is.
        long maxRecordDate = -1L;
        boolean z;
        if (sharedPreferences.getLong("key_first_step_date", -1L) != j) {
            editor.putLong("key_first_step_date", j);
            z = true;
        } else {
            z = false;
        }
        int i = sharedPreferences.getInt("key_first_of_week", 0);
        int firstOfWeek = i < 0 || i >= 7 ? 0 : i;
        Calendar calendar = DateUtils.parseDate(j);
        // Calendar numbers Sunday 1 to Saturday 7, and the offset reaches the next day whose
        // number equals firstOfWeek mod 7. Example: firstOfWeek 1 and a Wednesday (4) give 1 + 7 -
        // 4 = 4 days, to Sunday; a Sunday gives 7, taken as 0.
        int offset = firstOfWeek + 7 - calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, offset >= 7 ? offset - 7 : offset);
        long firstWeekEnd = DateUtils.toDateNumber(calendar);
        long earliestDate = Long.MAX_VALUE;
        int maxSteps = 6000;
        DailySteps maxDay = null;
        for (DailySteps dailySteps : list) {
            if (dailySteps.getTotalSteps() >= maxSteps) {
                maxSteps = dailySteps.getTotalSteps();
                long dayStart = dailySteps.dayStart;
                if (dayStart < earliestDate) {
                    if (dayStart > firstWeekEnd) {
                        earliestDate = dayStart;
                        maxDay = dailySteps;
                    } else {
                        maxDay = null;
                    }
                }
            }
        }
        long storedMaxDate = sharedPreferences.getLong("key_max_record_date", -1L);
        if (maxDay != null) {
            maxRecordDate = maxDay.dayStart;
            if (storedMaxDate != maxRecordDate) {
                editor.putLong("key_max_record_date", maxRecordDate);
                z = true;
            }
        } else if (storedMaxDate != -1L) {
            editor.putLong("key_max_record_date", maxRecordDate);
            z = true;
        }
        if (sharedPreferences.getInt("key_max_record", 0) != maxSteps) {
            editor.putInt("key_max_record", maxSteps);
            z = true;
        }
        return z;
    }

    /**
     * Read-or-write on the main prefs: a null value reads, anything else is stored if different and
     * returned.
     */
    public static int accessIntPref(Context context, String key, Integer value, int defValue) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        int stored = mainPrefs.getInt(key, defValue);
        if (value == null) {
            return stored;
        }
        if (value.intValue() != stored) {
            mainPrefs.edit().putInt(key, value.intValue()).apply();
        }
        return value.intValue();
    }

    public static long getFirstUsedDate(Context context) {
        // Returns the first use date, storing today when none exists, and keeps the version keys
        // in the nonsense_cache file current: key_first_version becomes 0 if step days already
        // exist and 83 otherwise, and when key_acitve_version is not 83, its old value moves to
        // key_last_version and it becomes 83.
        StringBuilder sb = new StringBuilder();
        long firstDate = getFirstDate(context);
        sb.append("firstUsedDate got ");
        sb.append(firstDate);
        if (firstDate < 0) {
            SharedPreferences mainPrefs = getMainPrefs(context);
            firstDate = DateUtils.getTodayDateNumber();
            mainPrefs.edit().putLong("key_first_date", firstDate).apply();
            sb.append(", set to ");
            sb.append(firstDate);
        }
        int firstVersion = accessVersionPref(context, "key_first_version", null, -1);
        sb.append("; fromVersion got ");
        sb.append(firstVersion);
        if (firstVersion < 0) {
            int iCountStepDays = StepRecordDao.countStepDays(context);
            FileLogger.getInstance().error("RemoveData", "getAllStepCount = " + iCountStepDays);
            int i = iCountStepDays > 0 ? 0 : 83;
            accessVersionPref(context, "key_first_version", i, -1);
            sb.append(", count ");
            sb.append(iCountStepDays);
            sb.append(" as version ");
            sb.append(i);
        }
        int iAccessVersionPref = accessVersionPref(context, "key_acitve_version", null, -1);
        sb.append("; activeVersion is ");
        sb.append(iAccessVersionPref);
        if (iAccessVersionPref != 83) {
            accessVersionPref(context, "key_last_version", iAccessVersionPref, -1);
            accessVersionPref(context, "key_acitve_version", 83, -1);
            sb.append("; lastVersion changed to ");
            sb.append(iAccessVersionPref);
        } else {
            int lastVersion = accessVersionPref(context, "key_last_version", null, -1);
            sb.append("; lastVersion is ");
            sb.append(lastVersion);
        }
        if (isDebugMode()) {
            Log.d("VersionInfo", sb.toString());
        }
        return firstDate;
    }

    public static String getStringSafe(Context context, String str) {
        SharedPreferences mainPrefs = getMainPrefs(context);
        try {
            return mainPrefs.getString(str, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setFirstOfWeek(Context context, int i) {
        getMainPrefs(context).edit().putInt("key_first_of_week", i).apply();
    }

    public static void updateNotification(Context context, int i, double d, Boolean bool) {
        // sLastNotifyTime is stamped even when the start fails. bool is inverted into the quit
        // extra; null leaves the extra out.
        sLastNotifyTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("bundle_key_steps", i);
        intent.putExtra("bundle_key_calorie", d);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (bool != null) {
            intent.putExtra("bundle_key_counter_is_quit", !bool.booleanValue());
        }
        try {
            StartLogger.getInstance().log(context, "updateNotification startService notify" + Build.FINGERPRINT);
            context.startService(intent);
        } catch (Exception e) {
            EventLogger.logException(context, "updateNotification", e, false);
        }
    }

    public static void checkPendingDelete(Context context) {
        // Finishes a delete cut short, from the state startDeleteData and removeLocalPrefs write.
        // 1 or 2 reruns removeLocalData and removeLocalPrefs, 1 as an account delete, which leaves
        // state 3; any other non-zero state clears leftover step records and sets the state back
        // to 0.
        SharedPreferences cachePrefs = getCachePrefs(context);
        boolean deleteAccount = false;
        int state = cachePrefs.getInt("key_delete_local_dataing", 0);
        if (state != 0) {
            if (state != 1 && state != 2) {
                if (isDebugMode()) {
                    noOpLog(context);
                }
                int stepDays = StepRecordDao.countStepDays(context);
                if (stepDays > 0) {
                    FileLogger.getInstance().error("RemoveData",
                            "\u672a\u5220\u9664\u6210\u529f \u9700\u8981\u518d\u6b21\u5220\u9664Step " + stepDays);
                    StepRecordDao.clearAll(context);
                } else {
                    FileLogger.getInstance().error("RemoveData", "\u65e0\u9700\u5220\u9664");
                }
                getCachePrefs(context).edit().putInt("key_delete_local_dataing", 0).apply();
            } else {
                if (state == 1) {
                    deleteAccount = true;
                }
                FileLogger.getInstance().error("RemoveData", "\u672a\u5220\u9664\u6210\u529f \u9700\u8981\u518d\u6b21\u5220\u9664 = " + deleteAccount);
                removeLocalData(context);
                removeLocalPrefs(context, deleteAccount);
            }
        }
    }

    public static long getFirstDate(Context context) {
        // With no first date stored, sets the first day of the week from the system locale but
        // still returns -1; getFirstUsedDate is the one that stores the date.
        long j = getMainPrefs(context).getLong("key_first_date", -1L);
        if (j < 0) {
            Locale systemLocale = LocaleUtils.getSystemLocale(context);
            updateFirstDayOfWeek(context, systemLocale.getLanguage(), systemLocale.getCountry());
        }
        return j;
    }

    public static long getLastSyncTime(Context context) {
        return getMainPrefs(context).getLong("key_last_sync_time", 0L);
    }

    public static void setFixIssueClicked(Context context, boolean z) {
        getMainPrefs(context).edit().putBoolean("key_fix_issue_clicked", z).apply();
    }

    public static void resetDaysAsync(Context context, ArrayList<Long> days, long modifiedTime) {
        // days must be sorted ascending for Collections.binarySearch to find today. Today is reset
        // on the calling thread and removed from the caller's list; the other days are cleared,
        // recomputed and stamped with modifiedTime on a background thread, followed by badge,
        // insight and today refreshes.
        WeakReference weakReference = new WeakReference<>(context.getApplicationContext());
        int index = Collections.binarySearch(days, Long.valueOf(DateUtils.getTodayDateNumber()));
        if (index >= 0) {
            resetTodayData(context);
            days.remove(index);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = (Context) weakReference.get();
                if (appContext == null) {
                    return;
                }
                for (Long day : days) {
                    DailySteps dailySteps = StepRecordDao.getStepRecord(appContext, day);
                    if (dailySteps != null) {
                        dailySteps.clearHours();
                        dailySteps.refreshAll(appContext);
                        dailySteps.setResetTime(modifiedTime);
                        StepRecordDao.saveStepRecord(appContext, dailySteps);
                    }
                }
                StepUtils.resetWeekRecordDate(appContext);
                StepUtils.updateBadge(appContext, StepUtils.sTodaySteps, StepUtils.sTodayCalorie);
                LocalBroadcastManager.getInstance(appContext)
                        .sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=",
                        "testflag")));
                InsightPrefs.companion.refreshCount(appContext, false);
                StepUtils.refreshTodayData(appContext);
            }
        }).start();
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static int getFirstVersion(Context context) {
        return accessVersionPref(context, "key_first_version", null, -1);
    }

    public static int getLocaleUnitType(Context context) {
        // The device country decides the unit, through isImperialCountry.
        Locale deviceLocale = LocaleUtils.getDeviceLocale();
        if (isLogEnabled()) {
            Log.e("getSystemLocaleUnitType", "sysLocaleCountry= " + deviceLocale.getCountry());
        }
        return isImperialCountry(deviceLocale.getCountry());
    }

    public static void setForceUseSoft(Context context, boolean z) {
        // The counter gets the new config right after the write.
        getMainPrefs(context).edit().putBoolean("key_force_use_soft", z).apply();
        broadcastConfig(context);
    }

    public static void updateSegmentsModifiedAsync(Context context, Map<Long, Set<Integer>> daySegments, long modifiedTime) {
        // For each day, the listed segment indexes are reset with modifiedTime and the day is
        // saved; indexes with no segment are skipped.
        WeakReference weakReference = new WeakReference<>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = (Context) weakReference.get();
                if (appContext == null) {
                    return;
                }
                for (Long day : daySegments.keySet()) {
                    DailySteps dailySteps = StepRecordDao.getStepRecord(appContext, day);
                    if (dailySteps != null) {
                        Set segmentIndexes = (Set) daySegments.get(day);
                        if (segmentIndexes != null && segmentIndexes.size() > 0) {
                            for (Integer segmentIndex : (Set<Integer>) segmentIndexes) {
                                TimedRecord stepRecord = dailySteps.segments.get(segmentIndex);
                                if (stepRecord != null) {
                                    stepRecord.reset(modifiedTime);
                                }
                            }
                        }
                        StepRecordDao.saveStepRecord(context, dailySteps);
                    }
                }
                context.sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVIiUTlTKlIxSXJFbVUPRDVURQ==",
                        "testflag"))
                        .setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==",
                        "testflag")));
            }
        }).start();
    }

    public static String recordDailyKillCount(Context context, SharedPreferences sharedPreferences, boolean z) {
        // Keeps a per-UTC-day counter packed into one long and, on the first call of a new day,
        // reports the previous one. z set counts this call and also logs daily kill and wake
        // counts; z clear starts the new day at 0 without that report. Returns a summary string
        // when the report is made, otherwise empty.
        long stored = sharedPreferences.getLong("key_today_kill_count_utc", 0L);
        // the stored value is utcDate * 1000 + the kill count of that day
        long storedDate = stored / 1000L;
        long utcDate = DateUtils.toDateNumber(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        // Example: stored D * 1000 + 3 splits into date D and count 3.
        long killCount = stored - storedDate * 1000L;
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        String result = "";
        if (storedDate != utcDate) {
            if (stored != 0L) {
                if (z) {
                    long wakeCount = sharedPreferences.getLong("key_idle_try_wake_count", 0L);
                    editorEdit.putLong("key_idle_try_wake_count", 0L);
                    EventLogger.logEventWithDetails(context, "daily_kill", String.valueOf(storedDate), "", killCount);
                    EventLogger.logEventWithDetails(context, "daily_wake", String.valueOf(storedDate), "", wakeCount);
                    result = "DK_D_C_W: " + String.valueOf(storedDate) + ", " + killCount + "," + wakeCount;
                } else {
                    result = "";
                }
                // A non-zero count for the past day logs device and count events whether or not z
                // is set; counts under 10 and from 10 up use different event text.
                if (killCount > 0L) {
                    String device = "\"" + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
                    EventLogger.logEventWithValues(context, "device_kill", device, "");
                    EventLogger.logEvent(context, "\u88ab\u6740\u7528\u6237\u6570");
                    int keepAliveStrategy = FeatureFlags.getDefaultInt(context, false);
                    EventLogger.logEventWithValues(context, "\u4fdd\u6d3b" + keepAliveStrategy + "\u88ab\u6740\u6b21\u6570", "", "");
                    if (!sharedPreferences.getBoolean("keepLiveRecorded", false)) {
                        EventLogger.logEventWithValues(context, "\u4fdd\u6d3b" + keepAliveStrategy + "\u6982\u7387\u5230\u7528\u6237\u6570", "", "");
                        sharedPreferences.edit().putBoolean("keepLiveRecorded", true).apply();
                    }
                    String brandSystem = Build.BRAND + " ,android " + Build.VERSION.RELEASE;
                    StringBuilder sb;
                    String suffix;
                    if (killCount < 10L) {
                        EventLogger.logEventWithValues(context, "\u5355\u7528\u6237\u88ab\u6740\u6570",
                                new StringBuilder().append("\u4e00\u5929\u88ab\u6740\u4e86").append(killCount)
                                .append("\u6b21\u7684\u7528\u6237\u6570").toString(), "");
                        EventLogger.logEventWithValues(context, "\u54c1\u724c + \u7cfb\u7edf\u7684\u88ab\u6740\u6570",
                                "\u4e00\u5929\u88ab\u6740\u4e86" + killCount + "\u6b21\u6570", brandSystem);
                        sb = new StringBuilder();
                        sb.append("\u4e00\u5929\u88ab\u6740\u4e86");
                        sb.append(killCount);
                        suffix = "\u6b21\u7684\u8bbe\u5907\u6570";
                    } else {
                        EventLogger.logEventWithValues(context, "\u5355\u7528\u6237\u88ab\u6740\u6570",
                                new StringBuilder().append("\u4e00\u5929\u88ab\u6740\u4e86").append(killCount)
                                .append("\u6b21\u4ee5\u4e0a\u7684\u7528\u6237\u6570").toString(), "");
                        EventLogger.logEventWithValues(context, "\u54c1\u724c + \u7cfb\u7edf\u7684\u88ab\u6740\u6570",
                                "\u4e00\u5929\u88ab\u6740\u4e86" + killCount + "\u6b21\u4ee5\u4e0a", brandSystem);
                        sb = new StringBuilder();
                        sb.append("\u4e00\u5929\u88ab\u6740\u4e86");
                        sb.append(killCount);
                        suffix = "\u6b21\u4ee5\u4e0a\u7684\u8bbe\u5907\u6570";
                    }
                    EventLogger.logEventWithValues(context, "\u8bbe\u5907\u88ab\u6740\u6570", sb.append(suffix).toString(), device);
                    if (isDebugMode()) {
                        Log.d("FA", "\u88ab\u6740\u7edf\u8ba1: " + killCount);
                    }
                }
            }
            if (z) {
                stored = utcDate * 1000L + 1L;
            } else {
                stored = utcDate * 1000L;
            }
        } else if (killCount < 999L && z) {
            stored += 1L;
        }
        editorEdit.putLong("key_today_kill_count_utc", stored).apply();
        return result;
    }

    public static boolean isFixIssueClicked(Context context) {
        return getMainPrefs(context).getBoolean("key_fix_issue_clicked", false);
    }

    public static Number getWeekStepOrCalorie(Context context, int i) {
        // Sums steps and calories from the first day of this week to yesterday and caches them per
        // day in prefs; today is left out, and updateBadge adds it. A cache from another day or
        // with negative values triggers a recount, and resetWeekRecordDate and onSyncFinished
        // force one by writing date 0. i 0 returns steps, anything else calories.
        long todayDateNumber = DateUtils.getTodayDateNumber();
        SharedPreferences mainPrefs = getMainPrefs(context);
        long j = mainPrefs.getLong("key_last_days_in_week_record_date", 0L);
        int steps = mainPrefs.getInt("key_last_days_in_week_step", -1);
        double calories = mainPrefs.getFloat("key_last_days_in_week_calories", -1.0f);
        double totalCalories = 0.0d;
        if (j != todayDateNumber || steps < 0 || calories < 0.0d) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_YEAR, DateUtils.getFirstDayOffset(context, calendar.getTimeInMillis()));
            DailySteps[] stepRecordsBetween = StepRecordDao.getStepRecordsBetween(context, DateUtils.toDateNumber(calendar), todayDateNumber - 1L);
            if (stepRecordsBetween != null) {
                steps = 0;
                for (DailySteps dailySteps : stepRecordsBetween) {
                    if (dailySteps != null) {
                        int totalSteps = dailySteps.getTotalSteps();
                        double dayCalories = dailySteps.getTotalCalories();
                        steps += totalSteps;
                        totalCalories += dayCalories;
                    }
                }
                calories = totalCalories;
            } else {
                calories = 0.0d;
                steps = 0;
            }
            SharedPreferences.Editor editorEdit = mainPrefs.edit();
            editorEdit.putLong("key_last_days_in_week_record_date", todayDateNumber);
            editorEdit.putInt("key_last_days_in_week_step", steps);
            editorEdit.putFloat("key_last_days_in_week_calories", (float) calories);
            editorEdit.apply();
        }
        if (i == 0) {
            return steps;
        }
        return calories;
    }

    public static void setGender(Context context, int i, boolean z) {
        // Values other than 0, 1 and 2 are stored as 0; z picks the wrapped main prefs or the raw
        // config prefs, both over the config file.
        int gender = i != 0 && i != 1 && i != 2 ? 0 : i;
        (z ? getMainPrefs(context) : getConfigPrefs(context)).edit().putInt("key_gender", gender).apply();
    }

    /**
     * Moves key from the first prefs to the second, writing value only when missing or different.
     * defValue is only the default for that comparison.
     */
    public static void syncBooleanPref(SharedPreferences fromPrefs, SharedPreferences toPrefs, String key, boolean value, boolean defValue) {
        // Runs in this order so the key never lives in both files after the call.
        if (fromPrefs.contains(key)) {
            fromPrefs.edit().remove(key).apply();
        }
        if (!toPrefs.contains(key) || value != toPrefs.getBoolean(key, defValue)) {
            toPrefs.edit().putBoolean(key, value).apply();
        }
    }

    public static long accessLongPref(Context context, String key, Long value, long defValue) {
        // A null value reads; any other value is written only when it differs and then returned.
        SharedPreferences mainPrefs = getMainPrefs(context);
        long stored = mainPrefs.getLong(key, defValue);
        if (value == null) {
            return stored;
        }
        if (value.longValue() != stored) {
            mainPrefs.edit().putLong(key, value.longValue()).apply();
        }
        return value.longValue();
    }

    public static boolean isForceUseSoft(Context context) {
        return getMainPrefs(context).getBoolean("key_force_use_soft", false);
    }

    public static Spanned typefaceSpan(CharSequence charSequence, Typeface typeface) {
        SpannableString spannableString = new SpannableString(charSequence);
        spannableString.setSpan(new StyleTypefaceSpan(typeface), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void setGoal(Context context, int goal) {
        // Raising the goal resets the streak, the not-now counter and the near-goal entry, and
        // lets refreshGoalDate report again today if today's steps are below the new goal.
        // Example: the 6000 goal reached with 7000 steps, then goal 8000: the can-re-goal date
        // becomes today, so reaching 8000 reports once more to each source. Lowering keeps these
        // values; any change is saved and broadcast.
        SharedPreferences mainPrefs = getMainPrefs(context);
        SharedPreferences.Editor editorEdit = mainPrefs.edit();
        int oldGoal = mainPrefs.getInt("key_goal", 6000);
        if (goal > oldGoal) {
            editorEdit.putInt("key_con_not_now_counter", 0);
            editorEdit.putInt("key_con_goal_counter", 0);
            editorEdit.putLong("key_nearly_goal_date", -1L);
            resetCanReGoalDate(mainPrefs, editorEdit, goal);
            FileLogger.getInstance().appendSecondary(context, "new goal " + goal + ", old goal " + oldGoal);
        }
        if (oldGoal != goal) {
            editorEdit.putInt("key_goal", goal);
            editorEdit.apply();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_EXTRA_CONFIG"));
            broadcastConfig(context);
        }
    }

    public static void updateRecordsModifiedAsync(Context context, List<Timestamped> records, long modifiedTime) {
        // Sequence 0 with a TimedRecord resets the matching segment of its day; sequence 1 or 2
        // with a Workout marks the stored workout at that time cleared. Other records are skipped.
        // The step broadcast and log go out only if a step record was seen; the final local
        // broadcast always goes out.
        WeakReference weakReference = new WeakReference<>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = (Context) weakReference.get();
                if (appContext == null) {
                    return;
                }
                boolean stepsChanged = false;
                Iterator iterator = records.iterator();
                while (iterator.hasNext()) {
                    Timestamped record = (Timestamped) iterator.next();
                    int type = record.getSequence();
                    if (type != 0) {
                        if (type != 1 && type != 2 || !(record instanceof Workout)) {
                            continue;
                        }
                        Workout workout = WorkoutDbUtils.loadWorkoutByDate(appContext, record.getTimestamp());
                        workout.setCleared(true);
                        WorkoutDbUtils.saveWorkout(appContext, workout);
                        continue;
                    }
                    if (record instanceof TimedRecord) {
                        TimedRecord timedRecord = (TimedRecord) record;
                        long date = DateUtils.toDateNumberFromMillis(timedRecord.startTime);
                        int index = timedRecord.hour;
                        DailySteps dailySteps = StepRecordDao.getStepRecord(appContext, date);
                        if (dailySteps != null) {
                            TimedRecord stepRecord = dailySteps.segments.get(index);
                            if (stepRecord != null) {
                                stepRecord.reset(modifiedTime);
                            }
                            StepRecordDao.saveStepRecord(appContext, dailySteps);
                        }
                        stepsChanged = true;
                    }
                }
                if (stepsChanged) {
                    appContext.sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMVIiUTlTKlIxSXJFbVUPRDVURQ==",
                            "testflag"))
                            .setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==",
                            "testflag")));
                    FileLogger.getInstance().appendSecondary(context, TextDecoder.decode("G2kHdB1yEC0KZQtlEmVPcxJjUmVBc38sB2kfZUkg", "testflag") + records.size());
                }
                LocalBroadcastManager.getInstance(appContext)
                        .sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFcoUnpPZ1QAVSREJFRF",
                        "testflag")));
            }
        }).start();
    }

    public static int accessVersionPref(Context context, String key, Integer value, int defValue) {
        // Read-or-write like accessIntPref, but on the nonsense_cache file that holds version and
        // one-time flags.
        SharedPreferences cachePrefs = getCachePrefs(context);
        int stored = cachePrefs.getInt(key, defValue);
        if (value == null) {
            return stored;
        }
        if (value.intValue() != stored) {
            cachePrefs.edit().putInt(key, value.intValue()).apply();
        }
        return value.intValue();
    }

    public static String formatNumber(Context context, double d) {
        // Whole-number grouping with the current locale's symbols, rounded by DecimalFormat's
        // default half-even mode; in English 12345 gives 12,345. For fr resources any comma in the
        // output becomes a dot.
        DecimalFormat decimalFormat = new DecimalFormat("###,##0", new DecimalFormatSymbols(LocaleUtils.getCurrentLocale(context)));
        if (context.getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("fr")) {
            return decimalFormat.format(d).replaceAll(",", ".");
        }
        return decimalFormat.format(d);
    }

    public static Spanned underlineSpan(String str) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void setGoogleDriveAccountName(Context context, String str) {
        getMainPrefs(context).edit().putString("key_google_drive_account_name", str).apply();
    }

    public static boolean isNotBannedType1Device(Context context) {
        // The flag holds a JSON array of model names; a case-insensitive match with Build.MODEL
        // returns false. An empty flag or bad JSON returns true.
        String bannedDevices = FeatureFlags.getString(context, "BannedType1Device");
        if (TextUtils.isEmpty(bannedDevices)) {
            return true;
        }
        try {
            JSONArray jSONArray = new JSONArray(bannedDevices);
            for (int i = 0; i < jSONArray.length(); i++) {
                if (Build.MODEL.equalsIgnoreCase(jSONArray.getString(i))) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Shown after the version name on the profile's about row: the version code in brackets. */
    public static String getVersionSuffix(Context context) {
        return " (" + getCurrentVersionCode(context) + ")";
    }

    /** The profile's stop-counting row keeps its red dot until it has been opened once. */
    public static boolean isStopCountingSeen(Context context) {
        return getMainPrefs(context).getBoolean("key_stop_counting_seen", false);
    }

    public static void setStopCountingSeen(Context context, boolean z) {
        // Writing true removes the red dot that isStopCountingSeen reports.
        getMainPrefs(context).edit().putBoolean("key_stop_counting_seen", z).apply();
    }
}

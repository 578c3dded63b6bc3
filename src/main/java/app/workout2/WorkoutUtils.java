package app.workout2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.track.GeoPoint;
import app.track.Workout;
import app.track.Workout2;
import app.util.DeviceQuirks;
import app.util.DialogHelper;
import app.util.DimenUtil;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.util.ViewUtils;
import app.util3.AbTestConfig;
import app.util3.DateTimeUtils;
import app.dialog3.CustomAlertDialog;
import app.dialog3.MusicSelectDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import flags.FeatureFlags;
import app.ui.PrefsWrapper;
import compat.ResourceCompat;
import prefs.ExperimentConfig;
import prefs.TtsLogger;
import prefs.TtsManager;
import randomness.RandomSource;
import app.util.SpeedCalculator;
import app.logging.Logger;
import app.font.FontProvider;
import je.UtteranceListener;

import com.zaldadex.stepcounter.activity.TrackingActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

public class WorkoutUtils {
    private static final byte[] lock = new byte[0];
    public static final long[] VIBRATION_PATTERN = new long[]{0, 500L};
    public static final long[] NO_VIBRATION_PATTERN = new long[0];
    private static Map<Integer, ArrayList<Workout>> workoutCacheByLevel;
    private static List<Workout> workoutCache;
    private static int cachedLevel;
    public static NotificationChannel channelDefault = null;
    public static NotificationChannel channelAlt = null;
    public static NotificationChannel channelDone = null;
    public static NotificationChannel debugChannel = null;
    private static WeakReference<SharedPreferences> prefsRef = null;
    private static WeakReference<PrefsWrapper> prefsWrapperRef = null;
    private static int minTextSizePx;
    private static int maxTextSizePx;
    private static float textSizeCache;
    public static boolean flagM = false;
    public static boolean flagN = false;
    private static HashMap<Integer, Integer> levelToSelectable = new HashMap<>();
    private static HashMap<Integer, Integer> levelToDoneCount = new HashMap<>();
    private static Boolean audioFeedbackDefault = null;
    public static Long cachedTimestamp = null;
    private static boolean[] audioFlags0 = null;
    private static boolean[] audioFlags1 = null;
    private static boolean[] audioFlags2 = null;

    public static SharedPreferences getPrefs(Context context) {
        PrefsWrapper prefs = null;
        if (prefsWrapperRef != null) {
            prefs = prefsWrapperRef.get();
        }
        if (prefs == null) {
            prefs = new PrefsWrapper(getProtectedPrefsContext(context, "config").getSharedPreferences("config", 0));
            prefsWrapperRef = new WeakReference<>(prefs);
        }
        return prefs;
    }

    public static Context getProtectedPrefsContext(Context context, String prefsName) {
        if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
            Context protectedContext = context.createDeviceProtectedStorageContext();
            if (!protectedContext.moveSharedPreferencesFrom(context, prefsName) && StepUtils.isLogEnabled()) {
                Log.w("WorkOutUtils", "Failed to migrate shared preferences.");
            }
            context = protectedContext;
        }
        return context;
    }

    public static int getPlanGoal(Context context, int level, boolean relax) {
        int result = 0;
        if (level >= 0 && level <= 2) {
            result = decodePlanValue(StepUtils.accessIntPref(context, "key_plan_goal", null, 0), level, relax);
        }
        return result;
    }

    public static int getPlanGoalValue(Context context) {
        int planGoal = StepUtils.accessIntPref(context, "key_plan_goal", null, 0);
        return (getPlanField(planGoal, 0) * 10) + getPlanField(planGoal, 2);
    }

    public static void setPlanGoal(Context context, int goal) {
        int prev = StepUtils.accessIntPref(context, "key_plan_goal", null, 0);
        StepUtils.accessIntPref(context, "key_plan_goal", clearHighBits(encodePlanValue(prev, 0, 0, goal)), 0);
        cachedLevel = 0;
    }

    public static int getDefaultPlanGoal(Context context, boolean relax) {
        return getPlanGoal(context, 0, relax);
    }

    private static boolean isAudioFeedbackDefault(Context context) {
        if (audioFeedbackDefault == null) {
            audioFeedbackDefault = Boolean.valueOf(isTtsAvailable(context, false));
            if (audioFeedbackDefault.booleanValue()) {
                audioFeedbackDefault = Boolean.valueOf(!FeatureFlags.isVoiceDisabled(context));
            } else {
                audioFeedbackDefault = Boolean.valueOf(true);
            }
            if (audioFeedbackDefault.booleanValue() && !AbTestConfig.Companion.shouldShowTts(context)) {
                audioFeedbackDefault = Boolean.valueOf(false);
            }
        }
        return audioFeedbackDefault.booleanValue();
    }

    public static CustomAlertDialog showGpsSettingDialog(androidx.fragment.app.FragmentActivity activity,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener,
            boolean useAlternativeText) {
        String negativeText = activity.getString(2131886186);
        String buttonText = useAlternativeText ? activity.getString(2131886183) : negativeText;
        return new CustomAlertDialog.AlertDialogBuilder(activity).setTitle(activity.getString(2131886388))
                .setMessage(activity.getString(2131886139))
                .setPositiveButton(activity.getString(2131886181), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context ctx = ((CustomAlertDialog) dialog).getContext();
                try {
                    ctx.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Exception e) {
                    Toast.makeText(ctx, "Can't start gps settings", 0).show();
                }
            }
        }).setNegativeButton(buttonText, negativeListener).setOnCancelListener(cancelListener).setCancelable(false)
                .create(activity);
    }

    public static boolean isAudioFeedbackOn(Context context, int level) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("workout_audio_feedback" + level, isAudioFeedbackDefault(context));
    }

    public static void setAudioFeedback(Context context, int level, boolean flag) {
        getPrefs(context).edit().putBoolean("workout_audio_feedback" + level, flag).apply();
    }

    public static int getVoiceTimeInterval(Context context, boolean relax) {
        int result;
        SharedPreferences prefs = getPrefs(context);
        if (relax) {
            result = 0;
        } else {
            result = 10;
        }
        int value = prefs.getInt(relax ? "workout_voice_time_interval_relax" : "workout_voice_time_interval", result);
        if (value < 0 || value > 30) {
            return result;
        }
        return value;
    }

    public static int getVoiceDistanceInterval(Context context, boolean relax) {
        int result;
        SharedPreferences prefs = getPrefs(context);
        if (relax) {
            result = 0;
        } else {
            result = 1;
        }
        int value = prefs.getInt(relax ? "workout_voice_distance_interval_relax" : "workout_voice_distance_interval", result);
        if (value < 0 || value > 10) {
            return result;
        }
        return value;
    }

    public static void setVoiceTimeInterval(Context context, int value, boolean relax) {
        SharedPreferences prefs = getPrefs(context);
        String str = relax ? "workout_voice_time_interval_relax" : "workout_voice_time_interval";
        if (value < 0 || value > 30) {
            value = relax ? 0 : 10;
        }
        prefs.edit().putInt(str, value).apply();
    }

    public static void setVoiceDistanceInterval(Context context, int value, boolean relax) {
        int result = 1;
        SharedPreferences prefs = getPrefs(context);
        String str = relax ? "workout_voice_distance_interval_relax" : "workout_voice_distance_interval";
        if (value < 0 || value > 10) {
            if (relax) {
                result = 0;
            }
            value = result;
        }
        prefs.edit().putInt(str, value).apply();
    }

    public static void saveWorkoutDate(Context context, int typeId, long time) {
        boolean changed = true;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String key = "" + typeId;
        long value = prefs.getLong(key, 0);
        if (time == 0) {
            if (value != 0) {
                editor.putLong(key, 0);
            } else {
                changed = false;
            }
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            long workoutDate = DateTimeUtils.addDays(cal, 1);
            if (workoutDate != value) {
                editor.putLong(key, workoutDate);
            } else {
                changed = false;
            }
        }
        if (changed) {
            editor.apply();
        }
    }

    public static List<Workout> loadWorkouts(Context context, int planLevel, int[] progress) {
        if (cachedLevel != planLevel || workoutCache == null || workoutCacheByLevel == null) {
            synchronized (lock) {
                if (workoutCacheByLevel == null || !workoutCacheByLevel.containsKey(Integer.valueOf(planLevel))) {
                    workoutCacheByLevel = buildWorkoutMap(context, planLevel, progress);
                }
                if (cachedLevel != planLevel || workoutCache == null) {
                    workoutCache = workoutCacheByLevel.get(Integer.valueOf(planLevel));
                    cachedLevel = planLevel;
                }
            }
        }
        if (progress != null && progress.length > 0) {
            progress[0] = 100;
        }
        return workoutCache;
    }

    public static Map<Integer, ArrayList<Workout>> getWorkoutMap(Context context, int planLevel) {
        loadWorkouts(context, planLevel, null);
        return workoutCacheByLevel;
    }

    private static HashMap<Integer, ArrayList<Workout>> buildWorkoutMap(Context ctx, int planlevel, int[] progress) {
        HashMap<Integer, ArrayList<Workout>> workouts = WorkoutDbUtils.loadWorkoutMap(ctx, getSkippedLevels(ctx, planlevel), planlevel, progress);
        for (Integer level : workouts.keySet()) {
            List<Workout> daysList = workouts.get(level);
            if (daysList != null) {
                updateLevelStats(daysList, level.intValue());
            }
        }
        if (progress != null && progress.length > 0) {
            progress[0] = 100;
        }
        return workouts;
    }

    private static List<Workout> updateLevelStats(List<Workout> daysList, int level) {
        int i;
        int doneCount = 0;
        int levelToSelect = -1;
        boolean foundDone = false;
        // Walk from the last day back; the earliest undone day after the last done one is selected
        for (i = daysList.size() - 1; i >= 0; i--) {
            Workout day = daysList.get(i);
            if (!day.flagged) {
                if (!foundDone) {
                    levelToSelect = day.getDayIndex();
                }
            } else {
                doneCount++;
                foundDone = true;
            }
        }
        if (StepUtils.isLogEnabled()) {
            Logger.log("DoneStatus", "Level " + level + ", done:" + doneCount + ", to select:" + levelToSelect);
        }
        levelToSelectable.put(Integer.valueOf(level), Integer.valueOf(levelToSelect));
        levelToDoneCount.put(Integer.valueOf(level), Integer.valueOf(doneCount));
        return daysList;
    }

    public static int getSelectableLevel(int level) {
        Integer levelToSelect = levelToSelectable.get(Integer.valueOf(level));
        return levelToSelect == null ? 1 : levelToSelect.intValue();
    }

    public static int getDoneCount(int level) {
        Integer doneCount = levelToDoneCount.get(Integer.valueOf(level));
        return doneCount == null ? 0 : doneCount.intValue();
    }

    public static StringBuilder createLogBuilder(String message) {
        return new StringBuilder(1024).append("LOG_AT:").append(System.currentTimeMillis()).append("\n").append(message);
    }

    /** Whether the user paused the routine; the stretch screen clears it when it resumes. */
    public static boolean pausedByUser;

    /** The spoken line for the exercise at index (0-based) of count, e.g. "Exercise 2 of 5". */
    public static String buildExerciseText(Context context, int phase, int index, int count) {
        return context.getString(R.string.voice_exercise_of, index + 1, count);
    }

    /** Drops a workout that was left unfinished: its session and its ongoing notification. */
    public static void resetWorkout(Context context) {
        WorkoutSession.clearInstance();
        cancelWorkoutNotification(context);
    }

    public static void markGuideShown(Context ctx) {
        if (StepUtils.getIntSafe(ctx, "key_guide_status", 0) == 0) {
            StepUtils.saveIntPref(ctx, "key_guide_status", 1);
        }
    }

    public static void resetWorkouts(Context context) {
        int planGoalValue = getPlanGoalValue(context);
        final List<Integer> levels = new ArrayList<>(4);
        Map<Integer, ArrayList<Workout>> workoutMap = getWorkoutMap(context, planGoalValue);
        for (Integer planLevel : workoutMap.keySet()) {
            levels.add(planLevel);
            List<Workout> daysList = workoutMap.get(planLevel);
            if (daysList != null) {
                for (Workout day : daysList) {
                    day.flagged = false;
                }
                updateLevelStats(daysList, planLevel.intValue());
            }
        }
        final WeakReference<Context> weakContext = new WeakReference<>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = weakContext.get();
                if (ctx != null) {
                    WorkoutDbUtils.markLevelsReset(ctx, levels);
                }
            }
        }).start();
    }

    public static List<Workout> getWorkoutsForPlan(Context ctx) {
        return getWorkoutsForLevel(ctx, getPlanGoalValue(ctx));
    }

    public static List<Workout> getWorkoutsForLevel(Context ctx, int planlevel) {
        return loadWorkouts(ctx, planlevel, null);
    }

    public static Workout getWorkout(Context ctx, int level, int planlevel, int dayIndex, long tag) {
        Object current = WorkoutSession.getOrCreateInstance().getTag();
        if (current instanceof Workout) {
            Workout curDay = (Workout) current;
            if (curDay.getWorkoutTarget() == level && curDay.getTypeValue() == planlevel && curDay.getGoalMillis() == dayIndex && curDay.getTimestamp() == tag) {
                return curDay;
            }
        }
        return WorkoutDbUtils.loadWorkout(ctx, level, planlevel, dayIndex, tag);
    }

    public static void saveWorkout(Context context, Workout day) {
        WorkoutDbUtils.updateWorkoutRecord(context, day.getWorkoutTarget(), day.getTypeValue(), day.getGoalMillis(), day.getTimestamp(), day.getInfoJson());
        saveWorkoutDate(context, day.getWorkoutTarget(), 0L);
        clearWorkoutCache();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
    }

    public static void saveSampleWorkouts(Context context) {
        for (Workout workout : createSampleWorkouts()) {
            WorkoutDbUtils.updateWorkoutRecord(context, workout.getWorkoutTarget(), workout.getTypeValue(), workout.getGoalMillis(), workout.getTimestamp(), workout.getInfoJson());
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
    }

    public static void clearWorkoutCache() {
        synchronized (lock) {
            workoutCacheByLevel = null;
        }
        WorkoutDbUtils.resetCache();
    }

    public static String workoutKey(Workout workout) {
        if (workout == null) {
            return "";
        }
        return workout.getWorkoutTarget() + "-" + workout.getTypeValue() + "-" + workout.getGoalMillis();
    }

    public static boolean isEnabled(Context context, boolean relax) {
        return true;
    }

    public static boolean isTtsAvailable(Context ctx, boolean noCheck) {
        String engineName = TtsManager.getEngineName(ctx);
        if (!DeviceQuirks.isBrandTypeG() || "com.google.android.tts".equals(engineName) || "".equals(engineName)) {
            return noCheck;
        }
        return true;
    }

    public static CharSequence formatMinutesText(Context context, int seconds) {
        return context.getString(R.string.bc_sound_minutes, new Object[]{String.format(getDefaultLocale(), "", new Object[]{Integer.valueOf((int) Math.ceil(((float) seconds) / 60.0f))})});
    }

    public static double fractionalPart(double value) {
        double temp = value * 10.0d;
        return temp - ((double) ((int) temp));
    }

    public static float roundToTwoDecimals(float value) {
        return BigDecimal.valueOf((double) value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static float calcPace(float speed, int systemType) {
        float pace = 0.0f;
        if (systemType != 0) {
            if (speed != 0.0f) {
                pace = (SpeedCalculator.milesToKilometers(1.0f) * 1000.0f) / speed;
            }
        } else if (speed != 0.0f) {
            pace = 1000.0f / speed;
        }
        if (!(pace >= 6000.0f)) {
            return pace;
        }
        return 0.0f;
    }

    public static float calculateCalories(long durationMillis, int modeValue, float weightKg) {
        return ((float) durationMillis) * Workout.WorkoutItem.getStrideLength(modeValue) * weightKg / 3600000.0f;
    }

    public static String formatDistance(float distance) {
        int scale;
        if (distance < 0.05f) {
            scale = 2;
        } else {
            scale = 1;
        }
        float distanceValue = BigDecimal.valueOf((double) distance).setScale(scale, RoundingMode.HALF_UP).floatValue();
        int intDistance = (int) distanceValue;
        if (distanceValue == ((float) intDistance)) {
            return String.format(getDefaultLocale(), "", new Object[]{Integer.valueOf(intDistance)});
        } else if (scale == 1) {
            return String.format(getDefaultLocale(), "", new Object[]{Float.valueOf(distanceValue)});
        } else {
            return String.format(getDefaultLocale(), "", new Object[]{Float.valueOf(distanceValue)});
        }
    }

    public static String formatDuration(int duration, boolean full) {
        if (full) {
            return String.format(getDefaultLocale(), "", new Object[]{Integer.valueOf(duration), Integer.valueOf(0)});
        }
        return String.format(getDefaultLocale(), "", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)});
    }

    public static Notification buildDoneNotification(Context context, String channelId, long[] defVibrate) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int icon = getNotificationIcon();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("workout_show_workout", true);
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 14, intent, StepUtils.getImmutableFlag(134217728));
        boolean isMiui = DeviceQuirks.isMatchingDevice(context);
        int layout = isMiui ? R.layout.widget_notification_done_miui12 : R.layout.widget_notification_done;
        RemoteViews bigView = null;
        if (Logger.isEnabled() || isMiui) {
            bigView = new RemoteViews(context.getPackageName(),
                    isMiui ? R.layout.widget_notification_done_miui12_big : R.layout.widget_notification_done_big);
        }
        if (bigView != null) {
            builder.setCustomBigContentView(bigView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        return builder.setSmallIcon(icon).setContentTitle(context.getString(R.string.workout_complete_subject))
                .setCustomContentView(new RemoteViews(context.getPackageName(), layout)).setContentIntent(pendingIntent).setAutoCancel(true).setVibrate(defVibrate)
                .setPriority(2).build();
    }

    public static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= 21) {
            return R.drawable.a_ic_notification_v21;
        }
        return R.drawable.a_ic_notification;
    }

    public static void setVolume(Context context, int vol) {
        SharedPreferences prefs = getPrefs(context);
        int volume = clampVolume(vol);
        if (prefs.getInt("workout_volume", 100) != volume) {
            prefs.edit().putInt("workout_volume", volume).apply();
        }
    }

    /** Notes which workout page the user is on (2: the result page). */
    public static void setPageState(Context context, int state) {
        getPrefs(context).edit().putInt("workout_page_state", state).apply();
    }

    private static int clampVolume(int volume) {
        if (volume > 100) {
            return 100;
        }
        if (volume < 0) {
            return 0;
        }
        return volume;
    }

    public static boolean[] getAudioFlags(Context context, int level) {
        switch (level) {
            case 0:
                if (audioFlags0 == null) {
                    audioFlags0 = loadOrSaveAudioFlags(context, null, level);
                }
                return audioFlags0;
            case 1:
                if (audioFlags1 == null) {
                    audioFlags1 = loadOrSaveAudioFlags(context, null, level);
                }
                return audioFlags1;
            default:
                if (audioFlags2 == null) {
                    audioFlags2 = loadOrSaveAudioFlags(context, null, level);
                }
                return audioFlags2;
        }
    }

    // Loads the flags when none are given, otherwise stores the given ones
    public static boolean[] loadOrSaveAudioFlags(Context context, boolean[] flags, int level) {
        boolean load;
        if (flags != null && flags.length == 3) {
            load = false;
        } else {
            flags = new boolean[3];
            load = true;
        }
        SharedPreferences prefs = getPrefs(context);
        if (load) {
            flags[0] = prefs.getBoolean("key_sound_mute" + level, false);
            flags[1] = prefs.getBoolean("key_voice_guide" + level, true);
            flags[2] = prefs.getBoolean("key_coach_tips" + level, true);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("key_sound_mute" + level, flags[0]);
            editor.putBoolean("key_voice_guide" + level, flags[1]);
            editor.putBoolean("key_coach_tips" + level, flags[2]);
            editor.apply();
        }
        return flags;
    }

    public static String getMusicPlayerPackage(Context context) {
        return getPrefs(context).getString("workout_music_player", "");
    }

    public static Drawable getMusicPlayerIcon(Context context) {
        String pkg = getMusicPlayerPackage(context);
        if (pkg.length() == 0) {
            return ResourceCompat.getDrawable(context, R.drawable.ic_no_player);
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> musicList = queryMusicApps(context, pkg);
        if (musicList.size() == 0) {
            return ResourceCompat.getDrawable(context, R.drawable.ic_no_player);
        }
        return musicList.get(0).loadIcon(pm);
    }

    public static void openMusicPlayer(Context context) {
        try {
            String pkg = getMusicPlayerPackage(context);
            context.startActivity(context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkg));
        } catch (Exception e) {
            showMusicSelectDialog(context);
        }
    }

    public static void showMusicSelectDialog(Context ctx) {
        try {
            new MusicSelectDialog(ctx).show();
        } catch (Exception e) {
            EventLogger.logException(ctx, "showMusicSelectDialog", e, false);
        }
    }

    public static List<ResolveInfo> queryMusicApps(Context context, String musicPlayerPackage) {
        Intent mainIntent = new Intent();
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.addCategory("android.intent.category.APP_MUSIC");
        if (!TextUtils.isEmpty(musicPlayerPackage)) {
            mainIntent.setPackage(musicPlayerPackage);
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> resolvedList = new ArrayList<>();
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        if (list != null) {
            resolvedList.addAll(list);
        }
        List<ResolveInfo> viewAudios = queryAudioViewApps(pm, musicPlayerPackage);
        resolvedList.addAll(queryMediaButtonReceivers(pm, musicPlayerPackage, viewAudios));
        resolvedList.addAll(queryBrowserServices(pm, musicPlayerPackage, viewAudios));
        Iterator<ResolveInfo> iter = resolvedList.iterator();
        Set<String> existSet = new HashSet<>();
        while (iter.hasNext()) {
            String pkg = getResolvedPackageName(iter.next());
            if (existSet.contains(pkg)) {
                iter.remove();
            } else {
                existSet.add(pkg);
            }
        }
        return resolvedList;
    }

    public static boolean isTreadmill(Context context) {
        return getPrefs(context).getBoolean("workout_treadmill", false);
    }

    public static void setTreadmill(Context context, boolean treadmill) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getBoolean("workout_treadmill", false) != treadmill) {
            prefs.edit().putBoolean("workout_treadmill", treadmill).apply();
        }
    }

    public static boolean mapClickedFlag(Context context, Boolean flag) {
        SharedPreferences prefs = getPrefs(context);
        boolean value = prefs.getBoolean("key_map_clicked", false);
        if (flag == null) {
            return value;
        }
        if (value != flag.booleanValue()) {
            prefs.edit().putBoolean("key_map_clicked", flag.booleanValue()).apply();
        }
        return flag.booleanValue();
    }

    public static Notification buildTimerNotification(Context context, String channelId, String typeText, String timerText, String contentText, float progress, boolean showType) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        boolean isMiui = DeviceQuirks.isMatchingDevice(context);
        int layout = isMiui ? R.layout.widget_notification_new_miui12 : R.layout.widget_notification_new;
        RemoteViews normalView = new RemoteViews(context.getPackageName(), layout);
        normalView.setTextViewText(R.id.tv_timer, timerText);
        normalView.setTextViewText(R.id.tv_type, typeText);
        int percent = (int) (progress * 100.0f);
        normalView.setProgressBar(R.id.pb_progress, 100, percent, false);
        boolean useBigView = Logger.isEnabled() || isMiui;
        RemoteViews bigView = null;
        if (useBigView) {
            bigView = new RemoteViews(context.getPackageName(),
                    isMiui ? R.layout.widget_notification_new_miui12_big : R.layout.widget_notification_new_big);
            bigView.setTextViewText(R.id.tv_timer, timerText);
            bigView.setTextViewText(R.id.tv_type, typeText);
            bigView.setProgressBar(R.id.pb_progress, 100, percent, false);
        }
        // Measure once a text size that lets timer and type fit into one line
        if (textSizeCache <= 0.0f || minTextSizePx <= 0 || maxTextSizePx <= 0) {
            float availableWidth = context.getResources().getDisplayMetrics().widthPixels - DimenUtil.dpToPx(context, 80.0f);
            TextView measureView = new TextView(context);
            measureView.setTextSize(2, 19.0f);
            measureView.getPaint().setTypeface(FontProvider.getInstance().getDigitTypeface());
            measureView.setText(timerText + typeText);
            minTextSizePx = DimenUtil.dpToPx(context, 12.0f);
            maxTextSizePx = DimenUtil.dpToPx(context, 19.0f);
            ViewUtils.shrinkTextToWidthWithMin(measureView, (int) availableWidth, minTextSizePx);
            textSizeCache = measureView.getTextSize();
        }
        float textSize = textSizeCache;
        if (textSize >= minTextSizePx && textSize <= maxTextSizePx) {
            normalView.setTextViewTextSize(R.id.tv_timer, 0, textSize);
            normalView.setTextViewTextSize(R.id.tv_type, 0, textSizeCache);
        }
        new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_WORKOUT")
                .setPackage(context.getPackageName());
        int icon = getNotificationIcon();
        Intent activityIntent = new Intent(context, TrackingActivity.class);
        activityIntent.setPackage(context.getPackageName());
        activityIntent.addFlags(268435456);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, RandomSource.getRandom().nextInt(), activityIntent, StepUtils.getImmutableFlag(134217728));
        if (bigView != null) {
            builder.setCustomBigContentView(bigView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        builder.setSmallIcon(icon).setGroup("pedometer.stepcounter.calorieburner.pedometerforwalking").setContentIntent(pendingIntent).setAutoCancel(false).setPriority(1).setOngoing(true)
                .setCustomContentView(normalView).setColorized(false);
        if (isMiui) {
            builder.setContentTitle(context.getString(2131886159));
        }
        return builder.build();
    }

    public static Notification buildNoTypeNotification(Context context, String channelId, String data0, String label0, String data1, String label1, String data2, String label2) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        boolean isMiui = DeviceQuirks.isMatchingDevice(context);
        int layout = isMiui ? R.layout.widget_notification_no_type_miui12 : R.layout.widget_notification_no_type;
        RemoteViews normalView = new RemoteViews(context.getPackageName(), layout);
        normalView.setTextViewText(R.id.tv_data0, data0);
        normalView.setTextViewText(R.id.tv_label0, label0);
        normalView.setTextViewText(R.id.tv_data1, data1);
        normalView.setTextViewText(R.id.tv_label1, label1);
        normalView.setTextViewText(R.id.tv_data2, data2);
        normalView.setTextViewText(R.id.tv_label2, label2);
        if (Logger.isEnabled() || isMiui) {
            RemoteViews bigView = new RemoteViews(context.getPackageName(),
                    isMiui ? R.layout.widget_notification_no_type_miui12_big : R.layout.widget_notification_no_type_big);
            bigView.setTextViewText(R.id.tv_data0, data0);
            bigView.setTextViewText(R.id.tv_label0, label0);
            bigView.setTextViewText(R.id.tv_data1, data1);
            bigView.setTextViewText(R.id.tv_label1, label1);
            bigView.setTextViewText(R.id.tv_data2, data2);
            bigView.setTextViewText(R.id.tv_label2, label2);
            builder.setCustomBigContentView(bigView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        int icon = getNotificationIcon();
        Intent intent = new Intent(context, TrackingActivity.class);
        intent.setPackage(context.getPackageName());
        intent.addFlags(268435456);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, RandomSource.getRandom().nextInt(), intent, StepUtils.getImmutableFlag(134217728));
        builder.setSmallIcon(icon).setContentIntent(pendingIntent).setGroup("pedometer.stepcounter.calorieburner.pedometerforwalking").setAutoCancel(false).setPriority(1).setOngoing(true)
                .setCustomContentView(normalView).setColorized(false);
        if (isMiui) {
            builder.setContentTitle(context.getString(2131886159));
        }
        return builder.build();
    }

    public static com.google.android.gms.tasks.Task<LocationSettingsResponse> requestLocationUpdates(Activity activity, final Handler handler, final int what) {
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        LocationRequest request = new LocationRequest();
        request.setInterval(1000L);
        request.setSmallestDisplacement(5.0F);
        request.setFastestInterval(1000L);
        request.setNumUpdates(1);
        request.setExpirationDuration(5000L);
        request.setPriority(100);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(request);
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
            EventLogger.logEventWithValues(activity, "", "", "");
            handler.sendEmptyMessage(what);
            return null;
        }
        com.google.android.gms.tasks.Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(settingsBuilder.build());
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<LocationSettingsResponse> result) {
                try {
                    result.getResult(ApiException.class);
                } catch (ApiException e) {
                    Activity currentActivity = activityRef.get();
                    int statusCode = e.getStatusCode();
                    String error;
                    if (statusCode == 6) {
                        // Location settings can be fixed by asking the user
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            if (StepUtils.isLogEnabled()) {
                                Log.e("TrackerFragment", "startResolutionForResult " + resolvable.getLocalizedMessage());
                            }
                            if (DeviceQuirks.shouldSkipLocationResolution()) {
                                handler.sendEmptyMessage(what);
                            } else if (currentActivity != null) {
                                resolvable.startResolutionForResult(currentActivity, 12289);
                            }
                            error = "";
                        } catch (IntentSender.SendIntentException ex) {
                            handler.sendEmptyMessage(what);
                            error = "";
                        } catch (ClassCastException ex) {
                            handler.sendEmptyMessage(what);
                            error = "";
                        } catch (Throwable t) {
                            error = t.getMessage();
                            handler.sendEmptyMessage(what);
                        }
                    } else if (statusCode == 16) {
                        error = "";
                    } else {
                        error = "" + statusCode;
                        handler.sendEmptyMessage(what);
                    }
                    if (!TextUtils.isEmpty(error) && currentActivity != null) {
                        EventLogger.logEventWithValues(currentActivity, "", error, "");
                    }
                }
            }
        });
        return task;
    }

    public static int resultForLocationRequest(int request, int result, Intent data) {
        switch (request) {
            case 12289:
                switch (result) {
                    case -1:
                        return 1;
                    case 0:
                        return -1;
                }
            default:
                return 0;
        }
    }

    public static void logWorkout(Context context, Workout day, String message) {
        EventLogger.logEventWithDetails(context, "", workoutKey(day), message, null);
    }

    public static void showResetWorkoutDialog(Context context) {
        MaterialDialog.Builder pickerDialog = DialogHelper.createBaseDialog(context);
        pickerDialog.title(R.string.ripplebg_reset_workout_title).positiveText(R.string.rate_dialog_ok).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction item) {
                WorkoutUtils.resetWorkouts(dialog.getContext());
            }
        });
        pickerDialog.show();
    }

    public static List<ResolveInfo> intersectByPackage(List<ResolveInfo> prev, List<ResolveInfo> inf) {
        Iterator<ResolveInfo> iter = prev.iterator();
        while (iter.hasNext()) {
            String prevPkg = getResolvedPackageName(iter.next());
            boolean found = false;
            Iterator<ResolveInfo> iterator = inf.iterator();
            while (iterator.hasNext()) {
                if (getResolvedPackageName(iterator.next()).equals(prevPkg)) {
                    found = true;
                    iterator.remove();
                    break;
                }
            }
            if (!found) {
                iter.remove();
            }
        }
        return prev;
    }

    public static List<ResolveInfo> queryMediaButtonReceivers(PackageManager pm, String pkg, List<ResolveInfo> prev) {
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        List<ResolveInfo> resolvedList = new ArrayList<>();
        List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
        if (list != null) {
            resolvedList.addAll(list);
        }
        return prev == null ? resolvedList : intersectByPackage(resolvedList, prev);
    }

    public static List<ResolveInfo> queryBrowserServices(PackageManager pm, String pkg, List<ResolveInfo> prev) {
        Intent intent = new Intent("android.media.browse.MediaBrowserService");
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        List<ResolveInfo> resolvedList = new ArrayList<>();
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
        if (list != null) {
            resolvedList.addAll(list);
        }
        return prev == null ? resolvedList : intersectByPackage(resolvedList, prev);
    }

    public static List<ResolveInfo> queryAudioViewApps(PackageManager pm, String pkg) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        List<ResolveInfo> resolvedList = new ArrayList<>();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null) {
            resolvedList.addAll(list);
        }
        return resolvedList;
    }

    public static String getResolvedPackageName(ResolveInfo resolveInfo) {
        if (resolveInfo == null) {
            return null;
        }
        String pkg = resolveInfo.resolvePackageName;
        if (TextUtils.isEmpty(pkg) && resolveInfo.activityInfo != null) {
            pkg = resolveInfo.activityInfo.packageName;
        }
        if (TextUtils.isEmpty(pkg) && resolveInfo.serviceInfo != null) {
            pkg = resolveInfo.serviceInfo.packageName;
        }
        return pkg == null ? "" : pkg;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    public static void cancelDoneNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(24);
        }
    }

    public static void cancelWorkoutNotification(Context context) {
        cancelNotification(context, 23);
    }

    public static Locale getDefaultLocale() {
        return getAppLocale(null);
    }

    public static Locale getAppLocale(Context context) {
        Locale loc = LocaleUtils.getCurrentLocale(context);
        if ("".equals(loc.getLanguage().toLowerCase())) {
            return Locale.ENGLISH;
        }
        return loc;
    }

    public static Set<Integer> getSkippedLevels(Context context, int targetWorkoutId) {
        int skipBits = getPrefs(context).getInt("workout_level_skip" + targetWorkoutId, -1);
        if (skipBits < 0) {
            return null;
        }
        Set<Integer> skipSet = new HashSet<>(7);
        for (int i = 0; i < 7; i++) {
            if ((skipBits & (1 << i)) != 0) {
                skipSet.add(Integer.valueOf(i + 1));
            }
        }
        return skipSet;
    }

    // The plan goal packs 4-bit fields in the low bits and a type in bits 24..27
    public static int extractBits(int source, int number, int bitCount) {
        return ((1 << bitCount) - 1) & (source >> (number * bitCount));
    }

    public static int setBits(int source, int number, int value, int bitCount) {
        int limit = (1 << bitCount) - 1;
        return (source & ((limit << (number * bitCount)) ^ -1)) | ((value & limit) << (number * bitCount));
    }

    public static int setTypeBits(int source, int planType) {
        return clearHighBits(source) | (planType << 24);
    }

    public static int clearHighBits(int source) {
        return source & 0xf0ffffff;
    }

    public static int encodePlanValue(int prev, int number, int planType, int value) {
        return setTypeBits(setBits(prev, number, value, 4), planType);
    }

    public static int decodePlanValue(int value, int number, boolean raw) {
        int expResult = extractBits(value, number, 4);
        if (raw) {
            return expResult;
        }
        switch (number) {
            case 0:
                return (expResult < 1 || expResult > 4) ? 1 : expResult;
            case 1:
                switch (expResult) {
                    case 2:
                        return 3;
                    case 3:
                        return 4;
                    default:
                        return 2;
                }
            case 2:
                return (expResult < 1 || expResult > 3) ? 1 : expResult;
            default:
                return 0;
        }
    }

    public static int getPlanField(int value, int number) {
        return decodePlanValue(value, number, false);
    }

    public static List<Workout> createSampleWorkouts() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        List<Workout> results = new ArrayList<>();
        Random random = new Random();
        int[][] regions = {};
        for (int i = 0; i < 10; i++) {
            int workoutCount = random.nextInt(5);
            long ts = cal.getTimeInMillis();
            for (int j = 0; j < workoutCount; j++) {
                float value;
                int type = random.nextInt(4);
                switch (type) {
                    case 0:
                        value = random.nextFloat() * 99.9f;
                        break;
                    case 1:
                        value = random.nextFloat() * 60.0f * 99.0f;
                        break;
                    case 2:
                        value = random.nextFloat() * 9950.0f;
                        break;
                    default:
                        value = 0.0f;
                        break;
                }
                Workout workout = Workout.create(type, random.nextInt(2), value);
                workout.setDate(((long) random.nextInt(86400000)) + ts);
                if (type == 0) {
                    if (!(value < 20.0f)) {
                        value = ((value - 20.0f) / 3.0f) + 20.0f;
                    }
                } else {
                    value = 5.0f;
                }
                if (value < 0.0f) {
                    value = 5.0f;
                }
                int maxCount = ((int) value) * 1200;
                int duration;
                try {
                    duration = random.nextInt(maxCount) + ((int) ((value / 5.0f) + 1.0f)) * 1200;
                } catch (Exception e) {
                    e.printStackTrace();
                    duration = 5;
                }
                float total = ((random.nextFloat() * value) + 1.0f) * 1000.0f;
                ArrayList<GeoPoint> geoPoints = new ArrayList<>(duration);
                int idx = random.nextInt(9);
                float baseLongitude = (float) regions[idx][0];
                float baseLatitude = (float) regions[idx][1];
                float longitude = baseLongitude + ((random.nextFloat() * 10.0f) - 5.0f);
                float latitude = baseLatitude + ((random.nextFloat() * 10.0f) - 5.0f);
                double max = total * 0.0001f / duration;
                float typeProb = random.nextFloat();
                float[] calorieSegs = new float[7];
                float[] distSegs = new float[7];
                float[] stepSegs = new float[7];
                float[] timeSegs = new float[7];
                int turns = 0;
                float distance = 0.0f;
                float maxSpeed = 0.0f;
                float calories = 0.0f;
                int segIndex = 0;
                for (int n = 0; n < duration; n++) {
                    if (random.nextFloat() > 0.9f) {
                        turns += random.nextInt((int) (random.nextFloat() * 359.0f) + 1);
                    }
                    if (random.nextFloat() > typeProb) {
                        segIndex = random.nextInt(7);
                    }
                    double deg = (random.nextFloat() + 0.5f) * max;
                    if (deg > 9.999999747378752e-05) {
                        deg = 9.999999747378752e-05;
                    }
                    double angle = turns;
                    longitude = (float) (longitude + Math.cos(angle) * deg);
                    latitude = (float) (latitude + deg * Math.sin(angle));
                    if (longitude > 180.0f) {
                        longitude -= 360.0f;
                    } else if (longitude < -180.0f) {
                        longitude += 360.0f;
                    }
                    GeoPoint point = new GeoPoint(latitude, longitude);
                    if (geoPoints.size() > 1) {
                        GeoPoint last = geoPoints.get(geoPoints.size() - 1);
                        float d = ClickCallback.computeDistance(point.latitude, point.longitude, last.latitude, last.longitude);
                        distSegs[segIndex] += d;
                        distance += d;
                        stepSegs[segIndex] += 1.0f;
                        timeSegs[segIndex] += 1.0f;
                        if (maxSpeed < d) {
                            maxSpeed = d;
                        }
                        float segCalories = calculateCalories(1000L, segIndex, 70.0f);
                        calorieSegs[segIndex] += segCalories;
                        calories += segCalories;
                    }
                    geoPoints.add(point);
                }
                workout.setInfo(Workout2.create(distance, duration, duration, maxSpeed, calories, distSegs, stepSegs, calorieSegs, timeSegs, null, 0, random.nextBoolean(), (int) (distance / (((random.nextFloat() - 0.5f) * 0.3f) + 0.5f)), geoPoints));
                results.add(workout);
            }
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }
        return results;
    }

    public static String buildSummaryText(Context context, int type, int duration, String cal) {
        StringBuilder summary = new StringBuilder();
        int mode = type % 3;
        String summaryStr;
        if (mode != 1) {
            summaryStr = mode != 2 ? ""
                    : summary.append(context.getString(R.string.bc_sound_steps)).append(',').append(context.getString(R.string.notification_workout_steps_per_minute))
                    .append(',').append(cal).toString();
        } else {
            int textIndex = 16;
            if (duration < 60) {
                textIndex = 27;
            } else {
                duration /= 60;
            }
            StringBuilder prefix = summary.append(context.getString(R.string.bc_sound_calorie)).append(',').append(cal);
            summaryStr = String.format(Locale.getDefault(), app.web.DeviceChecks.getFormat(context, -1, textIndex), prefix.toString(), String.valueOf(duration));
        }
        return summaryStr;
    }

    public static void appendSummary(Context context, int systemType, int duration, float totalChosen, float calories, StringBuilder audioLog) {
        String distanceUnit = context.getString(R.string.bc_sound_distance_km);
        String paceUnit = context.getString(R.string.km_tip);
        float distance = totalChosen / 1000.0f;
        if (systemType != 0) {
            distanceUnit = context.getString(R.string.bc_sound_distance_miles);
            paceUnit = context.getString(R.string.mile_tip);
            distance = SpeedCalculator.kilometersToMiles(distance);
        }
        String timeStr = String.format(app.web.DeviceChecks.getFormat(context, -1, 11), String.valueOf(duration / 60), String.valueOf(duration % 60));
        String distFormat = app.web.DeviceChecks.getFormat(context, -1, 13);
        String distValue = formatDistance(distance);
        String distStr = String.format(distFormat, distValue, distanceUnit);
        String paceFormat = app.web.DeviceChecks.getFormat(context, -1, 14);
        int pace = (int) calcPace(totalChosen / duration, systemType);
        String paceStr = String.format(paceFormat, String.valueOf(pace / 60), String.valueOf(pace % 60), String.valueOf(paceUnit));
        String calStr = String.format(app.web.DeviceChecks.getFormat(context, -1, 12), String.valueOf(Math.round(calories)));
        StringBuilder summary = new StringBuilder();
        if (isAudioFeedbackOn(context, 2)) {
            summary.append(timeStr);
            summary.append(". ");
        }
        if (isAudioFeedbackOn(context, 0) && !"0".equals(distValue)) {
            summary.append(distStr);
            summary.append(". ");
        }
        if (isAudioFeedbackOn(context, 1)) {
            summary.append(calStr);
            summary.append(". ");
        }
        if (isAudioFeedbackOn(context, 3) && pace != 0) {
            summary.append(paceStr);
            summary.append(". ");
        }
        if (summary.length() > 0) {
            logMessage(context, summary.toString(), false, audioLog);
        }
    }

    public static void logAndSpeak(Context context, String message, boolean built, boolean count, StringBuilder audioLog) {
        speakMessage(context, message, built, count, audioLog, null);
    }

    // XORs every other character with the key before Base64 encoding
    private static String encodeMessage(String text) {
        char[] ch = text.toCharArray();
        int half = ch.length / 2;
        char[] keys = {};
        for (int i = 0; i < half; i++) {
            char nch = (char) (ch[i * 2] ^ keys[i % 6]);
            if (nch != '\u0000') {
                ch[i * 2] = nch;
            }
        }
        text = new String(ch);
        return Base64.encodeToString(text.getBytes(), 0);
    }

    public static void logMessage(Context ctx, String message, boolean suppressIfOverriden, StringBuilder audioLog) {
        speakMessage(ctx, message, suppressIfOverriden, false, audioLog, null);
    }

    public static void speakMessage(Context ctx, String message, boolean suppressIfOverriden, boolean flushAll, StringBuilder audioLog, UtteranceListener listener) {
        if (ExperimentConfig.getInstance().enabled) {
            Toast.makeText(ctx, message, 1).show();
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService("notification");
            if (notificationManager != null) {
                debugChannel = getOrCreateChannel(ctx, debugChannel, "workout_debug");
                int icon = getNotificationIcon();
                notificationManager.notify(100, new NotificationCompat.Builder(ctx, "workout_debug").setSmallIcon(icon).setContentText(message).build());
            }
        }
        if (audioLog != null) {
            audioLog.append("").append(suppressIfOverriden ? 1 : 0).append("").append(encodeMessage(message));
        }
        if (flushAll) {
            TtsLogger.getInstance().speak(ctx, message, suppressIfOverriden, listener);
        } else {
            TtsLogger.getInstance().speak(ctx, message, suppressIfOverriden, listener);
        }
    }

    public static NotificationChannel getOrCreateChannel(Context context, NotificationChannel curChannel, String channelKey) {
        if (Build.VERSION.SDK_INT >= 26 && curChannel == null) {
            NotificationManager nm = (NotificationManager) context.getSystemService("notification");
            if (nm != null) {
                curChannel = new NotificationChannel(channelKey, context.getString(R.string.notification_workout_channel_normal), 2);
                curChannel.enableVibration(false);
                curChannel.setSound(null, null);
                if ("step_counter_channel".equals(channelKey)) {
                    curChannel.setShowBadge(false);
                }
                nm.createNotificationChannel(curChannel);
            }
        }
        return curChannel;
    }

    public static NotificationChannel getOrCreateVibrateChannel(Context context, NotificationChannel curChannel, String channelKey, long[] vibrate) {
        if (Build.VERSION.SDK_INT >= 26 && curChannel == null) {
            NotificationManager nm = (NotificationManager) context.getSystemService("notification");
            if (nm != null) {
                curChannel = new NotificationChannel(channelKey, context.getString(R.string.notification_workout_channel_vibrate), 3);
                curChannel.setVibrationPattern(vibrate);
                nm.createNotificationChannel(curChannel);
            }
        }
        return curChannel;
    }
}

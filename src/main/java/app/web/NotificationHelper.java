/*
 * Collects static helpers for workout screens: preference reads and writes that all go through
 * getPrefs, notification channels and notification builders, discovery and launch of media-player
 * apps, number and text formatting, loading of workout lists from bundled JSON assets, and a
 * location-settings check. Every preference lives in one shared file reached through
 * getProtectedContext, so on API 24 and above it sits in device-protected storage. The
 * PrefsWrapper around that file is cached behind a weak reference. Channels are created lazily and
 * kept in static fields, and the posting methods create their channel before they notify.
 * Voice-flag arrays, per-group statistics and the shuffle seed are further process-wide static
 * state.
 */
package app.web;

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
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OnItemActionListener;
import app.adapter.SummaryAdapter;
import app.crypto.AssetReader;
import app.dialog3.CustomAlertDialog;
import app.dialog3.MusicSelectDialog;
import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.logging.Logger;
import randomness.RandomSource;
import config.DebugFlags;
import je.UtteranceListener;
import app.strings.ObfuscatedStrings;
import app.timing.Chapter;
import app.timing.ViewConfig;
import app.ui.PrefsWrapper;
import app.util.StepUtils;
import app.util.DeviceQuirks;
import app.util.DialogHelper;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.track.Workout;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutPrefs;
import app.workout2.WorkoutSession;
import app.workout2.WorkoutUtils;
import prefs.ExperimentConfig;
import prefs.TtsLogger;

import com.zaldadex.stepcounter.workout.activity.WorkoutActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

public class NotificationHelper {
    /**
     * Written first by buildLogMessage, ahead of the timestamp, in every message it starts.
     */
    public static final String LOG_PREFIX = TextDecoder.decode("P08zXzNUOg==", "testflag");
    /**
     * Tag for the warning getProtectedContext logs when moving the preference file fails.
     */
    private static final String LOG_TAG = TextDecoder.decode("JG8Gaz11HVUaaQtz", "testflag");
    /**
     * Channel id for the debug notification that logAndNotify posts. createSilentChannel registers
     * it.
     */
    public static final String ALERT_CHANNEL_ID = TextDecoder.decode("BG8Gax11HV8KZQV1Zw==", "testflag");
    /**
     * Vibration timings in milliseconds, alternating off and on: no delay, then 500 ms of
     * vibration. showStepNotification and updateStepNotification pass it to both the channel and
     * the builder.
     */
    public static final long[] SHORT_VIBRATION_PATTERN = {0, 500};
    /**
     * Same off/on layout as the short pattern: no delay, 500 ms on, 1000 ms off, 500 ms on.
     */
    public static final long[] LONG_VIBRATION_PATTERN = {0, 500, 1000, 500};
    /**
     * Each channel field stays null until its create method registers a channel on API 26 or
     * above. Callers pass the field back in and store the result, so a channel is built at most
     * once per process. Below API 26 the fields stay null.
     */
    public static NotificationChannel defaultChannel = null;
    public static NotificationChannel reminderChannel = null;
    public static NotificationChannel silentChannel = null;
    public static NotificationChannel alertChannel = null;
    private static WeakReference<SharedPreferences> prefsRef = null;
    /**
     * Weak, so the wrapper can be collected between calls. getPrefs then builds a new one around
     * the same preference file.
     */
    private static WeakReference<PrefsWrapper> cachedPrefsRef = null;
    public static boolean isEnabled = false;
    public static boolean isActive = false;
    /**
     * Filled by computeGroupStats and keyed by group: the day index it records for each group, or
     * -1 when the group has no unflagged trailing items.
     */
    private static HashMap<Integer, Integer> firstPendingByGroup = new HashMap<Integer, Integer>();
    /**
     * Filled by computeGroupStats with the number of flagged items in each group.
     */
    private static HashMap<Integer, Integer> countByGroup = new HashMap<Integer, Integer>();
    /**
     * Set from the clock on the first shuffle and kept for the process. Every later call to
     * loadWorkoutItems for groups 3 and 4 reproduces the same six picks.
     */
    public static Long randomSeed = null;
    /**
     * Caches for getTypeFlags. Slot 0 serves type index 0, slot 1 serves index 1, and slot 2
     * serves every other index. The voice dialog replaces them when its choice is saved.
     */
    private static boolean[] typeFlags0 = null;
    private static boolean[] typeFlags1 = null;
    private static boolean[] typeFlags2 = null;

    // Replaces bits 24-27 of value with n shifted into that position.
    public static int withHighNibble(int value, int n) {
        // Bits of n above the low four land in bits 28 and up, so n should stay in 0..15. Example:
        // value 0x12345678 with n = 3 gives 0x13345678.
        return (value & 0xF0FFFFFF) | (n << 24);
    }

    /**
     * Simulates a hardware media button by sending a key-down broadcast, then a key-up broadcast,
     * with the same key code and the same timestamp. A null str lets any receiver answer;
     * otherwise only that package gets the intents.
     */
    public static void sendMediaKeyPress(Context context, int keyCode, String str) {
        long now = SystemClock.uptimeMillis();
        Intent downEvent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLhJFMEkkXzFVIFQ8Tg==", "testflag"), null);
        // KeyEvent action 0 is ACTION_DOWN. Both event times are "now", so the press reads as
        // instantaneous.
        downEvent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcSxpZK0UzRT1U", "testflag"), new KeyEvent(now, now, 0, keyCode, 0));
        if (str != null) {
            downEvent.setPackage(str);
        }
        context.sendOrderedBroadcast(downEvent, (String) null);
        Intent upEvent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLhJFMEkkXzFVIFQ8Tg==", "testflag"), null);
        // Action 1 is ACTION_UP. It is sent after the down event so receivers see a complete
        // press.
        upEvent.putExtra(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBZR90Q2EcSxpZK0UzRT1U", "testflag"), new KeyEvent(now, now, 1, keyCode, 0));
        if (str != null) {
            upEvent.setPackage(str);
        }
        context.sendOrderedBroadcast(upEvent, (String) null);
    }

    /**
     * Loads lazily and returns the cached array itself, not a copy, so callers that modify it
     * change the cache. Indices other than 0 and 1 share one slot. If index 2 is read first, a
     * later call with 5 returns the index-2 flags without reading the keys for 5.
     */
    public static boolean[] getTypeFlags(Context context, int typeIndex) {
        if (typeIndex != 0) {
            if (typeIndex != 1) {
                if (typeFlags2 == null) {
                    typeFlags2 = loadOrSaveFlags(context, (boolean[]) null, typeIndex);
                }
                return typeFlags2;
            }
            if (typeFlags1 == null) {
                typeFlags1 = loadOrSaveFlags(context, (boolean[]) null, typeIndex);
            }
            return typeFlags1;
        }
        if (typeFlags0 == null) {
            typeFlags0 = loadOrSaveFlags(context, (boolean[]) null, typeIndex);
        }
        return typeFlags0;
    }

    /**
     * The preference key is a fixed prefix with n appended, so each n is an independent switch.
     * buildSummaryText reads n = 0 to 3.
     */
    public static void setPlanFlag(Context context, int n, boolean value) {
        getPrefs(context).edit().putBoolean(TextDecoder.decode("BG8Gax11HV8PdQNpCV8JZQJkU2FRaw==", "testflag") + n, value).apply();
    }

    public static boolean getPlanFlag(Context context, int n) {
        // An absent key reads as true, so every switch starts on.
        return getPrefs(context).getBoolean(TextDecoder.decode("BG8Gax11HV8PdQNpCV8JZQJkU2FRaw==", "testflag") + n, true);
    }

    /**
     * Uses the same key pair that getReminderValue reads. The isA flag selects the key and the
     * fallback.
     */
    public static void setStoredInterval(Context context, int value, boolean isA) {
        SharedPreferences prefs = getPrefs(context);
        String key = TextDecoder.decode(isA ? "BG8Gax11HV8Ybw5jA18LaRR0UG5RZQBpGnQAcgVhGF8BZRhheA==" : "BG8Gax11HV8Ybw5jA18LaRR0UG5RZQBpGnQAcgVhbA==", "testflag");
        // Values outside 0..10 are replaced by the fallback. For example, 11 stores 1 when isA is
        // false and 0 when it is true.
        int clamped = (value < 0 || value > 10) ? (isA ? 0 : 1) : value;
        prefs.edit().putInt(key, clamped).apply();
    }

    /**
     * Lists activities that can view content at the external audio URI with the given MIME type.
     * An empty packageName searches every app. A fresh mutable list is always returned, even when
     * the package manager gives null, because intersectByPackage later removes from it.
     */
    public static List<ResolveInfo> queryAudioPlayers(PackageManager pm, String packageName) {
        Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"));
        intent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TextDecoder.decode("EnUQaR0vKg==", "testflag"));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> results = new ArrayList<ResolveInfo>();
        List<ResolveInfo> queried = pm.queryIntentActivities(intent, 0);
        if (queried != null) {
            results.addAll(queried);
        }
        return results;
    }

    public static void setPreferredPlayer(Context context, String pkg) {
        SharedPreferences prefs = getPrefs(context);
        // An unchanged package returns early, so the intent sent through LocalBroadcastManager fires only on a
        // real change.
        if (prefs.getString(TextDecoder.decode("BG8Gax11HV8DdRRpBV8fbAZ5VHI=", "testflag"), "").equals(pkg)) {
            return;
        }
        prefs.edit().putString(TextDecoder.decode("BG8Gax11HV8DdRRpBV8fbAZ5VHI=", "testflag"), pkg).apply();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag")));
    }

    /**
     * getProtectedContext runs only when no cached wrapper is alive. That is also when the
     * one-time move of the file into device-protected storage is attempted. The mode 0 passed to
     * getSharedPreferences is MODE_PRIVATE.
     */
    public static SharedPreferences getPrefs(Context context) {
        PrefsWrapper prefs = cachedPrefsRef != null ? cachedPrefsRef.get() : null;
        if (prefs == null) {
            SharedPreferences realPrefs = getProtectedContext(context, TextDecoder.decode("EG8aZhtn", "testflag")).getSharedPreferences(TextDecoder.decode("EG8aZhtn", "testflag"), 0);
            prefs = new PrefsWrapper(realPrefs);
            cachedPrefsRef = new WeakReference<PrefsWrapper>(prefs);
        }
        return prefs;
    }

    /**
     * Keeps a per-index stored day value. An action of 0 clears it. Any other action is a
     * millisecond time: it is turned into a Calendar and passed with 1 to DateUtils.addDays, and
     * that result is stored. The editor is applied only when the stored value actually changes,
     * which avoids a disk write on repeat calls.
     */
    public static void updateStreakDate(Context context, int index, long action) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String key = TextDecoder.decode("BG8Gax11HV8CZRFlCl8caw5wbmVcZA==", "testflag") + index;
        long existing = prefs.getLong(key, 0L);
        boolean changed = false;
        if (action == 0L) {
            if (existing != 0L) {
                editor.putLong(key, 0L);
                changed = true;
            }
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(action);
            long newValue = DateUtils.addDays(cal, 1);
            if (newValue != existing) {
                editor.putLong(key, newValue);
                changed = true;
            }
        }
        if (changed) {
            editor.apply();
        }
    }

    /**
     * Device-protected storage exists from API 24. A context that is not already device-protected
     * is swapped for one that is, and the named preference file is moved across. A failed move
     * only logs; the device context is still returned, and it may then lack the earlier values.
     * Below API 24 ctx is returned as it is.
     */
    public static Context getProtectedContext(Context ctx, String prefsName) {
        Context deviceCtx = ctx;
        if (Build.VERSION.SDK_INT >= 24 && !ctx.isDeviceProtectedStorage()) {
            deviceCtx = ctx.createDeviceProtectedStorageContext();
            if (!deviceCtx.moveSharedPreferencesFrom(ctx, prefsName)) {
                Log.w(LOG_TAG, TextDecoder.decode("NWEdbBdkSXQBIAppAXIOdAIgQmhTcjpkVHAXZRVlBmUdYxFzLg==", "testflag"));
            }
        }
        return deviceCtx;
    }

    /**
     * Uses the same key pair as getStoredInt. Values outside 0..30 are replaced by 0 when isA is
     * true and by 10 otherwise. Example: 45 with isA false stores 10.
     */
    public static void setReminderPeriod(Context ctx, int value, boolean isA) {
        SharedPreferences prefs = getPrefs(ctx);
        String key = TextDecoder.decode(isA ? "BG8Gax11HV8Ybw5jA18baQplbmlcdDpyAmEJXwFlGGF4" : "BG8Gax11HV8Ybw5jA18baQplbmlcdDpyAmFs", "testflag");
        int clamped = (value < 0 || value > 30) ? (isA ? 0 : 10) : value;
        prefs.edit().putInt(key, clamped).apply();
    }

    /**
     * BigDecimal.valueOf widens the float to double first and rounds that double half-up to two
     * places. Example: 2.346f becomes 2.35.
     */
    public static float roundToTwoDecimals(float value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Writes only when the new value differs from the stored one, which defaults to false.
     * isSoundEnabled reads this same key.
     */
    public static void setAutoStartEnabled(Context ctx, boolean value) {
        SharedPreferences prefs = getPrefs(ctx);
        if (prefs.getBoolean(TextDecoder.decode("BG8Gax11HV8acgJhAm0GbGw=", "testflag"), false) != value) {
            prefs.edit().putBoolean(TextDecoder.decode("BG8Gax11HV8acgJhAm0GbGw=", "testflag"), value).apply();
        }
    }

    /**
     * Reads the key that setStoredInterval writes and clamps on the way out as well. A value
     * stored out of range by other code still yields the fallback, 0 for isA and 1 otherwise.
     */
    public static int getReminderValue(Context ctx, boolean isA) {
        SharedPreferences prefs = getPrefs(ctx);
        int fallback = isA ? 0 : 1;
        String key = TextDecoder.decode(isA ? "BG8Gax11HV8Ybw5jA18LaRR0UG5RZQBpGnQAcgVhGF8BZRhheA==" : "BG8Gax11HV8Ybw5jA18LaRR0UG5RZQBpGnQAcgVhbA==", "testflag");
        int value = prefs.getInt(key, fallback);
        if (value < 0 || value > 10) {
            value = fallback;
        }
        return value;
    }

    /**
     * The goal is clamped to 0..100 and written only when it differs from the stored value. An
     * absent value reads as 100, so setting 150, which clamps to 100, on a fresh install writes
     * nothing.
     */
    public static void setPercentGoal(Context context, int n) {
        SharedPreferences prefs = getPrefs(context);
        int clampped = clampPercent(n);
        if (prefs.getInt(TextDecoder.decode("BG8Gax11HV8Ybwt1C2U=", "testflag"), 100) != clampped) {
            prefs.edit().putInt(TextDecoder.decode("BG8Gax11HV8Ybwt1C2U=", "testflag"), clampped).apply();
        }
    }

    /**
     * Values under 0.05 keep two decimals and the rest keep one, so tiny amounts do not print as
     * zero. If the rounded value is whole, the integer pattern is used. Example: 3.96 rounds to
     * 4.0, which is whole, so it prints as an integer. 0.034 rounds to 0.03 and uses the scale-2
     * pattern.
     */
    public static String formatDecimal(float value) {
        int scale = value < 0.05f ? 2 : 1;
        float rounded = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).floatValue();
        int intVal = (int) rounded;
        if (rounded == intVal) {
            return String.format(getLocale(), TextDecoder.decode("VmQ=", "testflag"), intVal);
        }
        return (scale == 1)
            ? String.format(getLocale(), TextDecoder.decode("Vi5FZg==", "testflag"), rounded)
            : String.format(getLocale(), TextDecoder.decode("Vi5GZg==", "testflag"), rounded);
    }

    /**
     * Shows three toggles, each kept at its own array index, for the flags of typeIndex. The first
     * toggle excludes the other two. current holds what will be saved; flags holds what is
     * displayed. Nothing is written until the positive button is pressed, and the dialog cannot be
     * dismissed by cancelling.
     */
    public static void showVoiceSettingsDialog(Context ctx, final int typeIndex) {
        // Reads straight from preferences, not from getTypeFlags, so the dialog always starts from
        // the stored state.
        final boolean[] current = loadOrSaveFlags(ctx, (boolean[]) null, typeIndex);
        final boolean[] flags = current.clone();
        // When the first option is on, the other two are shown unchecked while their stored values
        // stay in current.
        if (flags[0]) {
            flags[1] = false;
            flags[2] = false;
        }
        final ArrayList<ViewConfig> items = new ArrayList<ViewConfig>(3);
        boolean darkMode = ThemeUtils.Companion.isDarkMode(ctx);
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.black_10));
        ViewConfig configRandom = new ViewConfig();
        configRandom.setStyleRes(2);
        configRandom.setTint(tint);
        configRandom.setIconRes(R.drawable.vector_ic_sound_gray);
        String titleRandom = ctx.getString(2131886850);
        // -1 is opaque white for dark mode and -16777216 is opaque black, so the title contrasts
        // with the theme.
        configRandom.setTitle(darkMode ? StepUtils.colorSpannedText(titleRandom, -1) : StepUtils.colorSpannedText(titleRandom, -16777216));
        configRandom.setChecked(flags[0]);
        items.add(configRandom);
        ViewConfig configTts = new ViewConfig();
        configTts.setStyleRes(2);
        configTts.setTint(tint);
        configTts.setIconRes(R.drawable.vector_ic_voice_guide_gray);
        String titleTts = ctx.getString(2131886856);
        configTts.setTitle(darkMode ? StepUtils.colorSpannedText(titleTts, -1) : StepUtils.colorSpannedText(titleTts, -16777216));
        configTts.setChecked(flags[1]);
        items.add(configTts);
        ViewConfig configTip = new ViewConfig();
        configTip.setStyleRes(2);
        configTip.setTint(tint);
        configTip.setIconRes(R.drawable.vector_ic_coach_tip_gray);
        configTip.setTitle(darkMode ? StepUtils.colorSpannedText(ctx.getString(2131886847), -1) : StepUtils.colorSpannedText(ctx.getString(2131886847), -16777216));
        configTip.setChecked(flags[2]);
        items.add(configTip);
        SummaryAdapter adapter = new SummaryAdapter(ctx, items) {
            @Override
            public SummaryHolder onCreateViewHolder(ViewGroup group, int n) {
                SummaryHolder holder = super.onCreateViewHolder(group, n);
                // Sixteen density-independent pixels converted to pixels for the side padding of
                // each row.
                int padding = (int)(group.getResources().getDisplayMetrics().density * 16.0f);
                holder.itemView.setPadding(padding, 0, padding, 0);
                return holder;
            }
        };
        adapter.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void onItemAction(RecyclerView.Adapter adapter, int index, Object value) {
                // value is the row's checked state before the tap, so it is inverted to get the
                // new state.
                boolean checked = !(Boolean) value;
                boolean[] selected = current;
                selected[index] = checked;
                // current is copied into the display array first. The exclusivity rules below then
                // adjust only what is shown, except that turning on option 1 or 2 also clears
                // option 0 in current.
                System.arraycopy(selected, 0, flags, 0, selected.length);
                if (index == 0) {
                    // Turning option 0 on hides 1 and 2 but keeps them in current. Turning 0 off
                    // again restores their earlier checks.
                    if (checked) {
                        flags[1] = false;
                        flags[2] = false;
                    }
                } else if ((index == 1 || index == 2) && checked) {
                    flags[0] = false;
                    current[0] = false;
                }
                for (int i = 0; i < flags.length; i++) {
                    items.get(i).setChecked(flags[i]);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // material-dialogs 0.9.6.0 takes only a support-library adapter, so the androidx list goes in as its custom view.
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(adapter);
        DialogHelper.createBaseDialog(ctx)
            .negativeText(2131886184)
            .title(2131886855)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    // Saves current under typeIndex and puts the returned array, which is current
                    // itself, into the matching cache slot. getTypeFlags callers then see the new
                    // choice without another read.
                    if (typeIndex != 0) {
                        Context ctx = dialog.getContext();
                        if (typeIndex != 1) {
                            typeFlags2 = loadOrSaveFlags(ctx, current, typeIndex);
                        } else {
                            typeFlags1 = loadOrSaveFlags(ctx, current, typeIndex);
                        }
                    } else {
                        typeFlags0 = loadOrSaveFlags(dialog.getContext(), current, typeIndex);
                    }
                }
            })
            .cancelable(false)
            .customView(list, false)
            .show();
    }

    /**
     * Returns 0 for null, empty or unparseable text. Double.parseDouble handles dot-decimal input.
     * The locale's NumberFormat then accepts forms such as "1,5" under a comma-decimal locale, and
     * it also parses a leading number from text like "12abc", which returns 12.
     */
    public static double parseDoubleSafe(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0.0;
        }
        try {
            return Double.parseDouble(s);
        } catch (Throwable e) {
            NumberFormat fmt = NumberFormat.getInstance(getLocale());
            try {
                Number num = fmt.parse(s);
                if (num != null) {
                    return num.doubleValue();
                }
            } catch (Throwable t) { }
            return 0.0;
        }
    }

    /**
     * The high channel must exist before notifying on API 26 and above. It is created first and
     * cached in reminderChannel. Id 24 is the id that cancelStepNotification removes and
     * updateStepNotification reuses, so repeat posts replace one notification instead of stacking.
     */
    public static void showStepNotification(Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (nm != null) {
            reminderChannel = createHighChannel(context, reminderChannel, TextDecoder.decode("AHQRcC1hBWEcbThjDmEBbgJs", "testflag"), SHORT_VIBRATION_PATTERN);
            Notification notification = buildReminderNotification(context, TextDecoder.decode("AHQRcC1hBWEcbThjDmEBbgJs", "testflag"), SHORT_VIBRATION_PATTERN);
            nm.notify(24, notification);
        }
    }

    public static boolean canShow(Context ctx, boolean force) {
        return true;
    }

    /**
     * Builds, without showing, a dialog whose positive button opens a system settings screen. If
     * that activity cannot be started, a short toast appears instead. The negative and cancel
     * handlers come from the caller. Touching outside does not close it, but the back key still
     * cancels.
     */
    public static CustomAlertDialog buildPermissionDialog(androidx.fragment.app.FragmentActivity activity, DialogInterface.OnClickListener onNegative, DialogInterface.OnCancelListener onCancel) {
        return new CustomAlertDialog.AlertDialogBuilder(activity)
            .setTitle(activity.getString(2131886388))
            .setMessage(activity.getString(2131886139))
            .setPositiveButton(activity.getString(2131886181), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Context ctx = ((CustomAlertDialog)dialog).getContext();
                    try {
                        ctx.startActivity(new Intent(TextDecoder.decode("Em4Qch1pDS4dZRN0D24Ic0lMfkNzVBZPOl82TyZSN0UsUzFUJkknR1M=", "testflag")));
                    } catch (Exception e) {
                        Toast.makeText(ctx, TextDecoder.decode("MGEaJwYgGnQPchMgAXAcIBRlRXRbbjhz", "testflag"), 0).show();
                    }
                }
            })
            .setNegativeButton(activity.getString(2131886186), onNegative)
            .setOnCancelListener(onCancel)
            .setCanceledOnTouchOutside(false)
            .setCancelable(true)
            .create(activity);
    }

    // XORs every other character with a repeating mask, then Base64-encodes the result.
    private static String xorEncodeToBase64(String input) {
        // The loop covers the even indices 0, 2, 4 and so on, up to twice half. For length 5, half
        // is 2, so indices 0 and 2 change and index 4 does not. The key position advances with i,
        // not with idx. A zero result would insert a NUL, so that character is left as it was.
        char[] chars = input.toCharArray();
        int half = chars.length / 2;
        char[] key = {'k', 'e', 'y', 'k', 'e', 'y'};
        for (int i = 0; i < half; i++) {
            int idx = i * 2;
            char result = (char)(chars[idx] ^ key[i % 6]);
            if (result != 0) {
                chars[idx] = result;
            }
        }
        // getBytes uses the platform default charset. Flag 0 is Base64.DEFAULT, which wraps long
        // output and ends it with a newline.
        return Base64.encodeToString(new String(chars).getBytes(), 0);
    }

    /**
     * launchPlayer falls back to this. Any exception from building or showing the dialog is logged
     * through EventLogger and not rethrown.
     */
    public static void showErrorDialog(Context context) {
        try {
            new MusicSelectDialog(context).show();
        } catch (Exception e) {
            EventLogger.logException(context, TextDecoder.decode("AGgbdz91GmkNUwJsA2MbRA5hXW9n", "testflag"), e, false);
        }
    }

    /**
     * Delegates with no out-flag, so callers get the string but not the rounds-to-zero signal.
     */
    public static String formatFloat(float value) {
        return formatDistance(value, null);
    }

    /**
     * Posts nothing when FeatureFlags reports the service unavailable or when today's date number
     * equals the last walk date from WorkoutPrefs. Otherwise it posts exactly as
     * showStepNotification does, under the same id 24.
     */
    public static void updateStepNotification(Context context) {
        if (!FeatureFlags.isServiceAvailable(context)) {
            return;
        }
        if (DateUtils.getTodayDateNumber() == WorkoutPrefs.getLastWalkDate(context)) {
            return;
        }
        NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (nm != null) {
            reminderChannel = createHighChannel(context, reminderChannel, TextDecoder.decode("AHQRcC1hBWEcbThjDmEBbgJs", "testflag"), SHORT_VIBRATION_PATTERN);
            Notification notification = buildReminderNotification(context, TextDecoder.decode("AHQRcC1hBWEcbThjDmEBbgJs", "testflag"), SHORT_VIBRATION_PATTERN);
            nm.notify(24, notification);
        }
    }

    /**
     * Precision shrinks as the value grows: two decimals below 100, one below 1000, none above.
     * Negative values take the first branch. Example: 1234.5 rounds half-up to 1235.
     */
    public static String formatDistance(float value, boolean[] outFlag) {
        if (value < 100.0f) {
            float rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).floatValue();
            // outFlag[0] tells the caller whether the value showed as zero. For example, 0.004
            // rounds to 0.00 and sets it true. It is written only in this first branch, so larger
            // values leave it untouched.
            if (outFlag != null && outFlag.length > 0) {
                outFlag[0] = (rounded == 0.0f);
            }
            return String.format(getLocale(), TextDecoder.decode("Vi5GZg==", "testflag"), rounded);
        }
        if (value < 1000.0f) {
            float rounded1 = BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).floatValue();
            return String.format(getLocale(), TextDecoder.decode("Vi5FZg==", "testflag"), rounded1);
        }
        int rounded2 = BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).intValue();
        return String.format(getLocale(), TextDecoder.decode("VmQ=", "testflag"), rounded2);
    }

    /**
     * Asks for confirmation, and only the positive button runs syncRecordsInBackground. The
     * negative button just closes the dialog.
     */
    public static void showConfirmDialog(Context context) {
        MaterialDialog.Builder dlg = DialogHelper.createBaseDialog(context);
        dlg.content(2131886664)
           .positiveText(2131886183)
           .negativeText(2131886184)
           .onPositive(new MaterialDialog.SingleButtonCallback() {
               @Override
               public void onClick(MaterialDialog dialog, DialogAction action) {
                   syncRecordsInBackground(dialog.getContext());
               }
           });
        dlg.show();
    }

    /**
     * Joins three fields of the workout with "-" into a key for reportRecord. A null workout gives
     * an empty string.
     */
    public static String formatRecordDate(Workout workout) {
        if (workout == null) {
            return "";
        }
        return workout.getWorkoutTarget() + "-" + workout.getTypeValue() + "-" + workout.getGoalMillis();
    }

    /**
     * value is distance per second. The result is seconds per 1000 units, scaled by the mile
     * factor when metric is not 0. A zero value gives 0 instead of dividing by zero. Results of
     * 6000 or more are treated as no pace and return 0. Example: 2.5 gives 400; 0.1 gives 10000,
     * which becomes 0.
     */
    public static float computePace(float value, int metric) {
        float pace;
        if (metric != 0) {
            pace = (value != 0.0f) ? 1000.0f * SpeedCalculator.milesToKilometers(1.0f) / value : 0.0f;
        } else {
            pace = (value != 0.0f) ? 1000.0f / value : 0.0f;
        }
        return (pace >= 6000.0f) ? 0.0f : pace;
    }

    /**
     * Returns the fractional part of ten times the value, with truncation toward zero. Example:
     * 1.23 gives about 0.3, and -1.23 gives about -0.3.
     */
    public static double fractionalPart(double value) {
        double tmp = value * 10.0;
        return tmp - (int)tmp;
    }

    /**
     * Starts the launcher entry of the stored player package. Any exception from the lookup or the
     * start, including a package with no launch intent, ends in the error dialog.
     */
    public static void launchPlayer(Context context) {
        try {
            String pkg = getPlayerPackage(context);
            PackageManager pm = context.getApplicationContext().getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            context.startActivity(launch);
        } catch (Exception ex) {
            showErrorDialog(context);
        }
    }

    // Keeps only entries of list whose package also appears in other, consuming matches from other.
    public static List<ResolveInfo> intersectByPackage(List<ResolveInfo> list, List<ResolveInfo> other) {
        // Both lists are changed in place and must be modifiable. A match is removed from other,
        // so two entries in list for the same package need two entries in other. With only one
        // there, the second entry is dropped.
        Iterator<ResolveInfo> it = list.iterator();
        while (it.hasNext()) {
            ResolveInfo info = it.next();
            String pkg = getPackageNameOf(info);
            boolean found = false;
            Iterator<ResolveInfo> otherIt = other.iterator();
            while (otherIt.hasNext()) {
                if (getPackageNameOf(otherIt.next()).equals(pkg)) {
                    found = true;
                    otherIt.remove();
                    break;
                }
            }
            if (!found) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Scans from the end. Each unflagged item overwrites firstIncomplete until the first flagged
     * item is met, after which the value freezes. Flagged items are counted. The two results are
     * stored per group in the static maps. Example: after syncRecordsInBackground clears every
     * flag, the count is 0 and the recorded day is that of item 0, or -1 for an empty list.
     */
    private static List<Workout> computeGroupStats(List<Workout> items, int group) {
        int completed = 0;
        int firstIncomplete = -1;
        boolean foundIncomplete = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            Workout item = items.get(i);
            if (!item.flagged) {
                if (!foundIncomplete) {
                    firstIncomplete = item.getDayIndex();
                }
            } else {
                foundIncomplete = true;
                completed++;
            }
        }
        // The group, count and day are logged only when StepUtils reports logging on. The maps
        // below are updated either way.
        if (StepUtils.isLogEnabled()) {
            Logger.log(TextDecoder.decode("N28aZSF0CHQbcw==", "testflag"), TextDecoder.decode("P2UCZR4g", "testflag") + group + TextDecoder.decode("XyAQbxxlOg==", "testflag") + completed + TextDecoder.decode("XyAAb1JzDGwLYxM6", "testflag") + firstIncomplete);
        }
        firstPendingByGroup.put(group, firstIncomplete);
        countByGroup.put(group, completed);
        return items;
    }

    /**
     * The 1024-character capacity leaves room for callers to keep appending, for example the voice
     * entries logAndNotify adds through its sink.
     */
    public static StringBuilder buildLogMessage(String suffix) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(LOG_PREFIX).append(System.currentTimeMillis()).append("\n").append(suffix);
        return sb;
    }

    /**
     * When isMinutes is true, the whole value goes in the first slot and 0 in the second.
     * Otherwise it is split into minutes and seconds, so 125 becomes 2 and 5.
     */
    public static String formatDuration(int seconds, boolean isMinutes) {
        if (isMinutes) {
            return String.format(getLocale(), TextDecoder.decode("VjBGZEglWTJk", "testflag"), seconds, 0);
        } else {
            return String.format(getLocale(), TextDecoder.decode("VjBGZEglWTJk", "testflag"), seconds / 60, seconds % 60);
        }
    }

    /**
     * Finds services that answer the intent. With a reference list, the result is cut to packages
     * present there, and matched entries are removed from the reference.
     */
    public static List<ResolveInfo> queryServices(PackageManager pm, String packageName, List<ResolveInfo> reference) {
        Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4Ncgh3QmUcTTpkHWEnchx3B2UBUxFyBGkKZQ==", "testflag"));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> results = new ArrayList<ResolveInfo>();
        List<ResolveInfo> queried = pm.queryIntentServices(intent, 0);
        if (queried != null) {
            results.addAll(queried);
        }
        if (reference == null) {
            return results;
        }
        return intersectByPackage(results, reference);
    }

    /**
     * Same as queryServices, but for broadcast receivers. Run before queryServices on a shared
     * reference, it consumes matches first.
     */
    public static List<ResolveInfo> queryReceivers(PackageManager pm, String packageName, List<ResolveInfo> reference) {
        Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLhJFMEkkXzFVIFQ8Tg==", "testflag"));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> results = new ArrayList<ResolveInfo>();
        List<ResolveInfo> queried = pm.queryBroadcastReceivers(intent, 0);
        if (queried != null) {
            results.addAll(queried);
        }
        if (reference == null) {
            return results;
        }
        return intersectByPackage(results, reference);
    }

    /**
     * Formats value with the app locale before inserting it into the string resource, so the
     * digits follow that locale.
     */
    public static CharSequence formatCountText(Context context, int value) {
        String sValue = String.format(getLocale(), TextDecoder.decode("VmQ=", "testflag"), value);
        return context.getString(2131886968, sValue);
    }

    public static CharSequence formatMinutesText(Context context, int minutes) {
        // Minutes become hours, rounded up: 61 gives 2, 60 gives 1, and 0 gives 0.
        int hours = (int) Math.ceil(minutes / 60f);
        String sValue = String.format(getLocale(), TextDecoder.decode("VmQ=", "testflag"), hours);
        return context.getString(2131886472, sValue);
    }

    /**
     * Returns an empty string when no player has been chosen, which getPlayerIcon checks for.
     */
    public static String getPlayerPackage(Context context) {
        return getPrefs(context).getString(TextDecoder.decode("BG8Gax11HV8DdRRpBV8fbAZ5VHI=", "testflag"), "");
    }

    /**
     * The fallback drawable is used both when no player is stored and when the stored package no
     * longer resolves, for example after it was uninstalled.
     */
    public static Drawable getPlayerIcon(Context context) {
        String pkg = getPlayerPackage(context);
        if (pkg.length() == 0) {
            return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_no_player);
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> players = queryPlayerApps(context, pkg);
        if (players.size() == 0) {
            return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_no_player);
        }
        return players.get(0).loadIcon(pm);
    }

    /**
     * Gathers player candidates from three sources. First come activities for the action and
     * category. Then come receivers and services, each kept only when the package also has an
     * audio-viewing activity. Because the receiver query consumes entries from audioPlayers, a
     * package with both a receiver and a service keeps only the receiver. Duplicates are then
     * removed by package name, keeping the earliest entry, so activities win.
     */
    public static List<ResolveInfo> queryPlayerApps(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLhJBPU4=", "testflag"));
        intent.addCategory(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYwZ0VGddciYuNVA1Xz5VJ0lD", "testflag"));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> results = new ArrayList<ResolveInfo>();
        List<ResolveInfo> queried = pm.queryIntentActivities(intent, 0);
        if (queried != null) {
            results.addAll(queried);
        }
        List<ResolveInfo> audioPlayers = queryAudioPlayers(pm, packageName);
        results.addAll(queryReceivers(pm, packageName, audioPlayers));
        results.addAll(queryServices(pm, packageName, audioPlayers));
        Iterator<ResolveInfo> it = results.iterator();
        Set<String> seen = new HashSet<String>();
        while (it.hasNext()) {
            ResolveInfo ri = it.next();
            String pkg = getPackageNameOf(ri);
            if (seen.contains(pkg)) {
                it.remove();
            } else {
                seen.add(pkg);
            }
        }
        return results;
    }

    /**
     * Wraps logAndNotify with voiceAlways from forceLog, mediaOnly false and no listener.
     */
    public static void logMessage(Context context, String text, boolean forceLog, StringBuilder sink) {
        logAndNotify(context, text, forceLog, false, sink, null);
    }

    /**
     * Builds an ongoing, non-cancelling notification with a custom layout showing a title, two
     * texts and a progress bar. progress is a fraction, so 0.375 shows as 37 of 100. A larger
     * layout and DecoratedCustomViewStyle are added only when Logger is enabled or
     * DeviceQuirks.isMatchingDevice reports a match.
     */
    public static Notification buildPlanNotification(Context context, String channelId, String title, String statusText, String detailText, float progress, boolean showProminent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        boolean isMiui12 = DeviceQuirks.isMatchingDevice(context);
        int layoutId = isMiui12 ? R.layout.widget_notification_plan_miui12 : R.layout.widget_notification_plan;
        RemoteViews smallView = new RemoteViews(context.getPackageName(), layoutId);
        smallView.setTextViewText(R.id.tv_timer, statusText);
        smallView.setTextViewText(R.id.tv_dis, detailText);
        smallView.setTextViewText(R.id.tv_type, title);
        int progressInt = (int)(100.0f * progress);
        smallView.setProgressBar(R.id.pb_progress, 100, progressInt, false);
        if (Logger.isEnabled() || isMiui12) {
            int bigLayout = isMiui12 ? R.layout.widget_notification_plan_miui12_big : R.layout.widget_notification_plan_big;
            RemoteViews bigView = new RemoteViews(context.getPackageName(), bigLayout);
            bigView.setTextViewText(R.id.tv_timer, statusText);
            bigView.setTextViewText(R.id.tv_dis, detailText);
            bigView.setTextViewText(R.id.tv_type, title);
            bigView.setProgressBar(R.id.pb_progress, 100, progressInt, false);
            builder.setCustomBigContentView(bigView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        int icon = getNotificationIcon();
        Intent launchIntent = new Intent(context, WorkoutActivity.class);
        launchIntent.setPackage(context.getPackageName());
        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
        launchIntent.addFlags(268435456);
        // A random request code makes a separate PendingIntent each time. 134217728 is
        // FLAG_UPDATE_CURRENT, passed through StepUtils.getImmutableFlag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, RandomSource.getRandom().nextInt(), launchIntent, StepUtils.getImmutableFlag(134217728));
        builder.setSmallIcon(icon)
            .setContentIntent(pendingIntent)
            .setGroup(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"))
            .setAutoCancel(false)
            .setPriority(1)
            .setOngoing(true)
            .setCustomContentView(smallView)
            .setColorized(false);
        // Only matching devices get a plain content title as well as the custom view.
        if (isMiui12) {
            builder.setContentTitle(context.getString(2131886159));
        }
        return builder.build();
    }

    /**
     * Same as logMessage, but the listener is passed on to the speech call.
     */
    public static void logMessageWithCallback(Context context, String text, boolean forceLog, StringBuilder sink, UtteranceListener listener) {
        logAndNotify(context, text, forceLog, false, sink, listener);
    }

    public static int getNotificationIcon() {
        // API 21 and above get their own small-icon drawable; older versions use the other one.
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.a_ic_notification_v21 : R.drawable.a_ic_notification;
    }

    /**
     * Passes soundOnly as logAndNotify's mediaOnly argument, with no listener.
     */
    public static void logMessageWithSound(Context context, String text, boolean forceLog, boolean soundOnly, StringBuilder sink) {
        logAndNotify(context, text, forceLog, soundOnly, sink, null);
    }

    public static Locale getLocale() {
        return getLocaleFor(null);
    }

    public static void logAndNotify(Context context, String text, boolean voiceAlways, boolean mediaOnly, StringBuilder sink, UtteranceListener listener) {
        if (ObfuscatedStrings.debugEnabled && ExperimentConfig.getInstance().enabled) {
            Toast.makeText(context, text, 1).show();
            NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
            if (nm != null) {
                alertChannel = createSilentChannel(context, alertChannel, ALERT_CHANNEL_ID);
                int icon = getNotificationIcon();
                Notification notification = new NotificationCompat.Builder(context, ALERT_CHANNEL_ID).setSmallIcon(icon).setContentText(text).build();
                nm.notify(100, notification);
            }
        }
        if (sink != null) {
            sink.append(TextDecoder.decode("MDog", "testflag"));
            sink.append(voiceAlways ? 1 : 0);
            sink.append(TextDecoder.decode("U1ROIDdD", "testflag"));
            sink.append(xorEncodeToBase64(text));
        }
        if (mediaOnly) {
            TtsLogger.getInstance().speak(context, text, voiceAlways, listener);
        } else {
            TtsLogger.getInstance().speak(context, text, voiceAlways, listener);
        }
    }

    /**
     * The locale from LocaleUtils is kept, except for one language code, compared in lower case,
     * which is replaced by Locale.ENGLISH. That substitution changes digit and separator
     * formatting for every formatter that uses getLocale.
     */
    public static Locale getLocaleFor(Context ctx) {
        Locale loc = LocaleUtils.getCurrentLocale(ctx);
        if (TextDecoder.decode("Hnk=", "testflag").equals(loc.getLanguage().toLowerCase())) {
            return Locale.ENGLISH;
        }
        return loc;
    }

    /**
     * Appends a suffix chosen by the last character. Only a trailing "11" is treated specially
     * among numbers ending in 1, so "11" and "5" share the default suffix while "21" takes the '1'
     * suffix. An empty string is returned unchanged.
     */
    public static String appendOrdinalSuffix(String s) {
        int len = s.length();
        if (len < 1) {
            return s;
        }
        char last = s.charAt(len - 1);
        String suffix;
        switch (last) {
            case '1':
                if (len > 1 && s.charAt(len - 2) == '1') {
                    suffix = TextDecoder.decode("B2g=", "testflag");
                } else {
                    suffix = TextDecoder.decode("AHQ=", "testflag");
                }
                break;
            case '2':
                suffix = TextDecoder.decode("HWQ=", "testflag");
                break;
            case '3':
                suffix = TextDecoder.decode("AWQ=", "testflag");
                break;
            default:
                suffix = TextDecoder.decode("B2g=", "testflag");
                break;
        }
        return s + suffix;
    }

    /**
     * Takes the first non-empty of resolvePackageName, the activity package and the service
     * package. Receiver results carry activityInfo, so they resolve through the second source. A
     * null info gives null; any other input gives a non-null string, "" when nothing is set.
     */
    public static String getPackageNameOf(ResolveInfo info) {
        if (info == null) {
            return null;
        }
        String pkg = info.resolvePackageName;
        if (TextUtils.isEmpty(pkg) && info.activityInfo != null) {
            pkg = info.activityInfo.packageName;
        }
        if (TextUtils.isEmpty(pkg) && info.serviceInfo != null) {
            pkg = info.serviceInfo.packageName;
        }
        return (pkg == null) ? "" : pkg;
    }

    /**
     * Builds, but does not post, the notification posted under id 24. Its intent opens
     * SplashActivity with an int extra of 1024 and a fixed package. Request code 12 is fixed, so
     * with FLAG_UPDATE_CURRENT each build reuses one PendingIntent and refreshes its extras.
     */
    public static Notification buildReminderNotification(Context ctx, String channelId, long[] vibrationPattern) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId);
        int icon = getNotificationIcon();
        Intent intent = new Intent(ctx, SplashActivity.class);
        intent.putExtra(TextDecoder.decode("EXUaZB5lNmsLeThyA2Ecb24=", "testflag"), 1024);
        intent.setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"));
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 12, intent, StepUtils.getImmutableFlag(134217728));
        boolean isMiui12 = DeviceQuirks.isMatchingDevice(ctx);
        int layout = isMiui12 ? R.layout.widget_notification_reminder_miui12 : R.layout.widget_notification_reminder;
        RemoteViews bigView = null;
        if (Logger.isEnabled() || isMiui12) {
            bigView = new RemoteViews(ctx.getPackageName(), (isMiui12 ? R.layout.widget_notification_reminder_miui12_big : R.layout.widget_notification_reminder_31big));
            builder.setCustomBigContentView(bigView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        RemoteViews smallView = new RemoteViews(ctx.getPackageName(), layout);
        // setDefaults(1) is DEFAULT_SOUND and priority 2 is PRIORITY_MAX. Auto-cancel removes the
        // notification when it is tapped. The vibration pattern also goes on the builder, for
        // devices below API 26 that have no channel.
        Notification n = builder.setSmallIcon(icon).setContentTitle(ctx.getString(2131886159)).setCustomContentView(smallView).setContentIntent(pendingIntent).setDefaults(1).setAutoCancel(true).setVibrate(vibrationPattern).setPriority(2).build();
        return n;
    }

    /**
     * Does nothing if the notification service cannot be obtained.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /**
     * Multiplies elapsed time by speed and divides by 3.6e7. Example: 3,600,000 and 10 give 1.0.
     */
    public static float speedToDistance(long elapsedTime, float speed) {
        return (float)elapsedTime * speed / 3.6E7f;
    }

    /**
     * Removes the notification posted under id 24 by showStepNotification and
     * updateStepNotification.
     */
    public static void cancelStepNotification(Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (nm != null) {
            nm.cancel(24);
        }
    }

    /**
     * Chooses the text from period modulo 3. Case 1 joins a string resource and durationLabel,
     * then formats them with the amount. Values under 60 use format 27 with the raw value, and
     * larger ones use format 16 with value / 60, so 90 gives 1. Case 2 joins three parts with
     * commas. Case 0 gives an empty string.
     */
    public static String buildTimeSummary(Context ctx, int period, int value, String durationLabel) {
        StringBuilder sb = new StringBuilder();
        switch (period % 3) {
            case 1:
                int amount = value;
                int formatId = 16;
                if (amount < 60) {
                    formatId = 27;
                } else {
                    amount /= 60;
                }
                sb.append(ctx.getString(2131886848)).append(',').append(durationLabel);
                return String.format(Locale.getDefault(), DeviceChecks.getFormat(ctx, -1, formatId), sb.toString(), String.valueOf(amount));
            case 2:
                return sb.append(ctx.getString(2131886849)).append(',').append(ctx.getString(2131886851)).append(',').append(durationLabel).toString();
            default:
                return "";
        }
    }

    public static void cancelReminderNotification(Context ctx) {
        cancelNotification(ctx, 23);
    }

    /**
     * Reads the key that setReminderPeriod writes and clamps to 0..30 on the way out. The fallback
     * is 0 for isA and 10 otherwise.
     */
    public static int getStoredInt(Context ctx, boolean isA) {
        SharedPreferences prefs = getPrefs(ctx);
        int fallback = isA ? 0 : 10;
        String key = TextDecoder.decode(isA ? "BG8Gax11HV8Ybw5jA18baQplbmlcdDpyAmEJXwFlGGF4" : "BG8Gax11HV8Ybw5jA18baQplbmlcdDpyAmFs", "testflag");
        int value = prefs.getInt(key, fallback);
        if (value < 0 || value > 30) {
            value = fallback;
        }
        return value;
    }

    // Reads the three flags when no valid array is given, otherwise stores the given ones.
    public static boolean[] loadOrSaveFlags(Context context, boolean[] preloaded, int n) {
        // Any array that is not exactly three long, null included, causes a load, and the given
        // array is then ignored.
        boolean loadNeeded = true;
        if (preloaded != null && preloaded.length == 3) {
            loadNeeded = false;
        }
        boolean[] flags = loadNeeded ? new boolean[3] : preloaded;
        SharedPreferences prefs = getPrefs(context);
        if (loadNeeded) {
            // The defaults are false, true and true, so on first use only the second and third
            // options are on.
            flags[0] = prefs.getBoolean(TextDecoder.decode("GGUNXwFvHG4KXwp1EmU=", "testflag") + n, false);
            flags[1] = prefs.getBoolean(TextDecoder.decode("GGUNXwRvAGMLXwB1D2Rl", "testflag") + n, true);
            flags[2] = prefs.getBoolean(TextDecoder.decode("GGUNXxFvCGMGXxNpFnM=", "testflag") + n, true);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(TextDecoder.decode("GGUNXwFvHG4KXwp1EmU=", "testflag") + n, flags[0]);
            editor.putBoolean(TextDecoder.decode("GGUNXwRvAGMLXwB1D2Rl", "testflag") + n, flags[1]);
            editor.putBoolean(TextDecoder.decode("GGUNXxFvCGMGXxNpFnM=", "testflag") + n, flags[2]);
            editor.apply();
        }
        // After a save, this is the caller's own array, not a copy. The cache fields set from it
        // share storage with the dialog's array.
        return flags;
    }

    public static int clearHighNibble(int value) {
        // Zeroes bits 24-27 and keeps the rest. It undoes withHighNibble: 0x13345678 becomes
        // 0x10345678.
        return value & 0xF0FFFFFF;
    }

    /**
     * A null value only reads the stored flag, which defaults to false. Any other value is written
     * when it differs and then returned.
     */
    public static boolean accessOrSetFlag1(Context context, Boolean value) {
        SharedPreferences prefs = getPrefs(context);
        boolean stored = prefs.getBoolean(TextDecoder.decode("GGUNXx9hGV8NbA5jDWVk", "testflag"), false);
        if (value == null) {
            return stored;
        }
        if (stored != value) {
            prefs.edit().putBoolean(TextDecoder.decode("GGUNXx9hGV8NbA5jDWVk", "testflag"), value).apply();
        }
        return value;
    }

    /**
     * Limits n to 0..100.
     */
    private static int clampPercent(int n) {
        if (n > 100) {
            return 100;
        }
        return n < 0 ? 0 : n;
    }

    /**
     * Same read-or-write pattern as accessOrSetFlag1, with its own key.
     */
    public static boolean accessOrSetFlag2(Context context, Boolean value) {
        SharedPreferences prefs = getPrefs(context);
        boolean stored = prefs.getBoolean(TextDecoder.decode("BG8Gax11HV8FZQJwOXQdYQRrbmRdbmU=", "testflag"), false);
        if (value == null) {
            return stored;
        }
        if (stored != value) {
            prefs.edit().putBoolean(TextDecoder.decode("BG8Gax11HV8FZQJwOXQdYQRrbmRdbmU=", "testflag"), value).apply();
        }
        return value;
    }

    /**
     * Clamps on read as well, so any stored value outside 0..100 still yields a valid percent.
     */
    public static int getGoalPercent(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return clampPercent(prefs.getInt(TextDecoder.decode("BG8Gax11HV8Ybwt1C2U=", "testflag"), 100));
    }

    /**
     * An absent setting reads as 0 and is set to 1. The call can repeat; once the value is not 0,
     * nothing is written.
     */
    public static void initDefaultSetting(Context context) {
        if (StepUtils.getIntSafe(context, TextDecoder.decode("GGUNXxV1AGQLXxR0B3Qacw==", "testflag"), 0) == 0) {
            StepUtils.saveIntPref(context, TextDecoder.decode("GGUNXxV1AGQLXxR0B3Qacw==", "testflag"), 1);
        }
    }

    /**
     * Loads group 0 without collecting extras.
     */
    public static ArrayList<Chapter> loadRecommendations(Context context) {
        return loadWorkoutItems(context, 0, null);
    }

    /**
     * On API 26 and above with no existing channel, registers one with importance 3,
     * IMPORTANCE_DEFAULT, and the given vibration pattern. Otherwise the passed channel, possibly
     * null, is returned unchanged.
     */
    public static NotificationChannel createLowChannel(Context ctx, NotificationChannel channel, String id, long[] pattern) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
            if (nm != null) {
                channel = new NotificationChannel(id, ctx.getString(2131886821), 3);
                channel.setVibrationPattern(pattern);
                nm.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Runs in two phases. First, the language-specific asset is parsed into prototypes keyed by
     * tag. Second, a group is picked from a shared asset, and one clone per session is built in
     * session order. A JSONException in phase one keeps the items parsed before it. If the group
     * asset fails to parse before the list is allocated, the result is null, which callers must
     * handle.
     */
    public static ArrayList<Chapter> loadWorkoutItems(Context context, int typeIndex, Map<String, Object> extras) {
        String langTag = LocaleUtils.getLanguageTag(context, true);
        int gender = StepUtils.getGender(context);
        AssetManager assets = context.getAssets();
        HashMap<String, Chapter> byId = new HashMap<String, Chapter>();
        // For type indices 3 to 6, certain language tags, plus one more for index 5 only, switch
        // to a fixed default-language asset instead of the device language.
        boolean forceDefaultLang = (typeIndex == 3 || typeIndex == 4 || typeIndex == 5 || typeIndex == 6) &&
            (langTag.equals(TextDecoder.decode("EHM=", "testflag")) || langTag.equals(TextDecoder.decode("Bms=", "testflag")) || (langTag.equals(TextDecoder.decode("G2k=", "testflag")) && typeIndex == 5));
        String langSuffix = forceDefaultLang ? TextDecoder.decode("Fm4=", "testflag") : langTag;
        String listJson = AssetReader.readAsset(assets, langSuffix);
        try {
            JSONArray list = new JSONArray(listJson);
            int count = list.length();
            for (int i = 0; i < count; i++) {
                JSONObject obj = list.getJSONObject(i);
                Chapter item = new Chapter();
                item.tag = obj.getString(TextDecoder.decode("GmQ=", "testflag"));
                String genderField = obj.optString(TextDecoder.decode("BG8ZZRxzDHQ=", "testflag"), TextDecoder.decode("MQ==", "testflag")).trim();
                // The gender field defaults to a fixed value when absent. Either of two accepted
                // values makes the item use the alternate arrays, but only when
                // StepUtils.getGender returns 1.
                boolean malesOnly = TextDecoder.decode("MQ==", "testflag").equals(genderField) || TextDecoder.decode("B3IBZQ==", "testflag").equals(genderField);
                item.subtitle = unescapeText(obj.getString(TextDecoder.decode("HWEZZQ==", "testflag")));
                item.title = obj.optString(TextDecoder.decode("Bm4ddA==", "testflag"));
                item.artist = unescapeText(obj.getString(TextDecoder.decode("Gm4Ach1kHGNl", "testflag")));
                item.album = obj.getString(TextDecoder.decode("BWkQZR1VG2w=", "testflag"));
                item.weight = (float)obj.getDouble(TextDecoder.decode("GGEYdR5p", "testflag"));
                String basePath = TextDecoder.decode("B2QrYRF0AG8AXw5tAS8=", "testflag") + item.tag;
                JSONObject icons = obj.optJSONObject(TextDecoder.decode("A2wVeQFwDGUKcw==", "testflag"));
                int duration = obj.getInt(TextDecoder.decode("AHARZWQ=", "testflag"));
                // A required int. A missing key throws and ends phase one at this item.
                item.setFixedDuration(duration);

                JSONArray photoArray;
                JSONArray videoArray;
                String prefix = "";
                if (gender == 1 && malesOnly) {
                    photoArray = obj.getJSONArray(TextDecoder.decode("BG0dbRVz", "testflag"));
                    videoArray = icons.getJSONArray(TextDecoder.decode("BG8ZYW4=", "testflag"));
                    prefix = TextDecoder.decode("BG8ZZRwv", "testflag");
                } else {
                    photoArray = obj.getJSONArray(TextDecoder.decode("Gm0Tcw==", "testflag"));
                    videoArray = icons.getJSONArray(TextDecoder.decode("HmFu", "testflag"));
                }
                int photoCount = photoArray.length();
                ArrayList<String> photos = new ArrayList<String>(photoCount);
                for (int p = 0; p < photoCount; p++) {
                    // Each path is the optional prefix, the base folder with the tag, a separator,
                    // then the array entry with one substring removed.
                    photos.add(prefix + basePath + TextDecoder.decode("Lw==", "testflag") + photoArray.getString(p).replace(TextDecoder.decode("XXAaZw==", "testflag"), ""));
                }
                item.setImagePaths(photos);

                JSONArray steps = obj.getJSONArray(TextDecoder.decode("B2kEcw==", "testflag"));
                int stepCount = steps.length();
                item.setLines(new ArrayList<String>(stepCount));
                for (int s = 0; s < stepCount; s++) {
                    JSONObject step = steps.getJSONObject(s);
                    item.getLines().add(unescapeText(step.getString(TextDecoder.decode("B2UMdA==", "testflag"))));
                }

                if (videoArray != null) {
                    int MediaCount = videoArray.length();
                    ArrayList<Integer> media = new ArrayList<Integer>(MediaCount);
                    for (int m = 0; m < MediaCount; m++) {
                        JSONObject mediaObj = videoArray.getJSONObject(m);
                        // The value is read and discarded. A missing key still throws and stops
                        // parsing the remaining items.
                        mediaObj.getInt(TextDecoder.decode("HWEZZQ==", "testflag"));
                        media.add(Integer.valueOf(mediaObj.getInt(TextDecoder.decode("AHARZWQ=", "testflag"))));
                    }
                    item.setDurations(media);
                }

                // A repeated tag replaces the earlier prototype.
                byId.put(item.tag, item);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        ArrayList<Chapter> result = null;
        String groupJson = AssetReader.readAsset(assets, TextDecoder.decode("F2EAYTM=", "testflag"));
        try {
            JSONArray groups = new JSONArray(groupJson);
            int groupCount = groups.length();
            int groupIndex = typeIndex;
            // An out-of-range type index falls back to group 0, not to an error.
            if (groupIndex < 0 || groupIndex >= groupCount) {
                groupIndex = 0;
            }
            JSONObject group = groups.getJSONObject(groupIndex);
            JSONArray sessions = group.getJSONArray(TextDecoder.decode("FngRchFpGmU=", "testflag"));
            if (extras != null) {
                // Only keys the caller put in the map beforehand are filled. The caller's value
                // stays when the group lacks that key. Replacing values of existing keys does not
                // change the key set, so the loop can safely modify the map.
                for (String key : extras.keySet()) {
                    Object val = group.opt(key);
                    if (val != null) {
                        extras.put(key, val);
                    }
                }
            }
            int sessionCount = sessions.length();
            result = new ArrayList<Chapter>(sessionCount);
            int[] indices = new int[sessionCount];
            for (int i = 0; i < sessionCount; i++) {
                indices[i] = i;
            }

            // Groups 3 and 4 show six sessions picked with a per-process seed.
            boolean shuffleStyle = (groupIndex == 3 || groupIndex == 4);
            // When the debug flag is on, the full unshuffled list is returned even
            // for groups 3 and 4.
            Boolean encoded = DebugFlags.enabled;
            if (encoded != null && encoded.booleanValue()) {
                shuffleStyle = false;
            }
            if (shuffleStyle) {
                if (randomSeed == null) {
                    randomSeed = System.currentTimeMillis();
                }
                Random rnd = new Random(randomSeed.longValue());
                // Swaps each of the first six positions with a seeded random one, so the first six
                // indices form the sample. The group must hold at least six sessions, or indexing
                // past the end throws.
                for (int i = 0; i < 6; i++) {
                    int j = Math.abs(rnd.nextInt()) % sessionCount;
                    int tmp = indices[i];
                    indices[i] = indices[j];
                    indices[j] = tmp;
                }
                // Only the six swapped positions are read below.
                sessionCount = 6;
            }

            for (int i = 0; i < sessionCount; i++) {
                JSONObject sessionObj = sessions.getJSONObject(indices[i]);
                String id = sessionObj.getString(TextDecoder.decode("EmMAaR1uIGQ=", "testflag"));
                Chapter proto = byId.get(id);
                if (proto != null) {
                    // A clone is used because one prototype can appear in several sessions, each
                    // with its own baseValue and sortOrder.
                    Chapter instance = proto.clone();
                    instance.baseValue = sessionObj.getInt(TextDecoder.decode("B2kZZQ==", "testflag"));
                    instance.sortOrder = sessionObj.optInt(TextDecoder.decode("AWUHdA==", "testflag"), 0);
                    result.add(instance);
                } else {
                    // A session whose id has no prototype in this language is reported and
                    // skipped, so the result can be shorter than the session list.
                    Logger.report(new Throwable(TextDecoder.decode("HW8AIBRvHG4KIAZjEmkAbi5kIA==", "testflag") + id + TextDecoder.decode("U2YbclJsCG4JIA==", "testflag") + langSuffix));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Same lazy registration as createLowChannel, but with importance 4, IMPORTANCE_HIGH. Its
     * sound is the default notification ringtone, since RingtoneManager type 2 is
     * TYPE_NOTIFICATION.
     */
    public static NotificationChannel createHighChannel(Context context, NotificationChannel channel, String id, long[] pattern) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
            if (nm != null) {
                channel = new NotificationChannel(id, context.getString(2131886809), 4);
                channel.setVibrationPattern(pattern);
                channel.setSound(RingtoneManager.getDefaultUri(2), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                nm.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Built like buildReminderNotification but with the done layouts and title, and a boolean
     * extra for SplashActivity. Request code 14 keeps its PendingIntent separate from the
     * reminder's code 12. It does not call setDefaults.
     */
    public static Notification buildDoneNotification(Context context, String channelId, long[] pattern) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int icon = getNotificationIcon();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(TextDecoder.decode("BG8Gax11HV8daAh3OXcAcgxvRHQ=", "testflag"), true);
        intent.setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 14, intent, StepUtils.getImmutableFlag(134217728));
        boolean isMiui12 = DeviceQuirks.isMatchingDevice(context);
        int layout = isMiui12 ? R.layout.widget_notification_done_miui12 : R.layout.widget_notification_done;
        RemoteViews bigView = null;
        if (Logger.isEnabled() || isMiui12) {
            bigView = new RemoteViews(context.getPackageName(), (isMiui12 ? R.layout.widget_notification_done_miui12_big : R.layout.widget_notification_done_big));
        }
        if (bigView != null) {
            builder.setCustomBigContentView(bigView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        RemoteViews smallView = new RemoteViews(context.getPackageName(), layout);
        Notification n = builder.setSmallIcon(icon).setContentTitle(context.getString(2131886966)).setCustomContentView(smallView).setContentIntent(pendingIntent).setAutoCancel(true).setVibrate(pattern).setPriority(2).build();
        return n;
    }

    /**
     * Indices outside 0..2 return 0. The others read one 4-bit field from a packed int preference,
     * which defaults to 0, and pass it through decodeStoredValue.
     */
    public static int getStoredField(Context context, int index, boolean isA) {
        if (index < 0 || index > 2) {
            return 0;
        }
        int packed = StepUtils.accessIntPref(context, TextDecoder.decode("GGUNXwJsCG4xZwhhbA==", "testflag"), null, 0);
        return decodeStoredValue(packed, index, isA);
    }

    /**
     * Reuses the workout attached to the current WorkoutSession when plan, type, goal and day all
     * match. Otherwise it loads one from the database through WorkoutDbUtils.
     */
    public static Workout findOrCreateRecord(Context ctx, int plan, int type, int complete, long dayTs) {
        Object tag = WorkoutSession.getOrCreateInstance().getTag();
        if (tag instanceof Workout) {
            Workout w = (Workout)tag;
            if (w.getWorkoutTarget() == plan && w.getTypeValue() == type && w.getGoalMillis() == complete && w.getTimestamp() == dayTs) {
                return w;
            }
        }
        return WorkoutDbUtils.loadWorkout(ctx, plan, type, complete, dayTs);
    }

    public static int getPrimaryField(Context ctx, boolean isA) {
        return getStoredField(ctx, 0, isA);
    }

    /**
     * Returns the plan goal value from WorkoutUtils. syncRecordsInBackground uses it to choose
     * which records to load.
     */
    public static int getDataSourceId(Context ctx) {
        return WorkoutUtils.getPlanGoalValue(ctx);
    }

    /**
     * Applies four replacements in order, turning escape sequences from the JSON into their
     * literal characters. Null gives an empty string, so callers never store null.
     */
    private static String unescapeText(String input) {
        if (input != null) {
            return input.replace(TextDecoder.decode("L24=", "testflag"), "\n").replace(TextDecoder.decode("Lyc=", "testflag"), TextDecoder.decode("Jw==", "testflag")).replace(TextDecoder.decode("L-L0mQ==", "testflag"), TextDecoder.decode("kYCZ", "testflag")).replace(TextDecoder.decode("LyI=", "testflag"), TextDecoder.decode("Ig==", "testflag"));
        }
        return "";
    }

    /**
     * Runs the full three-source query each time, so calling it often is costly.
     */
    public static boolean hasPlayerApp(Context ctx, String pkg) {
        List<ResolveInfo> list = queryPlayerApps(ctx, pkg);
        return list.size() > 0;
    }

    /**
     * Registers an importance 2, IMPORTANCE_LOW, channel with no vibration and no sound. The app
     * badge is hidden only when id equals one specific channel id.
     */
    public static NotificationChannel createSilentChannel(Context context, NotificationChannel channel, String id) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager nm = (NotificationManager)context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
            if (nm != null) {
                channel = new NotificationChannel(id, context.getString(2131886811), 2);
                channel.enableVibration(false);
                if (TextDecoder.decode("AHQRcC1jBnUAdAJyOWMHYQluVGw=", "testflag").equals(id)) {
                    channel.setShowBadge(false);
                }
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * True only when this app's package is among those the user enabled as notification listeners.
     */
    public static boolean isNotificationPermitted(Context context) {
        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        return enabledPackages != null && enabledPackages.contains(context.getPackageName());
    }

    /**
     * Each pass clears the lowest set bit, so the loop runs once per set bit: 0b1011 takes three
     * passes and gives 3. Zero and negative inputs skip the loop and return 0.
     */
    public static int countSetBits(int n) {
        int count;
        for (count = 0; n > 0; count++) {
            n &= n - 1;
        }
        return count;
    }

    /**
     * Reads the key that setAutoStartEnabled writes, defaulting to false. buildSummaryText treats
     * false as silent mode.
     */
    public static boolean isSoundEnabled(Context ctx) {
        return getPrefs(ctx).getBoolean(TextDecoder.decode("BG8Gax11HV8acgJhAm0GbGw=", "testflag"), false);
    }

    // Returns the bitCount-wide field at position index.
    public static int extractBits(int value, int index, int bitCount) {
        // Example: value 0x0321, index 2, bitCount 4 shifts right by 8 and masks with 0xF, giving
        // 3. Shifting with >> copies the sign bit, but the mask removes it.
        return (value >> (index * bitCount)) & ((1 << bitCount) - 1);
    }

    /**
     * 12289 is the request code requestLocationSettings passes to startResolutionForResult.
     * RESULT_OK (-1) gives 1, RESULT_CANCELED (0) gives -1, and anything else, including other
     * request codes, gives 0.
     */
    public static int parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 12289) {
            return 0;
        }
        if (resultCode == -1) {
            return 1;
        }
        if (resultCode == 0) {
            return -1;
        }
        return 0;
    }

    /**
     * With isA true, the raw 4-bit field is returned. Otherwise each index has its own mapping.
     * Index 0 keeps 1..4 and maps everything else to 1. Index 1 maps 2 to 3, 3 to 4 and everything
     * else to 2. Index 2 keeps 1..3 and maps everything else to 1. Example: packed 0x0021 gives 1,
     * 3 and 1 for indices 0, 1 and 2.
     */
    public static int decodeStoredValue(int packed, int index, boolean isA) {
        int value = extractBits(packed, index, 4);
        if (isA) {
            return value;
        }
        switch (index) {
            case 0:
                return (value < 1 || value > 4) ? 1 : value;
            case 1:
                if (value == 2) {
                    return 3;
                } else if (value == 3) {
                    return 4;
                }
                return 2;
            case 2:
                return (value < 1 || value > 3) ? 1 : value;
            default:
                return 0;
        }
    }

    /**
     * Checks whether device settings allow a one-shot, high-accuracy location request, and sends
     * errorCode to the handler when they cannot be satisfied. A successful check sends nothing.
     * When the settings need changing, it starts the system resolution dialog, and the answer
     * later reaches the activity's onActivityResult under request code 12289.
     */
    public static com.google.android.gms.tasks.Task<LocationSettingsResponse> requestLocationSettings(Activity activity, Handler handler, int errorCode) {
        // Held weakly so a pending check does not keep a finished activity alive. If the activity
        // is gone, resolution and event logging are skipped.
        WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        LocationRequest req = new LocationRequest();
        req.setInterval(1000L);
        req.setSmallestDisplacement(5.0f);
        req.setFastestInterval(1000L);
        req.setNumUpdates(1);
        req.setExpirationDuration(5000L);
        // Priority 100 is PRIORITY_HIGH_ACCURACY.
        req.setPriority(100);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(req);
        // Any result other than 0, ConnectionResult.SUCCESS, means Play services are unavailable.
        // The event is logged, errorCode is sent, and null is returned, so callers must check for
        // null.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
            EventLogger.logEventWithValues(activity, TextDecoder.decode("NFAn5u-DgJn-6Mi3gLGC", "testflag"), TextDecoder.decode("NFCSnP_l46GKuOrl6a-IlKg=", "testflag"), "");
            handler.sendEmptyMessage(errorCode);
            return null;
        }
        com.google.android.gms.tasks.Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<LocationSettingsResponse> completed) {
                try {
                    // Only the exception matters: getResult throws ApiException when the settings
                    // check failed.
                    LocationSettingsResponse settings = completed.getResult(ApiException.class);
                } catch (ApiException ex) {
                    String errMsg = "";
                    Activity act = (Activity)activityRef.get();
                    int statusCode = ex.getStatusCode();
                    // Status 6 is RESOLUTION_REQUIRED and is resolved by the dialog. Status 16,
                    // CANCELED, is only logged. Every other code sends errorCode.
                    if (statusCode != 6) {
                        if (statusCode != 16) {
                            errMsg = TextDecoder.decode("mpTt6N2vjqCB", "testflag") + statusCode;
                            handler.sendEmptyMessage(errorCode);
                        } else {
                            errMsg = TextDecoder.decode("lJTc5vq3jI_45tGI", "testflag");
                        }
                    } else {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) ex;
                            if (act != null) {
                                // With no activity left, nothing is started and nothing is sent to
                                // the handler.
                                resolvable.startResolutionForResult(act, 12289);
                            }
                        } catch (IntentSender.SendIntentException sendEx) {
                            errMsg = TextDecoder.decode("Om4AZRx0jI__6eeBj5T26Miv", "testflag");
                            handler.sendEmptyMessage(errorCode);
                        } catch (ClassCastException castEx) {
                            errMsg = TextDecoder.decode("lLHP5eyLjLzU6Nqsj5T26Miv", "testflag");
                            handler.sendEmptyMessage(errorCode);
                        } catch (Throwable t) {
                            errMsg = t.getMessage();
                            handler.sendEmptyMessage(errorCode);
                        }
                    }
                    // An event is logged only when there is a message and the activity still
                    // exists.
                    if (!TextUtils.isEmpty(errMsg) && act != null) {
                        EventLogger.logEventWithValues(act, TextDecoder.decode("NFAn5u-DgJn-6Mi3gLGC", "testflag"), errMsg, "");
                    }
                }
            }
        });
        return result;
    }

    /**
     * The record key from formatRecordDate and eventName are sent to EventLogger together.
     */
    public static void reportRecord(Context ctx, Workout workout, String eventName) {
        EventLogger.logEventWithDetails(ctx, TextDecoder.decode("m7_k5fiojrvx6Mmh", "testflag"), formatRecordDate(workout), eventName, null);
    }

    /**
     * Opens the notification-listener settings screen only when this app is not yet a listener.
     * Returns true only when that screen was started. Returns false when access is already granted
     * or when starting the screen fails.
     */
    public static boolean openAppSettings(Context context) {
        if (!isNotificationPermitted(context)) {
            try {
                Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4dZRN0D24Ic0lBclR7TxFfOk8xSTVJN0EnSTtOLUwgUzpFKUU0XzxFM1R4TnVT", "testflag"));
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }

    // Writes newValue into the bitCount-wide field at position index.
    public static int setBits(int value, int index, int newValue, int bitCount) {
        // Example: value 0x0321, index 1, newValue 7 and bitCount 4 clear bits 4-7 and insert 7,
        // giving 0x0371. newValue is masked first, so 0x17 also writes 7 without spilling into the
        // next field.
        int mask = (1 << bitCount) - 1;
        int shift = index * bitCount;
        return (value & ~(mask << shift)) | ((newValue & mask) << shift);
    }

    /**
     * Clears the flag on every loaded record in memory and recomputes each group's statistics,
     * which gives count 0 for every group. It then resets the stored levels on a background thread
     * so the database work stays off the calling thread. The group keys are collected before the
     * thread starts, and the thread gets the application context through a weak reference.
     */
    public static void syncRecordsInBackground(Context context) {
        int plan = getDataSourceId(context);
        final List<Integer> groups = new ArrayList<Integer>(4);
        Map<Integer, ArrayList<Workout>> records = WorkoutUtils.getWorkoutMap(context, plan);
        for (Integer key : records.keySet()) {
            groups.add(key);
            ArrayList<Workout> data = records.get(key);
            if (data != null) {
                for (Workout w : data) {
                    w.flagged = false;
                }
                computeGroupStats(data, key.intValue());
            }
        }
        final WeakReference<Context> appCtxRef = new WeakReference<Context>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = (Context) appCtxRef.get();
                if (ctx != null) {
                    WorkoutDbUtils.markLevelsReset(ctx, groups);
                }
            }
        }).start();
    }

    /**
     * Writes the 4-bit field first and then the high nibble, which lies outside fields 0 to 5, so
     * the two writes do not overlap.
     */
    public static int setPackedField(int packed, int index, int highValue, int fieldValue) {
        int inner = setBits(packed, index, fieldValue, 4);
        return withHighNibble(inner, highValue);
    }

    /**
     * Builds one spoken summary from time, distance, calories and pace, and passes it to
     * logMessage. Distance is divided by 1000 and converted to miles when metric is not 0. Pace
     * comes from totalDistance / totalSeconds. Example: 3000 over 1200 seconds gives 2.5, a pace
     * of 400, and 6 and 40 in the pace text.
     */
    public static void buildSummaryText(Context ctx, int metric, int totalSeconds, float totalDistance, float totalCalories, StringBuilder sink) {
        String distUnit = ctx.getString(2131886434);
        String speedUnit = ctx.getString(2131886920);
        float distance = totalDistance / 1000.0f;
        if (metric != 0) {
            distUnit = ctx.getString(2131886470);
            speedUnit = ctx.getString(2131886924);
            distance = SpeedCalculator.kilometersToMiles(distance);
        }
        // Distance and pace are included only when isSoundEnabled is false.
        boolean silentMode = !isSoundEnabled(ctx);
        String timeStr = String.format(DeviceChecks.getFormat(ctx, -1, 11), String.valueOf(totalSeconds / 60), String.valueOf(totalSeconds % 60));
        String distanceStr = DeviceChecks.getFormat(ctx, -1, 13);
        String dist = formatDecimal(distance);
        String distText = String.format(distanceStr, dist, distUnit);
        String speedStr = DeviceChecks.getFormat(ctx, -1, 14);
        int pace = (int) computePace(totalDistance / totalSeconds, metric);
        String speedText = String.format(speedStr, String.valueOf(pace / 60), String.valueOf(pace % 60), String.valueOf(speedUnit));
        String calText = String.format(DeviceChecks.getFormat(ctx, -1, 12), String.valueOf(Math.round(totalCalories)));

        StringBuilder parts = new StringBuilder();
        // Parts are added in a fixed order: time (switch 2), distance (switch 0), calories (switch
        // 1), pace (switch 3). Each part is followed by the same separator.
        if (getPlanFlag(ctx, 2)) {
            parts.append(timeStr);
            parts.append(TextDecoder.decode("XSA=", "testflag"));
        }
        // Distance is also left out when the formatted value equals one fixed string.
        if (silentMode && getPlanFlag(ctx, 0) && !TextDecoder.decode("MA==", "testflag").equals(dist)) {
            parts.append(distText);
            parts.append(TextDecoder.decode("XSA=", "testflag"));
        }
        if (getPlanFlag(ctx, 1)) {
            parts.append(calText);
            parts.append(TextDecoder.decode("XSA=", "testflag"));
        }
        // A pace of 0 means computePace found no usable pace, so that part is left out.
        if (silentMode && getPlanFlag(ctx, 3) && pace != 0) {
            parts.append(speedText);
            parts.append(TextDecoder.decode("XSA=", "testflag"));
        }
        // When every part is switched off, nothing is passed to logMessage, so nothing is spoken
        // or added to the sink.
        if (parts.length() > 0) {
            logMessage(ctx, parts.toString(), false, sink);
        }
    }
}

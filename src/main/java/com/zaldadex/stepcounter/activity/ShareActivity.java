/*
 * Shows the summary screen for one saved workout, either right after it ends or when opened from
 * history. loadData reads the record picked by the intent extras and parses it into a
 * LocationTracker, and buildItems turns that tracker into RecyclerView rows; a GPS map is inflated
 * only when the tracker has locations. Edits from the dialog or the note row change the tracker,
 * and scheduleRefresh posts a delayed save that writes the record back to the database and
 * broadcasts an update. The WeakHandler carries three messages: the debounced save, a one-time
 * confetti burst with a cheer sound, and a delayed check that may broadcast a fix prompt.
 * Lifecycle callbacks are forwarded to the map view, and onPause writes out any save still
 * pending.
 */
package com.zaldadex.stepcounter.activity;

import app.adapter.OnItemActionListener;
import app.adapter.ShareAdapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import app.featureflag.DateUtils;

import app.dialog3.EditWorkoutFragment;

import app.track.Workout;

import feedback.FeedbackDialog;

import format.DistanceFormatter;

import app.handler.WeakHandler;

import tracking.IapDispatcher;
import tracking.IapSource;
import tracking.IapTrigger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.timing.PlanItemType;
import app.timing.ViewConfig;

import nl.dionsegijn.konfetti.KonfettiView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ShareReportActivity;

import app.web.VolumeHelper;

import steptracker.stepcounter.pedometer.view.LocationTrackerAnimationView2;

import app.util.EventLogger;
import nh.GuideHelper;
import app.util.RateManager;
import utils.RibbonHelper;
import nh.SettingsHelper;
import app.util.SpeedCalculator;

import workout.LocationTracker;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutUtils;
import app.web.NotificationHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ShareActivity extends BaseActivity implements View.OnClickListener, WeakHandler.HandlerCallback, OnItemActionListener {
    /**
     * Packs the workout key (level, week, day, date) and the display flags into extras; showResult
     * is written only when non-null, so the receiver can tell "no flag" (null, no feedback row, no
     * fix check) from an explicit false.
     */
    public static void start(Context from, int level, int week, int day, long date, Boolean showResult, boolean showSubscribe, int enterType) {
        Intent intent = new Intent(from, ShareActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", date);
        if (showResult != null) {
            intent.putExtra("key_show_result", showResult);
        }
        intent.putExtra("key_show_subscribe", showSubscribe);
        SettingsHelper.startActivitySafely(from, intent);
    }

    private static final String KEY_SHOW_RESULT = "key_show_result";
    /**
     * Set in loadData only when the result view is shown; it picks the training-finished event
     * names over the history-detail ones.
     */
    private boolean isFinished = false;
    /**
     * Feedback row state: 0 none, 1 "not good", 2 "good"; kept here so each buildItems rebuild
     * restores the selection.
     */
    private int feedbackChoice = 0;
    private ImageView closeButton;
    private ImageView centerMapButton;
    private ImageView mapMaximizeButton;
    private LocationTrackerAnimationView2 mapView;
    private NestedScrollView scrollView;
    private Workout info;
    private LocationTracker workout;
    private boolean isReadOnly = false;
    private boolean isEditMode = false;
    /**
     * Tracker count seen at the last check; refreshUnits schedules a save when the tracker's count
     * no longer matches it.
     */
    private int cachedCount = 0;
    /**
     * Row models for the adapter, in the order buildItems adds them; onItemAction reads them by
     * adapter position, so the two must stay aligned.
     */
    private ArrayList<ViewConfig> items = new ArrayList<>(5);
    private ViewStub mapViewStub;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dayFormat;
    /**
     * Created first in onCreate because onResume and the edit paths post messages to it.
     */
    private WeakHandler<ShareActivity> handler;
    private ShareAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays 0 until the first edit; saveWorkout replaces the record stamp only when this is
     * positive.
     */
    private long lastUpdateTime;
    /**
     * 0 means kilometres; any other value switches distances, speeds and pace to miles.
     */
    private int unitSystem = 0;
    String paceUnit, distanceUnit, durationLabel, inMotionLabel, caloriesLabel, stepLabel, stepsLabel;
    private boolean showReminderDialog = false;

    // 按位依次检查请求，满足条件的位记为待处理请求
    private void updateActionInfo(int num) {
        // Fills every bit below the highest set bit of num, giving the upper bound of the scan;
        // for num = 1 << 30, num - 1 = 0x3FFFFFFF, and OR-ing gives 0x7FFFFFFF, so bits 1 through
        // 1 << 30 are visited. For num <= 0 the bound is -1, the first bit already exceeds it, and
        // nothing is checked.
        int type = num > 0 ? (num | (num - 1)) : -1;
        actionState = 0;
        // An earlier request that is still pending blocks any new one; actionState is cleared in
        // either case.
        if (pendingRequest > 0) {
            return;
        }
        // Walks the bits from lowest to highest and keeps the first one whose check passes, so
        // lower bits take priority; only REQUEST_SHOW_FIX has a check.
        for (int i = 0; i < 31; i++) {
            int bit = 1 << i;
            if (bit > type) {
                break;
            }
            boolean shouldReq = false;
            switch (bit) {
                case REQUEST_SHOW_FIX:
                    shouldReq = checkKilledStatus();
                    break;
            }
            if (shouldReq) {
                pendingRequest = bit;
                break;
            }
        }
    }

    /**
     * pendingRequest holds the single chosen request bit, or 0 if none; actionState is reset on
     * each scan.
     */
    private int pendingRequest = 0, actionState = 0;
    /**
     * Null when the launching intent had no show-result extra; that disables the fix check and the
     * feedback row.
     */
    private Boolean showResult = null;
    /**
     * True while the confetti for a finished workout is still owed; handleMessage clears it after
     * the burst, and onSaveInstanceState stores it so a recreated screen does not replay the
     * burst.
     */
    private boolean hasResult = false;

    private static final int REQUEST_SHOW_FIX = 1 << 2;

    /**
     * Every path returns false, so the bit scan never records this request; its only effect is the
     * broadcast sent when GuideHelper reports that the fix tip is needed.
     */
    private boolean checkKilledStatus() {
        if (skipFixTip) {
            return false;
        }
        if (showResult == null) {
            return false;
        }
        // The stored status is passed as a flag that is true only for the value 1.
        int killedType = SettingsHelper.getInt(this, "key_killed_status", 0);
        if (GuideHelper.needShowFix(this, false, killedType == 1)) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX"));
        }
        return false;
    }

    /**
     * Must run after setContentView; mapViewStub is later given a layout and inflated in onCreate.
     */
    private void initViews() {
        closeButton = findViewById(R.id.iv_share_close);
        scrollView = findViewById(R.id.nsv_root);
        recyclerView = findViewById(R.id.rv_data);
        mapViewStub = findViewById(R.id.mapView);
        centerMapButton = findViewById(R.id.iv_center_map);
        mapMaximizeButton = findViewById(R.id.iv_map_maximize);
    }

    /**
     * Formats to one decimal with the app locale and shrinks the unit to half size; values above
     * 99.9 are capped, so 123.4 shows as "99.9 km/h". The span starts at the first place the unit
     * text occurs in the string.
     */
    public static SpannableString formatSpeed(float value, String unit) {
        if (value > 99.9f) {
            value = 99.9f;
        }

        String str = String.format(NotificationHelper.getLocale(), "%.1f %s", value, unit);
        SpannableString ss = new SpannableString(str);
        int start = str.indexOf(unit);

        ss.setSpan(new RelativeSizeSpan(0.5f),
                start,
                start + unit.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * 图表数据（默认：分配大小为数量的 2 倍，结构为｛距离，热量｝的一对对象。）
     */
    private float[] chartValues = new float[16];
    /**
     * 图表标签
     */
    private String[] labels = null;

    /**
     *  显示摘要信息
     */
    private CharSequence[] buildShareContent(int type, int summaryType, int historyPos) {
        // Entries come in value/label pairs: 5 pairs for the speed-style summary (summaryType 2)
        // and 4 pairs for the others.
        CharSequence[] content = new CharSequence[summaryType == 2 ? 10 : 8];
        float distance = workout.getDistance(historyPos);
        float energy = workout.getCalories(historyPos);
        float timeMill = workout.getDuration(historyPos);
        float timeMill4km = workout.getMovingTime(historyPos);

        // 最高记录速度
        float maxSpeedV = workout.getMaxSpeed();
        // speed m/s
        float speedV = 0;
        boolean hasSpeed = false;
        // Only for summaryType 2 when the target is not 1 is the average speed taken over moving
        // time; e.g. 5000 m in 1500 moving units gives 3.33, which becomes 12.0 km/h after the
        // ×3.6 below.
        if (summaryType == 2) {
            if (type != 1) {
                if (timeMill4km > 0) {
                    speedV = distance / timeMill4km;
                    hasSpeed = true;
                }
            }
        }
        // Falls back to distance over total duration when the moving-time path was skipped or gave
        // zero; a non-positive duration is shown as 0 and the speed stays 0.
        if (!hasSpeed || speedV == 0) {
            if (timeMill > 0) {
                speedV = distance / timeMill;
            } else {
                timeMill = 0;
            }
        }

        // Distance is divided by 1000 for kilometres, and speeds are multiplied by 3.6 as m/s to
        // km/h; in imperial mode both results go through the kilometres-to-miles conversion.
        float distanceKm = distance / 1000;
        float maxSpeed;
        float avgSpeed;
        int unitId = R.string.unit_km_h;
        if (unitSystem != 0) {
            distanceKm = SpeedCalculator.kilometersToMiles(distanceKm);
            maxSpeed = SpeedCalculator.kilometersToMiles(maxSpeedV * 3.6f);
            avgSpeed = SpeedCalculator.kilometersToMiles(3.6f * speedV);
            unitId = R.string.unit_mph;
        } else {
            maxSpeed = maxSpeedV * 3.6f;
            avgSpeed = speedV * 3.6f;
        }
        String unit = getString(unitId);
        // Raises the displayed max to at least the average, so rounding or edited distances never
        // show a max below the average.
        if (maxSpeed < avgSpeed) {
            maxSpeed = avgSpeed;
        }
        // for chart data
        float dis = NotificationHelper.roundToTwoDecimals(distanceKm);
        float pace = WorkoutUtils.calcPace(speedV, unitSystem);

        // Rounds calories half-up to one decimal; for example 87.25 becomes 87.3.
        float kcal = BigDecimal.valueOf(energy).setScale(1, RoundingMode.HALF_UP).floatValue();
        // historyPos -1 (the whole workout) maps to slots 0 and 1, and position 0 maps to slots 2
        // and 3; showEditDialog reads the same pair back with the same formula.
        int li = (historyPos + 1) * 2;
        chartValues[li] = dis;
        chartValues[li + 1] = kcal;

        Locale locale = NotificationHelper.getLocale();
        String disS = String.format(locale, "%.2f" , dis);
        // Whole distances show one decimal instead of two, so 5.0 prints as "5.0" and not "5.00",
        // while 5.25 keeps "5.25".
        if (dis == (int) dis) {
            disS = String.format(locale, "%.1f" , dis);
        }

        DistanceFormatter.Companion timeFormatter = DistanceFormatter.Companion;
        String pace_m_s = timeFormatter.formatPace((int) pace);

        String timeS = timeFormatter.formatTime((int) timeMill);

        String kcalS = "".concat(String.format(locale, "%.1f" , kcal));
        int steps = workout.getSteps();
        String step = String.valueOf(steps);
        String stepUnit;
        // A count of exactly 1 uses the singular label.
        if (steps == 1) {
            stepUnit = stepLabel;
        } else {
            stepUnit = stepsLabel;
        }

        // Any summary type other than 0 puts pace and its unit in the third slot in place of
        // steps.
        if (summaryType != 0) {
            step = pace_m_s;
            stepUnit = paceUnit;
        }
        // The speed layout shows distance, max speed, avg speed and calories, and then the total
        // duration for target 1 or the moving time otherwise.
        if (summaryType == 2) {
            content[0] = disS;
            content[1] = distanceUnit;
            content[2] = formatSpeed(maxSpeed, unit);
            content[3] = getString(R.string.max_speed);
            content[4] = formatSpeed(avgSpeed, unit);
            content[5] = getString(R.string.avg_speed);
            content[6] = kcalS;
            content[7] = caloriesLabel;
            if (type == 1) {
                content[8] = timeFormatter.formatMinSec((int) timeMill);
                content[9] = durationLabel;
            } else {
                content[8] = timeFormatter.formatMinSec((int) timeMill4km);
                content[9] = inMotionLabel;
            }
        } else {
            // The target decides which value leads the card: duration for 1, calories for 2, and
            // distance for any other value.
            switch (type) {
                case 1:
                    content[0] = timeS;
                    content[1] = durationLabel;
                    content[2] = disS;
                    content[3] = distanceUnit;
                    content[4] = step;
                    content[5] = stepUnit;
                    content[6] = kcalS;
                    content[7] = caloriesLabel;
                    break;
                case 2:
                    content[0] = kcalS;
                    content[1] = caloriesLabel;
                    content[2] = timeS;
                    content[3] = durationLabel;
                    content[4] = step;
                    content[5] = stepUnit;
                    content[6] = disS;
                    content[7] = distanceUnit;
                    break;
                default:
                    content[0] = disS;
                    content[1] = distanceUnit;
                    content[2] = timeS;
                    content[3] = durationLabel;
                    content[4] = step;
                    content[5] = stepUnit;
                    content[6] = kcalS;
                    content[7] = caloriesLabel;
                    break;
            }
        }
        return content;
    }

    /**
     * Date formats and labels are read before the record loads, since buildShareContent uses the
     * labels; the distance and pace units are set later by refreshUnits.
     */
    private void loadData(Bundle savedInstanceState) {
        dateFormat = DateUtils.getDateFormat(this);
        timeFormat = DateUtils.getClockFormat(this);
        dayFormat = DateUtils.getShortDateFormat(this);
        durationLabel = getString(R.string.duration);
        inMotionLabel = getString(R.string.in_motion);
        caloriesLabel = getString(R.string.kcal);

        stepLabel = getString(R.string.step);
        stepsLabel = getString(R.string.steps);

        int level = 1, week = 1, day = 1;
        long date = 0;
        Intent intent = getIntent();
        if (intent != null) {
            level = intent.getIntExtra("key_level", level);
            week = intent.getIntExtra("key_week", week);
            day = intent.getIntExtra("key_day", day);
            date = intent.getLongExtra("key_date", date);
            // Read only when present, so a missing extra leaves showResult null rather than false.
            if (intent.hasExtra(KEY_SHOW_RESULT)) {
                showResult = intent.getBooleanExtra(KEY_SHOW_RESULT, false);
            }
            intent.getBooleanExtra("key_show_subscribe", false);
        }

        labels = new String[] {
                getString(R.string.distance),
                getString(R.string.pace),
                getString(R.string.duration),
                getString(R.string.calories)
        };

        // Missing extras fall back to level, week and day 1 and date 0; the record's info is
        // parsed into the tracker, and all later reads and edits go through that tracker.
        info = WorkoutDbUtils.loadWorkout(this, level, week, day, date);
        workout = LocationTracker.fromData(info.getInfo());
        cachedCount = workout.getCount();
        onWeekDayChanged(week, day);

        // result 满足结果页要求
        if (showResult != null && showResult && (savedInstanceState == null || savedInstanceState.containsKey(KEY_SHOW_RESULT) && savedInstanceState.getBoolean(KEY_SHOW_RESULT, false))) {
            // Reached only when the result flag is true and this is either a fresh start or a
            // restore whose saved flag is still true; the reminder flag is set only if that dialog
            // has not been shown before.
            hasResult = true;
            isFinished = true;
            if (!SettingsHelper.getBoolean(this, "workout_reminder_dialog_showed", false)) {
                showReminderDialog = true;
            }
        }
    }

    /**
     * 每次重建数据
     */
    private void buildItems(ArrayList<ViewConfig> items) {
        // Clears and refills the shared list, so callers must then notify the adapter; row order
        // is summary, footer, optional feedback, divider, then note.
        items.clear();
        int type = info.getTarget();
        int summaryType = info.getType();
        ViewConfig summaryItem = new ViewConfig();
        // The view type follows the summary layout: 34 for the 10-entry speed card and 24 for the
        // 8-entry card.
        summaryItem.setType(summaryType == 2 ? 34 : 24);
        // Always builds the whole-workout summary (position -1), which also refreshes chart slots
        // 0 and 1; String.valueOf turns each entry, spanned speeds included, into a plain string.
        summaryItem.setOptions(java.util.Arrays.stream(buildShareContent(type, summaryType, -1)).map(String::valueOf).toArray(String[]::new));
        summaryItem.setItemId(PlanItemType.SHARE_SUMMARY.ordinal());
        items.add(summaryItem);

        ViewConfig shareFooterItem = new ViewConfig();

        shareFooterItem.setType(36);

        shareFooterItem.setItemId(PlanItemType.SHARE_FOOTER_EDIT.ordinal());
        items.add(shareFooterItem);

        // The feedback row appears only when the screen was opened with a result flag, and it
        // carries the current choice so its toggle survives rebuilds.
        if (showResult != null) {
            ViewConfig feedbackItem = new ViewConfig();
            feedbackItem.setType(35);
            feedbackItem.setItemId(PlanItemType.SHARE_FEEDBACK.ordinal());
            feedbackItem.setMode(feedbackChoice);
            items.add(feedbackItem);
        }

        // 与备注间隔
        ViewConfig divideItem =new ViewConfig();
        divideItem.setType(8);

        items.add(divideItem);

        ViewConfig noteItem = new ViewConfig();
        noteItem.setType(26);

        noteItem.setTitle(workout.getNote());
        noteItem.setItemId(PlanItemType.SHARE_ADD_NOTE.ordinal());
        items.add(noteItem);
    }
    /**
     * Needs initViews and loadData done first, because rows are built from the loaded tracker.
     */
    private void setupRecycler() {
        buildItems(items);
        adapter = new ShareAdapter(this, items);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turning off change animations keeps notifyItemChanged on the feedback row from
        // cross-fading the row.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        closeButton.setOnClickListener(this);
        centerMapButton.setOnClickListener(this);
    }
    /**
     * Does nothing on the no-GPS layout; otherwise it restores map state from the nested bundle
     * that onSaveInstanceState writes under the same key.
     */
    private void initMap(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.setCenterBtn(centerMapButton);
            Bundle mapBundle = null;
            if (savedInstanceState != null) {
                mapBundle = savedInstanceState.getBundle("mapBundleKey");
            }
            mapView.onCreate(mapBundle);
            mapMaximizeButton.setVisibility(View.VISIBLE);
            mapMaximizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareMapDetailActivity.Companion.start(ShareActivity.this);
                }
            });
            // Stops the scroll view from taking the gesture, so drags on the map pan the map and
            // do not scroll the page.
            mapView.setMapOnTouchListener(new LocationTrackerAnimationView2.OnMapTouchListener() {
                @Override
                public void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }

    }

    /**
     * Debounces saves: each call cancels the pending save and posts a new one one second out, so
     * several quick edits cause one database write.
     */
    private void scheduleRefresh() {
        handler.removeMessages(HANDLE_ACTION_SAVE_WORKOUT);
        handler.sendEmptyMessageDelayed(HANDLE_ACTION_SAVE_WORKOUT, 1000);
    }

    /**
     * The type is the history position: -1 edits the whole-workout totals, and 1 or 2 the detail
     * entries.
     */
    private void showEditDialog(int type) {
        int editIndex = type;

        // Prefills the dialog from the chart pair stored for that position, that is distance then
        // calories.
        EditWorkoutFragment dialog = EditWorkoutFragment.newInstance(chartValues[(editIndex + 1) * 2], chartValues[(editIndex + 1) * 2 + 1]);
        dialog.setResultListener(new EditWorkoutFragment.ResultListener() {
            @Override
            public void onConfirmed(float distance, float energy, int unitType) {
                Context context = getApplicationContext();
                // Non-zero unit types mean miles, converted to kilometres and then ×1000 to the
                // stored metre value; the chosen unit is also saved as the app setting.
                if (unitType != 0) {
                    workout.setDistance(editIndex, SpeedCalculator.milesToKilometers(distance) * 1000);
                    SettingsHelper.setUnitSystem(context, 1, true);
                } else {
                    workout.setDistance(editIndex, distance * 1000);
                    SettingsHelper.setUnitSystem(context, 0, true);
                }
                // Runs after the distance change so the stored max speed is at least the new
                // average; refreshUnits then rebuilds the rows in the saved units before the
                // delayed save.
                updateMaxSpeed();
                workout.setCalories(editIndex, energy);
                lastUpdateTime = System.currentTimeMillis();
                refreshUnits();
                scheduleRefresh();
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show(getSupportFragmentManager(), "EditWorkoutDialog");
        EventLogger.logEventWithDetails(this, "点击", getPageName(), "编辑", null);
    }

    /**
     * Plays the cheer sound (initSound starts loading it, and the load listener plays it) and then
     * adds a fresh full-screen confetti layer on top of the root.
     */
    private boolean showConfetti() {

        initSound();

        // Detaches the previous confetti view, and the loop below removes every view in the root
        // that still uses the ribbon id, so only one layer is ever attached.
        if (konfettiView != null && konfettiView.getParent() != null) {
            ViewGroup vp = ((ViewGroup) konfettiView.getParent());
            vp.removeView(konfettiView);
        }
        // 添加view
        konfettiView = new KonfettiView(this);
        konfettiView.setId(R.id.main_ribbon_id);
        ViewGroup root = findViewById(R.id.root);
        View ribbon = null;
        while ((ribbon = root.findViewById(R.id.main_ribbon_id)) != null) {
            root.removeView(ribbon);
        }

        root.addView(konfettiView);
        // 重置宽高
        ViewGroup.LayoutParams layoutParams = konfettiView.getLayoutParams();
        // addView has already given the view layout params, so they can be widened in place to
        // fill the root.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        konfettiView.build()
                .addColors(getResources().getColor(R.color.lt_yellow), getResources().getColor(R.color.lt_orange),
                        getResources().getColor(R.color.lt_purple), getResources().getColor(R.color.lt_pink))
                .setDirection(0.0, 359.0)
                .setSpeed(4.0f, 9.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6.0f))
                .setPosition(-50.0f, getResources().getDisplayMetrics().widthPixels + 50.0f, -50.0f, -50.0f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);

        RibbonHelper.show(konfettiView);
        return true;
    }

    /**
     * Serializes the tracker back into the record before writing, so edits made only on the
     * tracker are persisted.
     */
    private void saveWorkout(Context context) {
        info.setInfo(workout.toData());
        // The record's own stamp is kept unless an edit has set lastUpdateTime.
        if (lastUpdateTime > 0) {
            info.setStamp(lastUpdateTime);
        }

        WorkoutDbUtils.updateWorkoutRecord(
                context,
                info.getWorkoutTarget(),
                info.getTypeValue(),
                info.getGoalMillis(),
                info.getTimestamp(),
                info.getInfoJson()
        );

        // Lets other screens holding workout data know that this record changed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
    }

    SoundPool soundPool;

    /**
     * Releases any earlier pool first, so repeated calls do not keep old pools; API 21 and later
     * use the builder with media/music attributes, and older versions use the stream constructor.
     */
    private void initSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        // SoundPool 根据版本去构建
        if (Build.VERSION.SDK_INT >= 21) {
            // 音频属性
            AudioAttributes.Builder attr = new AudioAttributes.Builder();
            attr.setUsage(AudioAttributes.USAGE_MEDIA);
            // 设置音乐类型
            attr.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            // 支持同时播放多少音乐
            int maxStreams = 7;
            // 设置 SoundPool 属性
            SoundPool.Builder sp = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attr.build());
            soundPool = sp.build();
        } else { // 版本过低采用旧的方法
            int maxStreams = 7;
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        // Loading finishes asynchronously, and the listener plays the sample once at the fraction
        // from VolumeHelper, priority 1, no loop and normal rate.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                float  volume = VolumeHelper.getVolumeFraction(ShareActivity.this);
                int soundId = soundPool.play(i, volume, volume, 1, 0, 1.0f);
                Log.d("Main", "sound play return " + soundId);
            }
        });
        // 加载音频文件获取音频加载的 soundID
        soundPool.load(this, R.raw.cheer, 1);
    }


    /**
     * What codes for the WeakHandler: a debounced save, the delayed fix check, and the confetti
     * burst.
     */
    private static final int HANDLE_ACTION_SAVE_WORKOUT = 1;
    private static final int HANDLE_ACTION_DELAY_RESULT = 2;
    private static final int HANDLE_ACTION_SHOW_CONFETTI = 3;
    private KonfettiView konfettiView;

    @Override
    public void handleMessage(Message msg) {
        // Each code maps to one action; confetti runs only while hasResult is true and clears it,
        // so onResume posting it again later does nothing.
        switch (msg.what) {
            case HANDLE_ACTION_SAVE_WORKOUT:
                saveWorkout(this);
                break;
            case HANDLE_ACTION_SHOW_CONFETTI:

                if (hasResult) {
                    showConfetti();
                    hasResult = false;
                }
                break;
            case HANDLE_ACTION_DELAY_RESULT:
                updateActionInfo(1 << 30);
                break;
        }
    }


    private void onWeekDayChanged(int week, int day) {
    }

    /**
     *  监听分享条目
     */
    @Override
    public void onItemAction(RecyclerView.Adapter adapter, int position, Object arg) {
        // Negative positions are ignored; any other position indexes the items list built by
        // buildItems.
        if (position < 0) {
            return;
        }
        ViewConfig item = items.get(position);
        // Every row except VERSION logs a click named after its item type.
        PlanItemType step = PlanItemType.fromOrdinal(item.getItemId());
        if (step != PlanItemType.VERSION) {
            EventLogger.logEventWithDetails(this, "点击", "Me界面", step.name(), null);
        }

        // The row kinds are the PlanItemType ids set in buildItems.
        switch (step) {
            case SHARE_ADD_NOTE:
                String newNote = (String) arg;
                // The argument is the note text; only a changed note updates the tracker and the
                // record label, stamps the edit time, and schedules a save.
                if (!newNote.equals(workout.getNote())) {
                    if (isFinished) {
                        EventLogger.logEventWithValues(this, "锻炼完成页", "trainover_feeling_enter", "");
                    } else {
                        EventLogger.logEventWithValues(this, "运动详情页", "history_train_feeling_enter", "");
                    }
                    workout.setNote(newNote);
                    info.setInfoLabel(newNote);
                    lastUpdateTime = System.currentTimeMillis();
                    scheduleRefresh();
                }
                break;
            case SHARE_FOOTER_EDIT:
                if ((int) arg == R.id.v_detail) {
                    // The argument is the clicked view id; unless read-only, detail opens the
                    // whole-workout edit dialog.
                    if (!isReadOnly) {
                        if (isFinished) {
                            EventLogger.logEventWithValues(this, "锻炼完成页", "trainover_click_edit", "");
                            EventLogger.logEventWithValues(this, "锻炼页埋点", "结果页 edit 点击", "");
                        } else {
                            EventLogger.logEventWithValues(this, "运动详情页", "history_train_click_edit", "");
                        }
                        IapDispatcher.dispatch(this, IapTrigger.TrainingMainUI, IapSource.Tr_MResultEditClick);
                        showEditDialog(-1);
                        isEditMode = false;
                    } else {
                        // In read-only mode detail toggles the edit flag and rebuilds every row.
                        isEditMode = !isEditMode;
                        buildItems(items);
                        adapter.notifyDataSetChanged();
                    }
                } else if ((int) arg == R.id.v_share) {
                    if (isFinished) {
                        EventLogger.logEventWithValues(this, "锻炼完成页", "trainover_click_share", "");
                        EventLogger.logEventWithValues(this, "锻炼页埋点", "结果页分享点击", "");
                    } else {
                        EventLogger.logEventWithValues(this, "运动详情页", "history_train_click_share", "");
                    }
                    IapDispatcher.dispatch(this, IapTrigger.TrainingMainUI, IapSource.Tr_MResultShareClick);
                    ShareReportActivity.launch(this, info.getWorkoutTarget(), info.getTypeValue(), info.getGoalMillis(), info.getTimestamp());
                    EventLogger.logEventWithDetails(this, "点击", getPageName(), "分享", null);
                }
                break;
            case SHARE_DETAIL_SLOW:
                showEditDialog(1);
                break;
            case SHARE_DETAIL_FAST:
                showEditDialog(2);
                break;
            case SHARE_FEEDBACK:
                // The argument is the clicked view id, and tapping the already chosen option
                // clears it: with old = 1, "not good" gives 0; with old = 0, "good" gives 2.
                int dst = (int) arg;
                int old = item.getMode();
                int type = old;
                EventLogger.logEventWithValues(this, "结果页_反馈入口", "用户总点击数", "");
                if (dst == R.id.tv_notgood) {
                    type = (1 == old ? 0 : 1);
                } else if (dst == R.id.tv_good) {
                    type = (2 == old ? 0 : 2);
                }
                // Saved in the field and on the row, and only that row is refreshed.
                feedbackChoice = type;
                item.setMode(type);
                adapter.notifyItemChanged(position);
                // "Not good" opens the feedback dialog; "good" offers the rating prompt only if
                // the user has not rated yet.
                if (1 == type) {
                    EventLogger.logEventWithValues(this, "结果页_反馈入口", "选择Not really", "");
                    (new FeedbackDialog(this)).show();
                }
                if (2 == type) {
                    EventLogger.logEventWithValues(this, "结果页_反馈入口", "选择Good", "");
                    if (!SettingsHelper.hasRated(this)) {
                        RateManager.tryShowRate(this, getPageName(), "result");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sent by both the back key and the close button, right before the screen finishes.
     */
    private void sendMapShareBroadcast() {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE"));
    }

    @Override
    public void onBackPressed() {
        sendMapShareBroadcast();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share_close:
                if (isFinished) {
                    EventLogger.logEventWithValues(this, "锻炼完成页", "trainover_click_close", "");
                } else {
                    EventLogger.logEventWithValues(this, "运动详情页", "history_train_click_close", "");
                }
                sendMapShareBroadcast();
                finish();
                EventLogger.logEventWithDetails(view.getContext(), "点击", getPageName(), "关闭", null);
                break;
            case R.id.iv_center_map:
                if (mapView != null) {
                    mapView.resetCamera();
                }
                EventLogger.logEventWithDetails(view.getContext(), "点击", getPageName(), "地图居中", null);
                break;
        }
    }

    /**
     * Order matters: the handler and content view come first, loadData must fill the tracker
     * before setupRecycler builds rows, and the map stub is inflated before initMap.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handler = new WeakHandler<>(this);

        setContentView(R.layout.activity_share);
        applyBaseStyle = false;

        initViews();
        loadData(bundle);
        setupRecycler();

        if (isFinished) {
            EventLogger.logEventWithValues(this, "锻炼完成页", "trainover_show", "");
        } else {
            EventLogger.logEventWithValues(this, "运动详情页", "history_train_show", "");
        }

        WorkoutDbUtils.getWorkoutList(this, null, true);
        // A tracker with locations gets the GPS map layout and a live map view; otherwise the stub
        // shows the no-GPS layout and mapView stays null.
        if (workout.getLocations() != null) {
            mapViewStub.setLayoutResource(R.layout.common_gps);
            mapView = (LocationTrackerAnimationView2) mapViewStub.inflate();
        } else {
            // 无GPS
            mapViewStub.setLayoutResource(R.layout.common_no_gps);
            mapViewStub.inflate();
        }

        initMap(bundle);

        final View divide = findViewById(R.id.view_divide);

        // The divider under the header shows only once the content is scrolled down from the top.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int y, int i2, int i3) {
                divide.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        WorkoutUtils.setPageState(this, 2);
        SettingsHelper.setLaunchFlag(this, 1);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Listeners are detached so the adapter or a restored edit dialog cannot call back into
        // this destroyed activity.
        if (mapView != null) {
            mapView.onDestroy();
            mapView.setCenterBtn(null);
        }
        if (adapter != null) {
            adapter.setOnItemActionListener(null);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        if (fragment instanceof EditWorkoutFragment) {
            ((EditWorkoutFragment) fragment).setResultListener(null);
        }

        // Drops any queued messages; a pending save was already written in onPause.
        handler.removeCallbacksAndMessages(null);
        WorkoutDbUtils.getWorkoutList(this, null, true);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Writes a pending save now instead of waiting for the delay, and cancels the confetti and
     * fix-check messages, which onResume posts again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        if (handler.hasMessages(HANDLE_ACTION_SAVE_WORKOUT)) {
            saveWorkout(this);
            handler.removeMessages(HANDLE_ACTION_SAVE_WORKOUT);
        }

        handler.removeMessages(HANDLE_ACTION_SHOW_CONFETTI);
        handler.removeMessages(HANDLE_ACTION_DELAY_RESULT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        // 加载
        handler.sendEmptyMessageDelayed(HANDLE_ACTION_SHOW_CONFETTI, 100);
        // 延时结果
        handler.sendEmptyMessageDelayed(HANDLE_ACTION_DELAY_RESULT, 500);
        // Re-reads the unit setting on each resume, so changes made on other screens show up, and
        // rebuilds the rows.
        refreshUnits();
    }

    /**
     * Sets the unit labels that buildShareContent and the rows read, then rebuilds every row; it
     * is also called after each edit.
     */
    private void refreshUnits() {
        unitSystem = SettingsHelper.getUnitSystem(this);
        int stringId;
        if (unitSystem != 0) {
            distanceUnit = getString(R.string.unit_miles);
            stringId=R.string.unit_min_miles;
        } else {
            distanceUnit = getString(R.string.unit_km);
            stringId= R.string.unit_min_km;
        }
        paceUnit = getString(stringId);
        // A tracker count different from the cached one schedules a save and updates the cache.
        if (cachedCount != workout.getCount()) {
            cachedCount = workout.getCount();
            scheduleRefresh();
        }
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the nested map bundle if it already exists, otherwise creates it; initMap reads
        // it back under the same key.
        if (mapView != null) {
            Bundle mapBundle = outState.getBundle("mapBundleKey");
            if (mapBundle == null) {
                mapBundle = new Bundle();
                outState.putBundle("mapBundleKey", mapBundle);
            }
            mapView.onSaveInstanceState(mapBundle);
        }
        // Stores the pending-confetti flag that loadData checks on recreation.
        outState.putBoolean(KEY_SHOW_RESULT, hasResult);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public String getPageName() {
        return "地图分享界面-新锻炼";
    }

    // 最高配速修复
    private void updateMaxSpeed() {
        // Recomputes the average speed for the whole workout (position -1) the same way
        // buildShareContent does, and raises the stored max to it; the max is never lowered. For
        // example, max 2.0 with 6000 m over 2400 gives 2.5, which is stored.
        if (workout != null && info != null) {
            float currentMax = workout.getMaxSpeed();
            float sum = workout.getDistance(-1);
            float timeMill = workout.getDuration(-1);
            float timeMill4km = workout.getMovingTime(-1);
            int type = info.getTarget();
            int summaryType = info.getType();
            float speedV = 0;
            boolean hasSpeed = false;
            if (summaryType == 2) {
                if (type != 1) {
                    if (timeMill4km > 0) {
                        speedV = sum / timeMill4km;
                        hasSpeed = true;
                    }
                }
            }
            // Uses distance over total duration when moving time was not used or gave zero; with
            // no duration the speed stays 0 and the max is unchanged.
            if (!hasSpeed || speedV == 0) {
                if (timeMill > 0) {
                    speedV = sum / timeMill;
                }
            }
            if (currentMax < speedV) {
                currentMax = speedV;
            }
            workout.setMaxSpeed(currentMax);
            Log.e("updateMaxSpd-", " update" + currentMax);
        }
    }
}

/*
 * Shows the result and share screen for one day of a walking plan. `readIntent` loads the workout
 * named by the launching intent and decodes its info into a `LocationTracker`, and `buildItems`
 * turns that data into `ViewConfig` rows for a `ShareAdapter`. Edits to distance, calories or the
 * note change the plan in memory, and a one-second debounced `MSG_SAVE_WORKOUT` on the
 * `WeakHandler` then writes it back to the database, or `onPause` writes it at once. `onCreate`
 * must call `readIntent` before `setupList`, because row building reads `plan` and `workout`. Each
 * `onResume` reloads the unit settings, rebuilds the list and, after 500 ms, lets `tryShowDialog`
 * pick at most one dialog to show.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import app.timing.PlanItemType;
import app.timing.ViewConfig;
import app.adapter.OnItemActionListener;
import app.adapter.ShareAdapter;
import app.web.NotificationHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.workout2.WorkoutUtils;

import com.zaldadex.stepcounter.activity.ShareMapDetailActivity;

import app.dialog3.EditWorkoutFragment;
import app.dialog3.ReminderDialog;

import app.track.Workout;

import workout.LocationTracker;
import app.workout2.WorkoutDbUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import nh.GuideHelper;
import app.util.EventLogger;
import app.util.RateManager;
import nh.SettingsHelper;
import app.util.SpeedCalculator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ShareReportActivity;

import feedback.FeedbackDialog;

import app.workout2.ThemeMode;

import steptracker.stepcounter.pedometer.view.LocationTrackerAnimationView2;

import app.handler.WeakHandler;

public class SharePlanActivity extends BaseActivity implements View.OnClickListener, WeakHandler.HandlerCallback, OnItemActionListener {
    private WeakHandler<SharePlanActivity> handler;
    private ImageView closeButton;
    private ViewStub mapViewStub;
    private LocationTrackerAnimationView2 mapView;
    private ImageView centerMapButton;
    private ImageView maximizeButton;
    private NestedScrollView rootScrollView;
    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    /**
     * Toggled by the footer's detail button; when true and the plan has details, the single
     * summary row is replaced by a total row plus one row per level.
     */
    private boolean detailsShown = false;
    /**
     * Has effect only in details mode, where it marks the per-level rows as checked and turns the
     * header text into Done.
     */
    private boolean editing = false;
    private LocationTracker plan;
    private Workout workout;
    private List<Workout> workouts;
    private int unitSystem = 0;
    /**
     * Cache of display values per level: the distance goes at (level+1)*2 and the calories at the
     * next index, so level -1 uses 0 and 1, level 1 uses 4 and 5, and level 2 uses 6 and 7.
     * `getSummaryStrings` fills it and `showEditDialog` reads it to prefill the dialog.
     */
    private float[] chartValues = new float[2 * 8];
    private String[] detailTitles = null;
    /**
     * Stays zero until the first edit; `saveWorkout` replaces the workout's stamp only when this
     * is positive.
     */
    private long lastEditTime;
    private ArrayList<ViewConfig> items = new ArrayList<>(5);
    String distanceUnit;
    String paceUnit;
    /**
     * Plan version last seen; `refreshUnits` schedules a save when `plan.version()` differs from
     * it.
     */
    private int planVersion = 0;
    /**
     * Set in `readIntent` when the result screen was launched and the reminder dialog has never
     * appeared; `showWorkoutReminder` consumes it once.
     */
    private boolean reminderPending = false;
    /**
     * Bit of the dialog that was shown; once set, this class never clears it, so `tryShowDialog`
     * shows at most one dialog per activity instance.
     */
    private int pendingDialogFlag = DIALOG_NONE;
    private int resultFlag = DIALOG_NONE;
    /**
     * Three states: null when the intent had no `key_show_result` extra, otherwise that extra's
     * value. Any non-null value adds the feedback row and allows the fix broadcast; true also
     * launches `ResultActivity`.
     */
    private Boolean showResult = null;
    /**
     * Kept here so every rebuild of the rows restores the selected feedback button.
     */
    private int feedbackChoice = FEEDBACK_NONE;

    private static final int MSG_SAVE_WORKOUT = 1;
    private static final int MSG_TRY_SHOW_DIALOG = 2;

    /**
     * Dialog flags are single bits ordered by priority, since `tryShowDialog` tries lower bits
     * first.
     */
    private static final int DIALOG_NONE = 0;
    private static final int DIALOG_WORKOUT_REMINDER = 1 << 1;
    private static final int DIALOG_FIX_BROADCAST = 1 << 2;

    private static final int FEEDBACK_NONE = 0;
    private static final int FEEDBACK_BAD = 1;
    private static final int FEEDBACK_GOOD = 2;

    @Override
    public String getPageName() {
        // Used as the page name in the event logs and the rate prompt.
        return "地图分享界面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        setContentView(R.layout.activity_share);

        // Views are bound first, then the intent loads the plan, and only then can the rows be
        // built.
        initViews();
        readIntent(savedInstanceState);
        setupList();
        WorkoutDbUtils.getWorkoutList(this, null, true);

        // The layout is chosen by whether the plan holds location data, and only the GPS layout
        // assigns `mapView`. That is why every later use of `mapView` is null-checked.
        if (plan.getLocations() != null) {
            mapViewStub.setLayoutResource(R.layout.common_gps);
            mapView = (LocationTrackerAnimationView2) mapViewStub.inflate();
        } else {
            mapViewStub.setLayoutResource(R.layout.common_no_gps);
            mapViewStub.inflate();
        }

        // Must run after the stub is inflated, because it configures the map view produced by the
        // inflation.
        setupMap(savedInstanceState);

        final View divider = findViewById(R.id.view_divide);
        rootScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The divider shows only while the content is scrolled away from the top.
                divider.setVisibility(scrollY > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        WorkoutUtils.setPageState(this, 2);

        SettingsHelper.setLaunchFlag(this, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null)
            mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        // The dialog check waits 500 ms, and `onPause` removes the message, so it runs only if the
        // screen stays resumed that long.
        handler.sendEmptyMessageDelayed(MSG_TRY_SHOW_DIALOG, 500);

        // Rebuilds the rows on every resume so unit changes made on other screens show up; on
        // first launch this also fills in the unit strings, which were still null when `setupList`
        // first built the rows.
        refreshUnits();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
        // Flushes a pending debounced save synchronously, so edits made in the last second are not
        // lost when the screen leaves the foreground.
        if (handler.hasMessages(MSG_SAVE_WORKOUT)) {
            saveWorkout(this);
            handler.removeMessages(MSG_SAVE_WORKOUT);
        }
        handler.removeMessages(MSG_TRY_SHOW_DIALOG);
    }

    @Override
    public void onBackPressed() {
        // Sends the same broadcast as the close button, so listeners hear about both ways of
        // leaving.
        sendMapShareBroadcast();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            // Listeners on the map, the adapter and any retained edit dialog are detached so none
            // of them keep calling back into this activity.
            mapView.setCenterBtn(null);
        }
        if (adapter != null) {
            adapter.setOnItemActionListener(null);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        if (fragment instanceof EditWorkoutFragment) {
            ((EditWorkoutFragment) fragment).setResultListener(null);
        }
        // Drops every queued message.
        handler.removeCallbacksAndMessages(null);
        WorkoutDbUtils.getWorkoutList(this, null, true);
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    protected void onStop() {
        super.onStop();
        if (mapView != null)
            mapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // Map state is nested under its own key; `setupMap` reads it back on recreation.
            Bundle mapBundle = outState.getBundle("mapBundleKey");
            if (mapBundle == null) {
                mapBundle = new Bundle();
                outState.putBundle("mapBundleKey", mapBundle);
            }
            mapView.onSaveInstanceState(mapBundle);
        }
    }

    private void sendMapShareBroadcast() {
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void tryShowDialog(int flag) {
        // Builds a mask of the flag bit plus all lower bits, for example 4 gives 4|3 = 7 and 1<<30
        // gives every bit through 30. A non-positive flag selects all bits.
        int mask = flag <= 0 ? 0xFFFFFFFF : flag | (flag - 1);
        // Reset on every call.
        resultFlag = DIALOG_NONE;

        // Once a dialog has been shown on this screen, no further dialog is attempted.
        if (pendingDialogFlag > DIALOG_NONE) {
            return;
        }

        // Tries the bits from lowest to highest until one exceeds the mask. The first dialog that
        // reports being shown is recorded and stops the loop; bit 0 matches no case.
        for (int f = 0; f < 31; ++f) {
            int dialogFlag = 1 << f;
            if (dialogFlag > mask) {
                break;
            }

            boolean showed = false;
            switch (dialogFlag) {
                case DIALOG_WORKOUT_REMINDER:
                    showed = showWorkoutReminder();
                    break;
                case DIALOG_FIX_BROADCAST:
                    showed = tryShowFixBroadcast();
                    break;
            }

            if (showed) {
                pendingDialogFlag = dialogFlag;
                break;
            }
        }
    }

    private boolean tryShowFixBroadcast() {
        if (destroyed) {
            return false;
        }

        // Only applies in the result flow, which is when `showResult` was set from the intent.
        if (showResult == null) {
            return false;
        }

        // A stored value of 1 is passed to `GuideHelper` as the third argument.
        int continuousFail = SettingsHelper.getInt(this, "key_killed_status", 0);
        if (GuideHelper.needShowFix(SharePlanActivity.this, false, continuousFail == 1)) {
            // Asks listeners of this local broadcast to show the fix prompt. Both paths return
            // false, so this step never sets `pendingDialogFlag` or stops later bits from being
            // tried.
            Intent intent = new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return false;
        }

        return false;
    }

    private boolean showWorkoutReminder() {
        if (destroyed) {
            return false;
        }

        if (!reminderPending) {
            return false;
        }
        // Cleared before the remaining checks, so the reminder is evaluated at most once per
        // pending request.
        reminderPending = false;

        boolean shown = SettingsHelper.getBoolean(this, "workout_reminder_dialog_showed", false);
        if (!shown) {
            // The preference is written before the conditions are checked, so this path is taken
            // only once across launches even when no dialog results.
            SettingsHelper.putBoolean(this, "workout_reminder_dialog_showed", true);

            // The dialog appears only when workout reminders are switched off or the stored day
            // value is 0; the value defaults to 127 when unset.
            if (!SettingsHelper.getBoolean(this, "key_reminder_workout_switch", false)
                    || 0 == SettingsHelper.getLong(this, "key_reminder_workout_day", 127L)) {
                // The workout's timestamp is passed to the dialog, or 0 when there is no workout.
                long date = workout != null ? workout.getTimestamp() : 0L;
                new ReminderDialog(this, date).show();
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_share_close);
        rootScrollView = findViewById(R.id.nsv_root);
        recyclerView = findViewById(R.id.rv_data);
        mapViewStub = findViewById(R.id.mapView);
        centerMapButton = findViewById(R.id.iv_center_map);
        maximizeButton = findViewById(R.id.iv_map_maximize);
    }

    /**
     * Returns six strings: distance, distance unit, pace, pace unit, duration and calories for one
     * level. Here -1 is used for the total, 1 for the slow part and 2 for the fast part.
     */
    private String[] getSummaryStrings(int level) {
        String[] s = new String[6];
        float distance = plan.getDistance(level);
        float calories = plan.getCalories(level);
        float duration = plan.getDuration(level);
        float pace = 0;
        // A non-positive duration leaves the pace at 0 and clamps the shown duration to 0.
        if (duration > 0) {
            pace = distance / duration;
        } else {
            duration = 0;
        }

        // Metres become kilometres, then miles when the unit setting is not metric, rounded to two
        // decimals; 2500 m in metric gives 2.5.
        float distance2 = NotificationHelper.roundToTwoDecimals(unitSystem != 0 ? SpeedCalculator.kilometersToMiles(distance / 1000) : distance / 1000);
        float pace2 = WorkoutUtils.calcPace(pace, unitSystem);
        // Calories are rounded half-up to one decimal, so 12.26 becomes 12.3.
        float calories2 = BigDecimal.valueOf(calories).setScale(1, RoundingMode.HALF_UP).floatValue();

        // Caches the values shown in this row so the edit dialog opens with the same numbers.
        chartValues[(level + 1) * 2] = distance2;
        chartValues[(level + 1) * 2 + 1] = calories2;

        Locale locale = NotificationHelper.getLocale();

        String distanceString = String.format(locale, "%.2f", distance2);
        // Whole numbers keep one decimal, so 3.0 shows as "3.0" rather than "3.00".
        distanceString = distance2 == (int) distance2 ? String.format(locale, "%.1f", distance2) : distanceString;
        s[0] = distanceString;
        s[1] = distanceUnit;
        // The pace is cut to a whole number before it is formatted.
        s[2] = NotificationHelper.formatDuration((int) pace2, false);
        s[3] = paceUnit;
        s[4] = NotificationHelper.formatDuration((int) duration, false);
        s[5] = String.format(locale, "%.1f", calories2);

        return s;
    }

    private void readIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        workouts = WorkoutDbUtils.loadAllWorkouts(this);
        // Defaults of level 1, week 1, day 1 and date 0 apply when the intent or any extra is
        // missing.
        int level = 1;
        int week = 1;
        int day = 1;
        long date = 0;
        boolean isShowSubscribe = false;
        if (intent != null) {
            level = intent.getIntExtra("key_level", 1);
            week = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            date = intent.getLongExtra("key_date", date);

            // `showResult` is read only when the extra exists, so an absent extra keeps it null
            // instead of false.
            if (intent.hasExtra("key_show_result")) {
                showResult = intent.getBooleanExtra("key_show_result", false);
            }
            isShowSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }

        detailTitles = new String[] {getString(R.string.distance), getString(R.string.pace), getString(R.string.duration), getString(R.string.tab_calorie)};
        workout = WorkoutUtils.getWorkout(this, level, week, day, date);
        // The plan is decoded from the workout's stored info, and its version is kept as the
        // baseline for later change checks.
        plan = LocationTracker.fromData(workout.getInfo());
        planVersion = plan.version();

        onDayChanged(week, day);

        if (showResult != null && showResult) {
            // On first creation the result screen always opens; after recreation it opens only if
            // the saved bundle holds `key_show_result` set to true.
            if (savedInstanceState == null || (savedInstanceState.containsKey("key_show_result") && savedInstanceState.getBoolean("key_show_result", false))) {
                ResultActivity.launch(this, week, day, isShowSubscribe);
                // The reminder is queued only if it has never been shown.
                if (!SettingsHelper.getBoolean(this, "workout_reminder_dialog_showed", false)) {
                    reminderPending = true;
                }
            }
        }
    }

    /**
     * Refills the list in place; the adapter holds this same list, so callers must notify the
     * adapter afterwards.
     */
    private void buildItems(ArrayList<ViewConfig> items) {
        items.clear();
        int daysPerWeek = WorkoutUtils.getPlanGoal(this, 1, false);
        int totalDay = workout.getDayIndex();
        // Turns the one-based day index into week and day. With 3 days per week and index 7, week
        // is (2+7)/3 = 3 and day is (6%3)+1 = 1.
        final int week = (daysPerWeek - 1 + totalDay) / daysPerWeek;
        final int day = (totalDay - 1) % daysPerWeek + 1;

        // Add header
        ViewConfig s = new ViewConfig();
        s.setType(23);
        s.setTitle(String.format(NotificationHelper.getLocale(), "%s - %s", getString(R.string.week_index, String.valueOf(week)), getString(R.string.day_index, String.valueOf(day))));
        // Reads Done only while editing in details mode, otherwise Edit.
        s.setValueText(detailsShown && editing ? getString(R.string.done) : getString(R.string.edit));
        s.setItemId(PlanItemType.SHARE_HEADER.ordinal());
        items.add(s);

        // Details mode adds a title row, then rows for the total (-1), slow (1) and fast (2)
        // levels. Each row's item id is a `PlanItemType` ordinal that `onItemAction` maps back.
        if (detailsShown && plan.hasDetails()) {
            s = new ViewConfig();
            s.setType(28);
            s.setOptions(detailTitles);
            s.setChecked(false);
            s.setItemId(PlanItemType.SHARE_DETAIL_TITLE.ordinal());
            items.add(s);

            s = new ViewConfig();
            s.setType(25);
            s.setOptions(getSummaryStrings(-1));
            s.setChecked(false);
            s.setIconRes(R.drawable.ic_wp_total_time);
            s.setItemId(PlanItemType.SHARE_DETAIL_ALL.ordinal());
            items.add(s);

            s = new ViewConfig();
            s.setType(25);
            s.setOptions(getSummaryStrings(1));
            // The checked flag follows `editing` only on the slow and fast rows; the title and
            // total rows are always unchecked.
            s.setChecked(editing);
            s.setIconRes(R.drawable.ic_wp_walk_normal);
            s.setItemId(PlanItemType.SHARE_DETAIL_SLOW.ordinal());
            items.add(s);

            s = new ViewConfig();
            s.setType(25);
            s.setOptions(getSummaryStrings(2));
            s.setChecked(editing);
            s.setIconRes(R.drawable.ic_wp_walk_fast);
            s.setItemId(PlanItemType.SHARE_DETAIL_FAST.ordinal());
            items.add(s);
        } else {
             s = new ViewConfig();
             s.setType(24);
             s.setOptions(getSummaryStrings(-1));
             s.setItemId(PlanItemType.SHARE_SUMMARY.ordinal());
             items.add(s);
        }

        // The details and hide footer appears only when the plan has details; otherwise a plain
        // type-8 row takes its place.
        if (plan.hasDetails()) {
            // Add footer
            s = new ViewConfig();
            s.setType(27);
            s.setTitle(getString(detailsShown ? R.string.hide : R.string.details));
            s.setItemId(PlanItemType.SHARE_FOOTER.ordinal());
            items.add(s);
        } else {
            s = new ViewConfig();
            s.setType(8);
            items.add(s);
        }

        // The feedback row appears only in the result flow and restores the last choice.
        if (showResult != null) {
            // feedback
            s = new ViewConfig();
            s.setType(35);
            s.setItemId(PlanItemType.SHARE_FEEDBACK.ordinal());
            s.setMode(feedbackChoice);
            items.add(s);
        }

        s = new ViewConfig();
        s.setType(8);
        items.add(s);

        // Add note
        s = new ViewConfig();
        // The note row comes last and shows the plan's current note.
        s.setType(26);
        s.setTitle(plan.getNote());
        s.setItemId(PlanItemType.SHARE_ADD_NOTE.ordinal());
        items.add(s);
    }

    private void setupList() {
        buildItems(items);
        adapter = new ShareAdapter(this, items);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so `notifyItemChanged` on the feedback row redraws it
        // without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Both buttons are handled in `onClick`.
        closeButton.setOnClickListener(this);
        centerMapButton.setOnClickListener(this);
    }

    private void scheduleUpdate() {
        // Debounces saves: each edit restarts the one-second timer, so several quick edits cause a
        // single write.
        handler.removeMessages(MSG_SAVE_WORKOUT);
        handler.sendEmptyMessageDelayed(MSG_SAVE_WORKOUT, 1000);
    }

    private void saveWorkout(Context context) {
        // The plan is encoded back into the workout before the database write.
        workout.setInfo(plan.toData());
        // The stamp changes only after an edit on this screen.
        if (lastEditTime > 0) {
            workout.setStamp(lastEditTime);
        }
        WorkoutDbUtils.updateWorkoutRecord(context, workout.getWorkoutTarget(), workout.getTypeValue(), workout.getGoalMillis(),
                workout.getTimestamp(), workout.getInfoJson());

        // Tells other screens that the workout record changed.
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SAVE_WORKOUT:
                saveWorkout(SharePlanActivity.this);
                break;
            case MSG_TRY_SHOW_DIALOG:
                // check every dialog type
                tryShowDialog(1 << 30);
                break;
        }
    }

    private void setupMap(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.setCenterBtn(centerMapButton);
            Bundle mapBundle = savedInstanceState != null ? savedInstanceState.getBundle("mapBundleKey") : null;
            // Restores map state from the bundle written in `onSaveInstanceState`.
            mapView.onCreate(mapBundle);
            // The maximize button is shown only when a map exists.
            maximizeButton.setVisibility(View.VISIBLE);
            maximizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareMapDetailActivity.Companion.start(SharePlanActivity.this);
                }
            });
            mapView.setMapOnTouchListener(new LocationTrackerAnimationView2.OnMapTouchListener() {
                @Override
                public void onTouch() {
                    // Keeps the scroll view from intercepting touches that start on the map, so a
                    // drag pans the map instead of scrolling the page.
                    rootScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }
    }

    private void showEditDialog(final int index) {
        // The index is the level (-1 total, 1 slow, 2 fast), and the dialog is prefilled from the
        // cache; level 1 reads `chartValues[4]` and `chartValues[5]`.
        int iIndex = (index + 1) * 2;
        EditWorkoutFragment dialog = EditWorkoutFragment.newInstance(chartValues[iIndex], chartValues[iIndex + 1]);
        dialog.setResultListener(new EditWorkoutFragment.ResultListener() {
            @Override
            public void onConfirmed(float distance, float duration, int unit) {
                Context context = getApplicationContext();
                // The entered distance is stored in metres: 1.5 in kilometre mode becomes 1500,
                // and miles are converted to kilometres first. The unit chosen in the dialog also
                // becomes the app's distance setting.
                if (unit != 0) {
                    plan.setDistance(index, SpeedCalculator.milesToKilometers(distance) * 1000);
                    SettingsHelper.setDistanceUnit(context, 1, true);
                } else {
                    plan.setDistance(index, distance * 1000);
                    SettingsHelper.setDistanceUnit(context, 0, true);
                }
                // The callback's second value, which was prefilled from the cached calories, is
                // stored as the level's calories.
                plan.setCalories(index, duration);
                lastEditTime = System.currentTimeMillis();
                // Rebuilds the rows with the new values and unit, then restarts the save timer.
                refreshUnits();
                scheduleUpdate();
            }

            @Override
            public void onCancelled() {
            }
        });
        dialog.show(getSupportFragmentManager(), "EditWorkoutDialog");
        EventLogger.logEventWithDetails(this, "点击", getPageName(), "编辑", null);
    }

    public static void launch(Context context, int level, int week, int day, long date, Boolean showResult, boolean showSubscribe) {
        Intent intent = new Intent(context, SharePlanActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", date);
        // The extra is written only for a non-null value, which keeps the absent, false and true
        // cases apart on the receiving side.
        if (showResult != null) {
            intent.putExtra("key_show_result", (boolean) showResult);
        }
        intent.putExtra("key_show_subscribe", showSubscribe);
        SettingsHelper.startActivity(context, intent);
    }

    private void refreshUnits() {
        unitSystem = SettingsHelper.getUnitSystem(this);
        if (unitSystem != 0) {
            distanceUnit = getString(R.string.unit_miles);
            paceUnit = getString(R.string.unit_min_miles);
        } else {
            distanceUnit = getString(R.string.unit_km);
            paceUnit = getString(R.string.unit_min_km);
        }
        // A plan version different from the recorded one means unsaved changes, so a save is
        // scheduled.
        if (planVersion != plan.version()) {
            planVersion = plan.version();
            scheduleUpdate();
        }

        // Rebuilt after the units are set, because `getSummaryStrings` reads `unitSystem` and the
        // unit strings.
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    private void onDayChanged(final int week, final int day) {
    }

    @Override
    public void onItemAction(RecyclerView.Adapter adapter, int position, Object extra) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        ViewConfig item = items.get(position);
        PlanItemType stepType = PlanItemType.fromOrdinal(item.getItemId());

        if (stepType != PlanItemType.VERSION) {
            EventLogger.logEventWithDetails(this, "点击","Me界面", stepType.name(), null);
        }

        switch (stepType) {
            case SHARE_FEEDBACK:
                // For this row, `extra` is the id of the clicked view.
                int feedback1 = (int) extra;
                int feedback0 = item.getMode();
                EventLogger.logEventWithValues(SharePlanActivity.this, "结果页_反馈入口", "用户总点击数", "");
                int feedbackChoice = FEEDBACK_NONE;
                // Clicking the choice that is already selected clears it: with Bad selected,
                // clicking not-good gives none. Any other view keeps the current choice.
                if (feedback1 == R.id.tv_notgood) {
                    feedbackChoice = FEEDBACK_BAD != feedback0 ? FEEDBACK_BAD : FEEDBACK_NONE;
                } else if (feedback1 == R.id.tv_good) {
                    feedbackChoice = FEEDBACK_GOOD != feedback0 ? FEEDBACK_GOOD : FEEDBACK_NONE;
                } else {
                    feedbackChoice = feedback0;
                }
                this.feedbackChoice = feedbackChoice;
                item.setMode(feedbackChoice);
                adapter.notifyItemChanged(position);

                // A Bad choice opens the feedback dialog.
                if (FEEDBACK_BAD == feedbackChoice) {
                    EventLogger.logEventWithValues(SharePlanActivity.this, "结果页_反馈入口", "选择Not really", "");
                    new FeedbackDialog(this).show();
                }

                if (FEEDBACK_GOOD == feedbackChoice) {
                    EventLogger.logEventWithValues(SharePlanActivity.this, "结果页_反馈入口", "选择Good", "");
                    // A Good choice opens the rate prompt only when the app has not been rated.
                    if (!SettingsHelper.isRated(this)) {
                        RateManager.tryShowRate(SharePlanActivity.this, getPageName(), "result");
                    }
                }
                break;
            case SHARE_HEADER:
                // Outside details mode the header opens the total edit dialog; in details mode it
                // falls through and toggles editing like the total row.
                if (!detailsShown) {
                    showEditDialog(-1);
                    editing = false;
                    break;
                }
                // no break
            case SHARE_DETAIL_ALL:
                // Toggling rebuilds the rows so the checked flags and the header text update.
                editing = !editing;
                buildItems(this.items);
                adapter.notifyDataSetChanged();
                break;
            case SHARE_DETAIL_SLOW:
                showEditDialog(1);
                break;
            case SHARE_DETAIL_FAST:
                showEditDialog(2);
                break;
            case SHARE_FOOTER:
                // For the footer, `extra` is the clicked view id: detail toggles details mode and
                // leaves editing off, and share opens the report for this workout.
                int iid = (int) extra;
                if (iid == R.id.v_detail) {
                    detailsShown = !detailsShown;
                    editing = false;
                    buildItems(this.items);
                    adapter.notifyDataSetChanged();
                } else if (iid == R.id.v_share) {
                    ShareReportActivity.launch(SharePlanActivity.this, workout.getWorkoutTarget(), workout.getTypeValue(), workout.getGoalMillis(), workout.getTimestamp());
                    EventLogger.logEventWithDetails(SharePlanActivity.this, "点击", getPageName(), "分享", null);
                }
                break;
            case SHARE_ADD_NOTE:
                // For the note row, `extra` is the note text; the workout is saved only when the
                // text differs from the stored note.
                String note = (String) extra;
                if (!note.equals(plan.getNote())) {
                    plan.setNote(note);
                    workout.setInfoLabel(note);
                    lastEditTime = System.currentTimeMillis();
                    scheduleUpdate();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_center_map:
                if (mapView != null) {
                    mapView.resetCamera();
                }
                EventLogger.logEventWithDetails(v.getContext(), "点击", getPageName(), "地图居中", null);
                break;
            case R.id.iv_share_close:
                // Sends the same broadcast as the back key before finishing.
                sendMapShareBroadcast();
                finish();
                EventLogger.logEventWithDetails(v.getContext(), "点击", getPageName(), "关闭", null);
                break;
        }
    }
}

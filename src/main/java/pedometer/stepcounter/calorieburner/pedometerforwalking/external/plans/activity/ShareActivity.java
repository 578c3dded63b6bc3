/*
 * Shows one finished workout-plan session with a summary list, an optional GPS map and share and
 * close buttons. onCreate reads the session keys from the launching Intent, loads the stored
 * record, decodes its detail into workoutData, and builds list rows for a RecyclerView. Edits from
 * the edit dialog or the note row change workoutData. scheduleRefresh then posts message 1 on a
 * WeakHandler, and handleMessage writes the record back through WorkoutStore one second later.
 * Message 2, posted 500 ms after each resume, runs selectPendingDialog, which may show the workout
 * reminder dialog once. onDestroy runs any save still queued.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.handler.WeakHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ShareReportActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.utils.AppUtils;
import app.util.EventLogger;
import pedometer.stepcounter.calorieburner.pedometerforwalking.utils.FixHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.utils.UnitUtils;

import steptracker.stepcounter.pedometer.view.LocationTrackerView;
import steptracker.stepcounter.pedometer.widgets.WorkoutReminderDialog;

import unnamed.BroadcastSender;
import unnamed.ItemType;
import unnamed.ListItem;
import unnamed.OnListItemClickListener;
import unnamed.PageStateHelper;
import unnamed.ShareAdapter;
import unnamed.SupportFragment;
import unnamed.WorkoutDetail;
import unnamed.WorkoutPlanUtils;
import unnamed.WorkoutRecord;
import unnamed.WorkoutStore;

public class ShareActivity extends BaseActivity implements View.OnClickListener, WeakHandler.Callback, OnListItemClickListener {
    private RecyclerView recyclerView;
    WorkoutDetail workoutData;

    private WorkoutRecord currentWorkout;

    /**
     * When true, the list shows total, slow and fast rows instead of the single summary row. It is
     * toggled by the footer row.
     */
    private boolean detailsShown = false;
    /**
     * When true, the slow and fast rows are editable and the header action reads "done". It only
     * has an effect while detailsShown is true.
     */
    private boolean editMode = false;

    /**
     * Zero selects kilometres; any other value selects miles. It is set from preferences in
     * refreshData.
     */
    private int unitSystem = 0;
    String distanceUnit;
    String paceUnit;

    /**
     * Holds the rounded distance and calories last built per row type at index (type + 1) * 2 and
     * the next index. For total (-1) that is 0 and 1, for slow (1) 4 and 5, and for fast (2) 6 and
     * 7. showEditDialog reads the same slots, so a row must be built before it can be edited.
     */
    private float[] chartValues = new float[14];
    private String[] detailTitles = null;

    /**
     * This one list instance is handed to the adapter. buildItems clears and refills it in place,
     * so the adapter sees new rows after notifyDataSetChanged.
     */
    private ArrayList<ListItem> items = new ArrayList<>(5);
    /**
     * Holds the modify count of workoutData when it was last checked. refreshData compares it to
     * the current count to decide whether a save is due.
     */
    private int lastItemCount = 0;

    private ShareAdapter adapter;

    private WeakHandler<ShareActivity> mHandler;

    private TextView shareText;
    private ImageView closeButton;
    NestedScrollView rootScrollView;
    private View shareButton;
    private ImageView centerMapButton;
    private ImageView mapMaximizeButton;

    private boolean reminderPending = false;
    /**
     * Holds the flag bit of the dialog already shown by selectPendingDialog. Once it is non-zero,
     * later calls return before trying any dialog.
     */
    private int pendingDialog = 0;
    private int pendingAction = 0;

    /**
     * Stays null when the launch Intent has no key_show_result extra. checkKilledStatus uses null
     * to skip its work.
     */
    private Boolean showResult = null;

    private List<WorkoutRecord> workoutList;

    private LocationTrackerView locationTrackerView;
    private ViewStub mapViewStub;

    // Tries each dialog flag up to the highest bit of id; the first one that is shown is remembered.
    private void selectPendingDialog(int id) {
        // For id = 0x40000000 this gives 0x7FFFFFFF, so every bit up to bit 30 is tried. For id =
        // 5 it gives 5, so bits 1, 2 and 4 are tried. A zero or negative id gives -1, which stops
        // the loop before any flag.
        int lastInput = id > 0 ? (id | (id - 1)) : -1;
        pendingAction = 0;
        if (pendingDialog > 0)
            return;

        for (int i = 0; i < 31; i++) {
            int n = 1 << i;

            if (n > lastInput)
                break;

            boolean r;
            // Only flag 2 (reminder) and flag 4 (fix check) map to a dialog. Every other bit is
            // skipped. checkKilledStatus returns false on every path, so only the reminder can set
            // pendingDialog.
            switch (n) {
                case 0x00000002:
                    r = showReminderDialog();
                    break;
                case 0x00000004:
                    r = checkKilledStatus();
                    break;
                default:
                    continue;
            }

            if (r) {
                pendingDialog = n;
                break;
            }
        }
    }
    private void saveWorkout(Context context) {
        // The edited workoutData is serialized back into the record before the store call, so the
        // saved record reflects the latest edits.
        currentWorkout.setDetail(workoutData.toDetail());

        WorkoutStore.updateWorkout(context,
                currentWorkout.getLevel(),
                currentWorkout.getWeek(),
                currentWorkout.getDay(),
                currentWorkout.getDate(),
                currentWorkout.getExtra());

        // Sends a local broadcast after the store update so other screens can pick up the change.
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");

        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }
    /**
     * The second argument is stored under key_level and the third under key_week. loadIntentData
     * reads them back under the same keys.
     */
    public static void start(Context context, int type, int level, int day, long date, Boolean showResult, boolean needShowSubscribe) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("key_level", type);
        intent.putExtra("key_week", level);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", date);
        if (null != showResult) {
            intent.putExtra("key_show_result", showResult);
        }
        intent.putExtra("key_show_subscribe", needShowSubscribe);

        AppUtils.startActivitySafely(context, intent);
    }
    private void loadIntentData(Bundle savedInstanceState) {
        // The launch keys default to 1, and the date defaults to 0, when the Intent or an extra is
        // absent.
        workoutList = WorkoutPlanUtils.loadWorkouts(ShareActivity.this);

        int type = 1, level = 1, day = 1;
        long date = 0L;
        boolean needShowSubscribe = false;

        Intent intent = getIntent();
        if (null != intent) {
            type = intent.getIntExtra("key_level", 1);
            level = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            date = intent.getLongExtra("key_date", 0);

            if (intent.hasExtra("key_show_result")) {
                showResult = intent.getBooleanExtra("key_show_result", false);
            }

            needShowSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }

        detailTitles = new String[]{
                getString(R.string.distance),
                getString(R.string.pace),
                getString(R.string.duration),
                getString(R.string.tab_calorie)
        };

        // The record loaded here backs currentWorkout, workoutData and lastItemCount. Every later
        // build, edit and save uses these, so this must run before initViews.
        currentWorkout = WorkoutPlanUtils.getWorkout(this, type, level, day, date);

        workoutData = WorkoutDetail.from(currentWorkout.getDetail());
        lastItemCount = workoutData.getModifyCount();

        onWeekDayChanged(level, day);

        // The result screen opens only when showResult is true, and either on first creation or
        // when a saved state carries key_show_result true. A recreated activity without that key
        // does not open it again. The reminder is queued only if it was never shown before.
        if (null != showResult && showResult) {
            if (null == savedInstanceState || savedInstanceState != null && savedInstanceState.containsKey("key_show_result") && savedInstanceState.getBoolean("key_show_result", false)) {
                ResultActivity.start(this, level, day, needShowSubscribe);

                if (!AppUtils.getBoolean(this, "workout_reminder_dialog_showed", false))
                    reminderPending = true;
            }
        }
    }

    private void buildItems(ArrayList<ListItem> items) {
        items.clear();

        int p = WorkoutPlanUtils.getDaysPerWeek(this, 1, false);
        int w = currentWorkout.getDayIndex();

        // The day index is 1-based. With p = 3 and w = 7, week = (6 + 3) / 3 = 3 and day = 1 + 6 %
        // 3 = 1, giving "week 3 - day 1". With w = 3 it gives week 1, day 3.
        int week = (w - 1 + p) / p;
        int day = 1 + (w - 1) % p;
        ListItem headerItem = new ListItem();
        headerItem.setViewType(23);
        headerItem.setTitle(String.format(WorkoutPlanUtils.getLocale(), "%s - %s", getString(R.string.week_index, String.valueOf(week)), getString(R.string.day_index, String.valueOf(day))));
        // The header action reads "done" only while both detailsShown and editMode are true.
        headerItem.setActionText((detailsShown && editMode) ? getString(R.string.done) : getString(R.string.edit));
        headerItem.setItemType(ItemType.SHARE_HEADER.ordinal());
        items.add(headerItem);

        // The detail rows need both the toggle and stored details. The total row is never
        // editable, while the slow and fast rows follow editMode.
        if (detailsShown && workoutData.hasDetails()) {
            ListItem item = new ListItem();
            item.setViewType(28);
            item.setValues(detailTitles);
            item.setEditable(false);
            item.setItemType(ItemType.SHARE_DETAIL_TITLE.ordinal());
            items.add(item);

            item = new ListItem();
            item.setViewType(25);
            item.setValues(buildDetailValues(-1));
            item.setEditable(false);
            item.setIconRes(R.drawable.ic_wp_total_time);
            item.setItemType(ItemType.SHARE_DETAIL_ALL.ordinal());
            items.add(item);

            item = new ListItem();
            item.setViewType(25);
            item.setValues(buildDetailValues(1));
            item.setEditable(editMode);
            item.setIconRes(R.drawable.ic_wp_walk_normal);
            item.setItemType(ItemType.SHARE_DETAIL_SLOW.ordinal());
            items.add(item);

            item = new ListItem();
            item.setViewType(25);
            item.setValues(buildDetailValues(2));
            item.setEditable(editMode);
            item.setIconRes(R.drawable.ic_wp_walk_fast);
            item.setItemType(ItemType.SHARE_DETAIL_FAST.ordinal());
            items.add(item);
        } else {
            ListItem item = new ListItem();
            item.setViewType(24);
            item.setValues(buildDetailValues(-1));
            item.setItemType(ItemType.SHARE_SUMMARY.ordinal());
            items.add(item);
        }

        // The show/hide footer appears only when details exist. Otherwise a view-type-8 row takes
        // its place, so the list keeps the same row count before the note row.
        if (workoutData.hasDetails()) {
            String footerTitle;
            int footerIcon;
            if (detailsShown) {
                footerTitle = getString(R.string.hide_details);
                footerIcon = R.drawable.ic_wp_arrow_up;
            } else {
                footerTitle = getString(R.string.show_details);
                footerIcon = R.drawable.ic_wp_arrow_down;
            }

            ListItem item = new ListItem();
            item.setViewType(27);
            item.setTitle(footerTitle);
            item.setIconRes(footerIcon);
            item.setItemType(ItemType.SHARE_FOOTER.ordinal());
            items.add(item);
        } else {
            ListItem item = new ListItem();
            item.setViewType(8);
            items.add(item);
        }

        {
            ListItem item = new ListItem();
            item.setViewType(8);
            items.add(item);
        }

        // The note row is always last. onItemClick receives its edited text as the extra object.
        ListItem item = new ListItem();
        item.setViewType(26);
        item.setTitle(workoutData.getNote());
        item.setItemType(ItemType.SHARE_ADD_NOTE.ordinal());
        items.add(item);
    }

    private void onWeekDayChanged(int week, int day) {

    }
    private void setupMap(Bundle savedInstanceState) {
        // locationTrackerView is non-null only when onCreate inflated the GPS layout. Without it
        // the maximize button keeps its layout visibility and no map listeners are set. Saved map
        // state comes from the bundle written in onSaveInstanceState.
        if (locationTrackerView != null) {
            locationTrackerView.setCenterBtn(centerMapButton);
            Bundle mapSavedState = null;
            if (savedInstanceState != null) {
                mapSavedState = savedInstanceState.getBundle("mapBundleKey");
            }
            locationTrackerView.a(mapSavedState);
            mapMaximizeButton.setVisibility(View.VISIBLE);
            mapMaximizeButton.setOnClickListener(new MapMaximizeClickListener(this));
            locationTrackerView.setMapOnTouchListener(
                    new MapTouchListener(this));
        }
    }


    /**
     * type is -1 for the whole workout, 1 for the slow part and 2 for the fast part. The result
     * holds six strings: distance, distance unit, pace, pace unit, duration and calories. As a
     * side effect it records the rounded distance and calories in chartValues.
     */
    private String[] buildDetailValues(int type) {
        String[] values = new String[6];
        final float distance = workoutData.getDistance(type);
        final float calories = workoutData.getCalories(type);
        float d = workoutData.getDuration(type);
        float pace = 0;
        // A zero or negative duration gives pace 0 and is shown as 0 instead of a negative time.
        if (d > 0) {
            pace = distance / d;
        } else {
            d = 0;
        }

        float mileage;
        if (unitSystem != 0) {
            mileage = UnitUtils.kmToMiles(distance / 1000.0f);
        } else {
            mileage = distance / 1000.0f;
        }
        mileage = WorkoutPlanUtils.roundDistance(mileage);
        final float paceF = WorkoutPlanUtils.convertPace(pace, unitSystem);
        // BigDecimal rounds calories half-up to one decimal, so 12.25 becomes 12.3.
        final float tempC = new BigDecimal(calories).setScale(1, RoundingMode.HALF_UP).floatValue();

        chartValues[(type + 1) * 2] = mileage;
        chartValues[(type + 1) * 2 + 1] = tempC;

        Locale locale = WorkoutPlanUtils.getLocale();
        String tempKMStr = String.format(locale, "%.2f", mileage);
        // Whole distances use one decimal and others use two. For example, 3.0 shows "3.0" and
        // 2.35 shows "2.35".
        if (mileage == (int) mileage) {
            tempKMStr = String.format(locale, "%.1f", mileage);
        }
        values[0] = tempKMStr;
        values[1] = distanceUnit;
        // The pace and duration are cast to int before formatting, so fractional parts are
        // dropped, not rounded.
        values[2] = WorkoutPlanUtils.formatTime((int) paceF, false);
        values[3] = paceUnit;
        values[4] = WorkoutPlanUtils.formatTime((int) d, false);
        values[5] = String.format(locale, "%.1f", tempC);
        return values;
    }

    private void showEditDialog(int type) {
        // The dialog starts from the values cached in chartValues for this type. These are the
        // rounded numbers last shown in the list. The callback receives the same type so it can
        // write back to the matching part.
        steptracker.stepcounter.pedometer.widgets.EditWorkoutDialog dialog = steptracker.stepcounter.pedometer.widgets.EditWorkoutDialog.newInstance(chartValues[(type + 1) * 2], chartValues[(type + 1) * 2 + 1]);
        dialog.setOnEditListener(new EditWorkoutCallback(this, type));
        dialog.a(getSupportFragmentManager(), "EditWorkoutDialog");
        EventLogger.log(this, "点击", getScreenName(), "编辑", null);
    }
    /**
     * Returns false on every path, so it never claims pendingDialog. When showResult is set, it
     * may still send the fix broadcast, passing whether the stored killed status equals 1.
     */
    private boolean checkKilledStatus() {
        if (stopped)
            return false;

        if (null == showResult) {
            return false;
        }

        if (FixHelper.needShowFix(this, false, AppUtils.getInt(this, "key_killed_status", 0) == 1)) {
            BroadcastSender.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX"));
        }
        return false;
    }
    private boolean showReminderDialog() {
        if (stopped)
            return false;

        if (!reminderPending)
            return false;
        // The pending request is consumed before the other checks, so each request is tried once
        // even if no dialog follows.
        reminderPending = false;

        if (AppUtils.getBoolean(this, "workout_reminder_dialog_showed", false)) {
            return false;
        }
        // The shown flag is saved before checking the reminder settings. A user who already has
        // reminders on with a non-zero day value is skipped and is never asked later.
        AppUtils.putBoolean(this, "workout_reminder_dialog_showed", true);

        boolean remind = AppUtils.getBoolean(this, "key_reminder_workout_switch", false);
        // A stored day value of 0 counts as reminders being off, even when the switch is on.
        long timers = AppUtils.getLong(this, "key_reminder_workout_day", 0x7fL);
        if (remind && 0L != timers)
            return false;

        long date = currentWorkout != null ? currentWorkout.getDate() : 0L;

        new WorkoutReminderDialog(this, date).show();
        return true;
    }

    private void findViews() {
        shareText = findViewById(R.id.tv_share);
        closeButton = findViewById(R.id.iv_share_close);
        rootScrollView = findViewById(R.id.nsv_root);
        recyclerView = findViewById(R.id.rv_data);
        mapViewStub = findViewById(R.id.mapView);
        shareButton = findViewById(R.id.btn_share);
        centerMapButton = findViewById(R.id.iv_center_map);
        mapMaximizeButton = findViewById(R.id.iv_map_maximize);
    }

    private void initViews() {
        buildItems(items);
        adapter = new ShareAdapter(this, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // initViews must run after findViews and loadIntentData, because it needs the RecyclerView
        // and the loaded workoutData.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        centerMapButton.setOnClickListener(this);
    }

    /**
     * Removing the queued message first combines rapid edits into one save. Edits at 0 ms and 600
     * ms produce a single save at 1600 ms.
     */
    final void scheduleRefresh() {
        mHandler.removeMessages(0x00000001);
        mHandler.sendEmptyMessageDelayed(0x00000001, 1000L);
    }
    private void sendMapShareBroadcast() {
        BroadcastSender.getInstance(this).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE"));
    }

    /**
     * Runs on every resume, so a unit change made elsewhere is applied when the user returns. The
     * unit strings must be set before buildItems, because buildDetailValues copies them into the
     * rows.
     */
    final void refreshData() {
        unitSystem = AppUtils.getUnitType(this);
        if (unitSystem != 0) {
            distanceUnit = getString(R.string.unit_miles);
            paceUnit = getString(R.string.unit_min_miles);
        } else {
            distanceUnit = getString(R.string.unit_km);
            paceUnit = getString(R.string.unit_min_km);
        }

        // A changed modify count since load or the previous refresh schedules a save.
        if (lastItemCount != workoutData.getModifyCount()) {
            lastItemCount = workoutData.getModifyCount();
            scheduleRefresh();
        }

        buildItems(items);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x00000001: {
                saveWorkout(this);
                break;
            }
            case 0x00000002:
                // Passing 0x40000000 lets selectPendingDialog try every flag up to bit 30, which
                // covers both dialog flags.
                selectPendingDialog(0x40000000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter baseRecyclerViewAdapter, int position, Object ex) {
        // A negative position is ignored before items.get is reached.
        if (position < 0)
            return;

        ListItem item = items.get(position);

        ItemType viewType = ItemType.fromOrdinal(item.getItemType());
        if (viewType != ItemType.VERSION) {
            String title = viewType.name();

            EventLogger.log(this, "点击", "Me界面", title, null);
        }

        boolean refresh = false, rebuild = true;
        switch (viewType) {
            case SHARE_HEADER:
                // With details hidden, the header opens the edit dialog for the whole workout
                // without rebuilding rows. With details shown, it toggles edit mode and rebuilds,
                // so the action text and editable flags update.
                if (!detailsShown) {
                    showEditDialog(-1);
                    editMode = false;
                    rebuild = false;
                } else {
                    editMode = !editMode;
                }
                break;
            case SHARE_DETAIL_SLOW:
                showEditDialog(1);
                rebuild = false;
                break;
            case SHARE_DETAIL_FAST:
                showEditDialog(2);
                rebuild = false;
                break;
            case SHARE_FOOTER:
                // Hiding or showing details always leaves edit mode, so editable rows never stay
                // enabled while hidden.
                detailsShown = !detailsShown;
                editMode = false;
                break;
            case SHARE_ADD_NOTE: {
                String newNote = (String) ex;
                // The note is written to both workoutData and the record. A save is scheduled only
                // when the text differs, so resubmitting the same note causes no write.
                if (!newNote.equals(workoutData.getNote())) {
                    workoutData.setNote(newNote);
                    currentWorkout.setNote(newNote);
                    refresh = true;
                }
                rebuild = false;
                break;
            }
            default:
                rebuild = false;
                break;
        }

        if (rebuild) {
            buildItems(items);
            baseRecyclerViewAdapter.notifyDataSetChanged();
        }

        if (refresh) {
            scheduleRefresh();
        }
    }

    @Override
    public String getScreenName() {
        return "地图分享界面";
    }

    @Override
    public void onBackPressed() {
        // Back sends the same map-share broadcast as the close button before leaving.
        sendMapShareBroadcast();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the share, center-map and close buttons are handled. Clicks from any other view
        // return without action.
        if (id != R.id.btn_share) {
            if (id != R.id.iv_center_map) {
                if (id != R.id.iv_share_close)
                    return;

                sendMapShareBroadcast();
                finish();
                EventLogger.log(v.getContext(), "点击", getScreenName(), "关闭", null);
            } else {
                if (null != locationTrackerView) {
                    locationTrackerView.centerMap();
                }
                EventLogger.log(v.getContext(), "点击", getScreenName(), "地图居中", null);
            }
        } else {
            // The share report receives the same key fields of the record that saveWorkout uses.
            ShareReportActivity.start(this, currentWorkout.getLevel(),
                    currentWorkout.getWeek(), currentWorkout.getDay(),
                    currentWorkout.getDate());
            EventLogger.log(v.getContext(), "点击", getScreenName(), "分享", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before any edit can call scheduleRefresh.
        mHandler = new WeakHandler<>(this);
        setContentView(R.layout.activity_share);

        findViews();

        loadIntentData(savedInstanceState);

        initViews();

        PageStateHelper.update(this, false, true);
        // The GPS layout is inflated only when the workout has locations. With no locations,
        // locationTrackerView stays null and every map call below is skipped.
        if (workoutData.getLocations() != null) {
            mapViewStub.setLayoutResource(R.layout.common_gps);
            locationTrackerView = (LocationTrackerView) mapViewStub.inflate();
        } else {
            mapViewStub.setLayoutResource(R.layout.common_no_gps);
            mapViewStub.inflate();
        }
        setupMap(savedInstanceState);

        View topLine = findViewById(R.id.view_divide);
        rootScrollView.setOnScrollChangeListener(new ScrollDividerListener(this, topLine));

        WorkoutPlanUtils.onPageCreated(this, 25);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != locationTrackerView) {
            locationTrackerView.a();
            locationTrackerView.setCenterBtn(null);
        }

        if (null != adapter) {
            adapter.setOnItemClickListener(null);
        }

        SupportFragment f = getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        if (f instanceof steptracker.stepcounter.pedometer.widgets.EditWorkoutDialog) {
            ((steptracker.stepcounter.pedometer.widgets.EditWorkoutDialog) f).setOnEditListener(null);
        }

        // A save still queued is run now, before messages are cleared, so edits from the last
        // second are not lost.
        if (mHandler.hasMessages(0x00000001)) {
            saveWorkout(this);
        }
        // Clearing all messages also drops any pending dialog selection, so nothing runs against
        // the destroyed activity.
        mHandler.removeCallbacksAndMessages(null);

        PageStateHelper.update(this, false, true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (locationTrackerView != null) {
            locationTrackerView.b();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != locationTrackerView) {
            locationTrackerView.c();
        }
        // Dropping message 2 stops dialog selection while paused. onResume posts it again.
        mHandler.removeMessages(0x00000002);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != locationTrackerView) {
            locationTrackerView.d();
        }
        // Dialog selection is delayed 500 ms after each resume. It runs before refreshData
        // rebuilds the rows only if that rebuild takes longer than the delay.
        mHandler.sendEmptyMessageDelayed(0x00000002, 500L);
        refreshData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (locationTrackerView != null) {
            // An existing map bundle is reused, or a new one is stored under "mapBundleKey", which
            // setupMap reads back on recreation.
            Bundle mapBundle = outState.getBundle("mapBundleKey");
            if (mapBundle == null) {
                mapBundle = new Bundle();
                outState.putBundle("mapBundleKey", mapBundle);
            }
            locationTrackerView.b(mapBundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The map view lifecycle calls here and in onStop are made only when the GPS layout was
        // inflated.
        if (locationTrackerView != null) {
            locationTrackerView.e();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (locationTrackerView != null) {
            locationTrackerView.f();
        }
    }
}

/*
 * Lets the user edit one reminder (an on/off switch, a time of day and the days it repeats) and
 * stores it in preferences under a key set chosen by the launch type. Type 2 selects the workout
 * keys and defaults, and any other type keeps the daily report ones. Time is held as
 * hour*100+minute and days as a seven-bit mask. onCreate must call readIntent before setupViews,
 * because readIntent swaps the keys and defaults that setupViews reads. Edits live only in fields
 * until saveSettings writes them, broadcasts, reschedules alarms and finishes; back and home
 * compare the fields with a snapshot and offer to save.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import adapter.GoogleMapWrapper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.OpenExactAlarmDialog;
import app.dialog.OpenNotificationDialog;
import app.util.AlarmScheduler;
import app.util.DialogHelper;
import app.util.EventLogger;
import app.workout2.ThemeUtils;

import listener.OnItemClickListener;

import model.CheckItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import permission.DebugLog;

import nh.SettingsHelper;

/**
 * Acts as its own click, list item and time-set listener, so every UI path writes into the same
 * edit fields.
 */
public class ReminderActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Live switch state; it is compared with initialSwitchOn to detect unsaved changes.
     */
    private boolean switchOn;
    private Toolbar toolbar;
    private RelativeLayout timeAreaLayout;
    private RelativeLayout dayListLayout;
    private SwitchCompat reminderSwitch;
    private TextView timeTitleText;
    private TextView timeContentText;
    private ImageView dropDownIcon;
    private TextView repeatText;
    private TextView dayListText;
    private TextView saveButton;

    private ActionBar actionBar;

    /**
     * Shared by the unsaved-changes dialog and the day picker; onItemClick reads this field's
     * positive button, so it must hold the day picker while its list is clicked.
     */
    private MaterialDialog dialog = null;

    private OpenExactAlarmDialog progressDialog;
    private ArrayList<CheckItem> dayItems;
    private GoogleMapWrapper dayAdapter;
    private String[] weekShortNames;
    private String[] weekFullNames;

    /**
     * These defaults are the daily report keys; readIntent replaces them for type 2.
     */
    private String switchKey = "key_reminder_switch";//默认显示这个key
    private String dayKey = "key_reminder_day";
    private String timeKey = "key_reminder_time";
    /**
     * 900 means 09:00 in the hour*100+minute form, and 127 is binary 1111111, all seven days.
     */
    private int defaultTime = 900;
    private int defaultDays = 127;
    private boolean defaultSwitchOn = true;
    private String title = "";

    private String screenName = "设置提醒页";

    /**
     * First read with -1 meaning no stored value, then overwritten in setupViews with the
     * effective values, so they act as the baseline for change detection.
     */
    private long savedTime;
    private long savedDays;
    private boolean initialSwitchOn;
    private long reminderTime;
    private long repeatDays;

    private int pickerMode;
    private int reminderType;
    View adLine = null;

    /**
     * Checks notifications first, then the reminder permission, showing at most one dialog per
     * call; returns true only when both pass, and onResume calls it again after the user comes
     * back.
     */
    private boolean checkPermissions() {
        if (!DebugLog.isNotificationEnabled(this)) {
            new OpenNotificationDialog(this, true).show();
            return false;
        }

        if (!DebugLog.isReminderPermissionGranted(this)) {
            showPermissionDialog();
            return false;
        } else {
            return true;
        }
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        timeTitleText = (TextView) findViewById(R.id.iv_reminder_time_title);
        repeatText = (TextView) findViewById(R.id.tv_repeat);
        reminderSwitch = (SwitchCompat) findViewById(R.id.sc_button);
        timeAreaLayout = (RelativeLayout) findViewById(R.id.rl_reminder_time_area);
        dayListLayout = (RelativeLayout) findViewById(R.id.rl_day_list);
        dropDownIcon = (ImageView) findViewById(R.id.iv_drop_down_2);
        timeContentText = (TextView) findViewById(R.id.iv_reminder_time_content);
        saveButton = (TextView) findViewById(R.id.tv_save_button);
        dayListText = (TextView) findViewById(R.id.tv_day_list);
        adLine = findViewById(R.id.v_ad_line);
        if (adLine != null) {
            adLine.setVisibility(SettingsHelper.isAdFree(this) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets bit i for each checked item at index i; for example, items 0 and 2 checked give 1|4 =
     * 5. dayItems must hold seven items, which fillDayItems guarantees.
     */
    private int getDaysMask() {
        int mask = 0;
        for (int i = 0; i < 7; i++) {

            if (dayItems.get(i).checked) {
                mask |= (1 << i);
            }
        }
        return mask;
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Both extras default to 0 when absent, which selects the daily report settings and no
        // time override.
        reminderType = intent.getIntExtra("key_type", 0);
        long initDate = intent.getLongExtra("key_date", 0);

        if (reminderType != 2) {
            title = getString(R.string.daily_report_reminder);
            // keys and other values are by default set to daily report keys and values
        } else {
            switchKey = "key_reminder_workout_switch";
            dayKey = "key_reminder_workout_day";
            timeKey = "key_reminder_workout_time";
            defaultSwitchOn = false;
            title = getString(R.string.walking_reminder_time);
            defaultTime = 1830;
            defaultDays = 127;
            screenName = "设置Workout提醒页";
        }

        // A positive date replaces only the default time, rounded down to the half hour: 14:47
        // gives 14*100 + 30 = 1430. It has no effect once a time is stored.
        if (initDate > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(initDate);
            defaultTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + (calendar.get(Calendar.MINUTE) / 30 * 30);
        }
    }

    /**
     * Refills the list in place so the adapter holding the same list sees the new states; bit i of
     * days sets item i, so days = 5 checks items 0 and 2. weekFullNames must already be loaded.
     */
    private void fillDayItems(ArrayList<CheckItem> dayItems, long days) {
        dayItems.clear();
        for (int i = 0; i < 7; i++) {
            CheckItem tempItem = new CheckItem(weekFullNames[i], (1 << i & days) != 0);
            tempItem.setIcons(R.drawable.vector_ic_checkbox_rect_checked, R.drawable.vector_ic_checkbox_rect_uncheck);
            dayItems.add(tempItem);
        }
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(SettingsHelper.getTypefaceText(getString(R.string.reminder).toUpperCase(),
                    getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }

        timeTitleText.setText(title);
        timeAreaLayout.setOnClickListener(this);
        dayListLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Loaded before fillDayItems and formatDays, which both index these arrays.
        weekShortNames = getResources().getStringArray(R.array.week_name);
        weekFullNames = getResources().getStringArray(R.array.week_name_full);

        initialSwitchOn = SettingsHelper.getBoolean(this, switchKey, defaultSwitchOn);
        savedTime = SettingsHelper.getLong(this, timeKey, -1);//加-1给个标志，没有存值进来这里
        savedDays = SettingsHelper.getLong(this, dayKey, -1);

        reminderTime = savedTime < 0 ? defaultTime : savedTime;
        repeatDays = savedDays < 0 ? defaultDays : savedDays;

        // When no days were ever stored and the default switch is off (the workout case), the
        // first visit shows the reminder enabled.
        if (savedDays < 0 && !initialSwitchOn) {
            initialSwitchOn = true;
        }

        // Without reminder availability the switch starts off regardless of the stored value.
        if (!DebugLog.isReminderAvailable(this)) {
            initialSwitchOn = false;//权限问题
        }

        // The baseline takes the effective values, so opening and leaving without edits counts as
        // no change even when nothing was stored.
        switchOn = initialSwitchOn;
        savedTime = reminderTime;
        savedDays = repeatDays;

        reminderSwitch.setChecked(initialSwitchOn);
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only an off-to-on change runs the checks; on failure setChecked(false) fires
                // this listener again with isChecked false, which leaves switchOn false.
                if (isChecked && !switchOn) {//点击关-》开启
                    if (!checkPermissions()) {
                        reminderSwitch.setChecked(false);
                        return;
                    }
                }
                switchOn = isChecked;
            }
        });
        timeContentText.setText(SettingsHelper.formatTime(this, (int) reminderTime));

        repeatText.setText(R.string.repeat);
        dayItems = new ArrayList<>();
        fillDayItems(dayItems, repeatDays);
        dayListText.setText(SettingsHelper.formatDays(repeatDays, weekShortNames));
        dayAdapter = new GoogleMapWrapper(this, dayItems);
        dayAdapter.setOnItemClickListener(this);
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onBackPressed() {
        // The back press is consumed whenever the save prompt applies.
        if (!showUnsavedChangesDialog()) {
            super.onBackPressed();
        }
    }

    private boolean showUnsavedChangesDialog() {
        // A change in any one of time, days or switch counts as unsaved.
        if (reminderTime != savedTime ||
                repeatDays != savedDays ||
                initialSwitchOn != switchOn) {
            // Avoids stacking a second prompt, but still reports the press as handled.
            if (dialog == null || !dialog.isShowing()) {

                dialog = DialogHelper.createBaseDialog(this)
                        .content(R.string.save_changes)
                        .positiveText(R.string.btn_confirm_save)
                        .negativeText(R.string.btn_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                saveSettings();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                EventLogger.logEventWithValues(ReminderActivity.this, screenName, "放弃修改", null);
                                finish();
                            }
                        })
                        .build();

                dialog.show();
            }
            return true;
        } else {
            EventLogger.logEventWithValues(this, screenName, "未修改返回", null);
            return false;
        }
    }

    /**
     * Persists all three values before broadcasting and rescheduling, so those later steps run
     * after the writes.
     */
    private void saveSettings() {
        SettingsHelper.putBoolean(this, switchKey, switchOn);
        SettingsHelper.putLong(this, dayKey, repeatDays);
        SettingsHelper.putLong(this, timeKey, reminderTime);

        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Intent intent2 = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_REMINDER_SAVED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);

        AlarmScheduler.scheduleAll(this);

        // finish does not end this method; the logging below still runs.
        finish();

        String binaryString = Long.toBinaryString(repeatDays);
        // Pads to seven digits: days = 5 gives "101", then "    101", then "0000101".
        binaryString = String.format("%7s", binaryString).replace(" ", "0");

        EventLogger.logEventWithValues(this, screenName, "设置提醒" + binaryString + "," + switchOn,
                String.valueOf(reminderTime));
    }

    private void showDayPicker() {
        // Rebuilds the items from the committed mask, so toggles from a cancelled picker are
        // discarded; only OK changes repeatDays.
        fillDayItems(dayItems, repeatDays);

        MaterialDialog.Builder builder = DialogHelper.createBaseDialog(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.repeat)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        repeatDays = getDaysMask();
                        dayListText.setText(SettingsHelper.formatDays(repeatDays, weekShortNames));
                    }
                })
                .cancelable(false)
                .customView(createDayList(), false);

        // Replaces whatever dialog the field held, so onItemClick finds this picker's buttons.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }

    /** The day check list shown in the repeat dialog (material-dialogs' own adapter slot takes a support-library list). */
    private RecyclerView createDayList() {
        // A new list is built each time the picker opens, all sharing the one adapter and its
        // dayItems.
        RecyclerView dayList = new RecyclerView(this);
        dayList.setLayoutManager(new LinearLayoutManager(this));
        dayList.setAdapter(dayAdapter);
        return dayList;
    }

    private void showPermissionDialog() {
        // Created once and reused; show is skipped while it is already visible.
        if (progressDialog == null) {
            progressDialog = new OpenExactAlarmDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout and setupViews because it picks the preference keys and defaults.
        readIntent();

        setContentView(R.layout.activity_reminder);

        findViews();
        setupViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reminderSwitch != null) {
            // Detaches the listener before the dialogs are dismissed below.
            reminderSwitch.setOnCheckedChangeListener(null);
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    public static void launch(Context context, int type) {
        // A date of 0 means no override, since readIntent ignores values that are not positive.
        launchWithDate(context, type, 0);
    }

    public static void launchWithDate(Context context,
                                      int type, long dateInMills) {
        final Intent intent = new Intent(context, ReminderActivity.class);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_type", type);
        intent.putExtra("key_date", dateInMills);
        SettingsHelper.startActivity(context, intent);
    }

    private void showTimePicker(long time, int mode) {
        pickerMode = mode;
        // Splits the packed time: 1830 gives hour 18 and minute 30.
        final int hour = (int) (time / 100);
        final int minute = (int) (time % 100);

        // Theme 0 is used below Lollipop; dark mode overrides either choice.
        int theme = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            theme = R.style.timePicker;
        }
        if (ThemeUtils.Companion.isDarkMode(this)) {
            theme = R.style.timePickerDark;
        }

        new TimePickerDialog(this, theme, this, hour, minute, android.text.format.DateFormat.is24HourFormat(this)).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home follows the same rule as back, finishing only when nothing is unsaved.
            if (!showUnsavedChangesDialog()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static flags mark a return from a permission dialog; clearing them makes the
        // recheck happen once, and its result becomes the switch state.
        if (OpenNotificationDialog.shown) {
            OpenNotificationDialog.shown = false;
            switchOn = checkPermissions();
        } else if (DebugLog.requiresRuntimePermission() && OpenExactAlarmDialog.confirmed) {
            OpenExactAlarmDialog.confirmed = false;
            switchOn = checkPermissions();
        }
        if (reminderSwitch != null) {
            // Syncing the switch fires the listener, which keeps switchOn consistent with the
            // checked state.
            reminderSwitch.setChecked(switchOn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reminder_time_area:
                showTimePicker(reminderTime, 0);
                break;
            case R.id.rl_day_list:
                showDayPicker();
                break;
            case R.id.tv_save_button:
                saveSettings();
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Packs the picked time; 7:05 becomes 705.
        reminderTime = hourOfDay * 100 + minute;
        timeContentText.setText(SettingsHelper.formatTime(this, (int) reminderTime));
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object item) {
        if (position < 0) {
            return;
        }
        if (adapter instanceof GoogleMapWrapper) {
            // Toggles the tapped day in the shared list and redraws only that row.
            dayItems.get(position).checked ^= true;
            adapter.notifyItemChanged(position);
            long mask = getDaysMask();

            TextView okButton = dialog.getActionButton(DialogAction.POSITIVE);
            // OK is disabled while no day is checked, so an empty mask can never be committed.
            if (mask == 0) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    }

}

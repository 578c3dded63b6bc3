package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.DividerItemDecoration;
import app.util.DialogHelper;
import app.util.DimenUtil;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.workout2.ThemeUtils;
import app.dialog.HeightPickerDialog;
import app.dialog.NumberPickerDialog;

import java.util.ArrayList;
import java.util.List;

import app.steps2.ItemState;
import lh.ItemType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import nh.SettingsHelper;

import app.preferences.PreferenceAdapter;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.RippleView;

import ph.SensitivityPickerDialog;

/**
 * Lists either the profile settings or the step-counter settings, chosen by the "key_is_profile"
 * extra. Each row's item id is an ItemType ordinal, and clicks, highlights and broadcasts all use
 * that id.
 */
public class SettingListActivity extends BaseActivity implements PreferenceAdapter.OnItemActionListener {

    private Toolbar toolbar;
    private ActionBar supportActionBar;

    RecyclerView recyclerView;
    PreferenceAdapter adapter;
    List<ItemState> settingItems;
    /**
     * This is static, so it is shared by every instance. MAX means no highlight is pending.
     */
    private static ItemType pendingHighlight = ItemType.MAX;
    /**
     * Repeated highlight requests are merged into a single posted scroll until that runnable runs.
     */
    private boolean scrollPending = false;

    String[] genderOptions;
    String[] unitTypeOptions;
    String[] logoutLabels;
    String[] goalOptions;
    String[] weekNamesShort;
    String[] weekNamesFull;

    private int itemBackgroundColor;
    private SettingsChangeReceiver settingsReceiver = null;

    private HeightPickerDialog dialog;

    boolean isProfile = false;
    View adLineView = null;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_list);
        adLineView = findViewById(R.id.v_ad_line);
        // The ad divider is hidden for ad-free users. The null check allows for a layout without
        // this view.
        if (adLineView != null) {
            adLineView.setVisibility(SettingsHelper.isAdFree(this) ? View.GONE : View.VISIBLE);
        }
    }

    private void initData() {
        genderOptions = new String[]{getString(R.string.male), getString(R.string.female)};
        unitTypeOptions = SettingsHelper.getUnitTypeOptions(this);
        logoutLabels = new String[]{getString(R.string.drive_log_out)};
        weekNamesFull = getResources().getStringArray(R.array.week_name_full);
        weekNamesShort = getResources().getStringArray(R.array.week_name);

        // Goal options run from 1000 to 40000 in steps of 1000. Index i maps to (i + 1) * 1000, so
        // index 9 is 10000.
        goalOptions = new String[40];
        for (int i = 0; i < goalOptions.length; i++) {
            goalOptions[i] = String.valueOf((i + 1) * 1000);
        }

        // The adapter keeps this same list instance. Later rebuilds clear and refill it in place
        // instead of replacing it.
        settingItems = new ArrayList<>();
        // The colour must be resolved before the rows are built, because every row copies it.
        itemBackgroundColor = ThemeUtils.Companion.resolveThemeAttr(this, R.attr.colorItemBg);
        if (isProfile) {
            buildProfileSettings(settingItems);
        } else {
            buildDeviceSettings(settingItems);
        }
    }

    private void buildDeviceSettings(List<ItemState> items) {
        // The list is cleared in place so the adapter's reference stays valid on a rebuild.
        items.clear();
        // This is the inverse of the option mapping. 8000 gives index 7, and 8500 also gives 7
        // because of integer division. A goal below 1000 gives -1.
        int selected_goal = SettingsHelper.getStepGoal(this) / 1000 - 1;
        ItemState item = new ItemState();
        item.setMode(10);
        item.setTitle(getString(R.string.goal_ins_title));
        item.setChoices(goalOptions);
        item.setSelectedIndex(selected_goal);
        item.setGravity(ItemType.GOAL.ordinal());
        item.setProgress(itemBackgroundColor);
        items.add(item);


        int sensitivity = SettingsHelper.getSensitivity(this);

        int sensitivityNameResourceId;
        // Sensitivity 4 and up is high, 2 to 3 is medium, and anything lower is low. These bounds
        // match the {2, 4} values passed to the picker.
        if (sensitivity >= 4) sensitivityNameResourceId = R.string.high;
        else if (sensitivity >= 2)
            sensitivityNameResourceId = R.string.medium;
        else sensitivityNameResourceId = R.string.low;

        item = new ItemState();
        item.setMode(6);
        item.setTitle(getString(R.string.sensitivity));
        item.setSubtitle(getString(sensitivityNameResourceId));
        item.setGravity(ItemType.SENSITIVITY.ordinal());
        item.setHint(getString(R.string.sensitivity_desc));
        item.setProgress(itemBackgroundColor);
        items.add(item);

        boolean checked = SettingsHelper.isNotificationEnabled(this);
        // Only below API 25 (N_MR1) is there a switch row. From API 25 on there is no row, and the
        // setting is forced on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            item = new ItemState();
            item.setMode(2);
            item.setTitle(getString(R.string.step_counter_notification));
            item.setLocked(SettingsHelper.isNotificationEnabled(this));
            item.setGravity(ItemType.NOTIFICATION.ordinal());
            item.setProgress(itemBackgroundColor);
            items.add(item);
        } else if (!checked) {
            // newer systems always keep the notification on
            SettingsHelper.setNotificationEnabled(this, true);
        }
    }

    private void buildProfileSettings(List<ItemState> items) {
        items.clear();
        int gender = SettingsHelper.getGender(this);
        ItemState instructionItem = new ItemState();
        instructionItem.setMode(10);
        instructionItem.setTitle(getString(R.string.gender));
        instructionItem.setChoices(genderOptions);
        // The stored gender is used directly as an index into genderOptions: 0 is male, 1 is
        // female.
        instructionItem.setSelectedIndex(gender);
        instructionItem.setGravity(ItemType.GENDER.ordinal());
        instructionItem.setProgress(itemBackgroundColor);
        instructionItem.setHint(getString(R.string.gender_desc));
        items.add(instructionItem);

        instructionItem = new ItemState();
        instructionItem.setMode(6);
        instructionItem.setTitle(getString(R.string.step_length_ins_title));
        instructionItem.setSubtitle(SettingsHelper.getStepLengthText(this));
        instructionItem.setGravity(ItemType.STEP_LENGTH.ordinal());
        instructionItem.setHint(getString(R.string.height_desc));
        instructionItem.setProgress(itemBackgroundColor);
        items.add(instructionItem);

        instructionItem = new ItemState();
        instructionItem.setMode(6);
        instructionItem.setTitle(getString(R.string.weight));
        instructionItem.setSubtitle(SettingsHelper.getWeightText(this));
        instructionItem.setGravity(ItemType.WEIGHT.ordinal());
        instructionItem.setHint(getString(R.string.weight_desc));
        instructionItem.setProgress(itemBackgroundColor);
        items.add(instructionItem);

        int unitType = SettingsHelper.getUnitType(this);
        instructionItem = new ItemState();
        instructionItem.setMode(10);
        instructionItem.setTitle(getString(R.string.unit_type));
        instructionItem.setChoices(unitTypeOptions);
        // The unit type is an index into unitTypeOptions. Click logging treats 0 as metric.
        instructionItem.setSelectedIndex(unitType);
        instructionItem.setGravity(ItemType.UNIT_TYPE.ordinal());
        instructionItem.setProgress(itemBackgroundColor);
        items.add(instructionItem);

        instructionItem = new ItemState();
        instructionItem.setMode(6);
        instructionItem.setTitle(getString(R.string.first_day_of_week));
        instructionItem.setGravity(ItemType.WEEK_FIRST_DAY.ordinal());
        int day = SettingsHelper.getFirstDayOfWeek(this);
        // The stored first day is used as an index into weekNamesFull, so it must fall within that
        // array.
        instructionItem.setSubtitle(weekNamesFull[day]);
        instructionItem.setProgress(itemBackgroundColor);
        items.add(instructionItem);
    }

    /**
     * isProfile must already be set, because the title depends on it. The divider drawable follows
     * night mode and uses a 16dp inset.
     */
    private void setupToolbarAndList() {
        setSupportActionBar(toolbar);
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(
                    SettingsHelper.applyFont(getString(isProfile ? R.string.profile_information : R.string.pedometer_preferences).toUpperCase(), getString(R.string.roboto_regular))
            );
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(getHomeIndicator());
        }
        adapter = new PreferenceAdapter(this, settingItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (ThemeUtils.Companion.isDarkMode(this)) {
            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_list_divider_dark), DimenUtil.dpToPx(this, 16.0F)));
        } else {
            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_list_divider), DimenUtil.dpToPx(this, 16.0F)));
        }
    }

    /**
     * Only ACTION_SHOW_NOTIFICATION schedules a highlight. Any other action leaves
     * pendingHighlight unchanged.
     */
    private void handleIntentAction(ItemType scheduledHighlight, String action) {
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            pendingHighlight = scheduledHighlight;
            scheduleScrollToHighlight();
        }
    }

    public static void start(Context context, boolean isProfile) {
        Intent intent = new Intent(context, SettingListActivity.class);
        intent.putExtra("key_is_profile", isProfile);
        SettingsHelper.openActivity(context, intent);
    }

    @Override
    public String getPageName() {
        return isProfile ? "详细个人设置页" : "详细计步设置页";
    }

    /**
     * Posting defers the scroll until the list has been attached and laid out.
     */
    void scheduleScrollToHighlight() {
        if (scrollPending || recyclerView == null) return;
        scrollPending = true;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToHighlight();
                scrollPending = false;
            }
        });
    }

    /**
     * Returns -1 when the list is null or no row has that id.
     */
    int findItemPosition(int itemId) {
        if (settingItems == null) return -1;
        for (int i = 0; i < settingItems.size(); i++) {
            if (settingItems.get(i).getGravity() == itemId) return i;
        }
        return -1;
    }

    void scrollToHighlight() {
        scrollPending = false;
        // Only types strictly between DEFAULT and MAX are highlighted. MAX is the "nothing
        // pending" value.
        if (pendingHighlight.ordinal() <= ItemType.DEFAULT.ordinal() || pendingHighlight.ordinal() >= ItemType.MAX.ordinal())
            return;
        if (recyclerView == null) return;
        // This is -1 when the current list has no row with this id.
        int position = findItemPosition(pendingHighlight.ordinal());

        // scroll the item into view
        recyclerView.scrollToPosition(position);

        // the view holder is only available after the next layout pass
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                flashItemAt(position);
            }
        });

        // reset pendingHighlight
        pendingHighlight = ItemType.MAX;
    }

    /**
     * The flash only happens when a view holder is bound at that position.
     */
    void flashItemAt(int position) {
        if (recyclerView == null) return;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            RippleView.flash(holder.itemView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isProfile must be read before initData and setupToolbarAndList, since both branch on it.
        Intent intent = getIntent();
        if (intent != null) {
            isProfile = intent.getBooleanExtra("key_is_profile", false);
        }
        setContentView(R.layout.activity_setting_list);
        bindViews();
        initData();
        setupToolbarAndList();

        if (intent != null) {
            handleIntentAction(ItemType.NOTIFICATION, intent.getAction());
        }


        // The receiver listens for two local actions. It is unregistered in onDestroy.
        settingsReceiver = new SettingsChangeReceiver();
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Only the weight picker is kept in a field, so it is the only dialog cancelled here.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        super.onDestroy();
        if (settingsReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
            settingsReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The profile extra is not re-read here, so the list keeps the mode it was created with.
        handleIntentAction(ItemType.NOTIFICATION, intent.getAction());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemAction(final PreferenceAdapter adapter, final int position, final Object view) {
        // A negative position, such as a click on a row no longer bound, is ignored.
        if (position < 0) return;
        MaterialDialog dialog;
        final SettingListActivity self = this;
        final ItemState item = settingItems.get(position);
        ItemType type = ItemType.fromId(item.getGravity());
        // Clicks on VERSION are not logged.
        if (type != ItemType.VERSION)
            EventLogger.logEventWithDetails(self, "点击", "设置列表", type.name(), null);
        // Option-list cases show their own popup and return. Picker cases assign dialog and break
        // so it is shown at the end.
        switch (type) {
            case GOAL: {
                DialogHelper.showDropDown(self, (View) view, item.getChoices(), item.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // Picking the current option does nothing. Nothing is saved or logged.
                        if (which != item.getSelectedIndex()) {
                            // For example, which 9 saves a goal of 10000.
                            int goal = (which + 1) * 1000;
                            SettingsHelper.setStepGoal(self, goal);
                            EventLogger.logEventWithDetails(self, "用户统计", "设置目标", String.valueOf(goal), null);
                            item.setSelectedIndex(which);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
            return;
            case SENSITIVITY: {
                MaterialDialog.Builder builder = DialogHelper.createBaseDialog(this).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel);
                builder.title(R.string.sensitivity).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // This cast relies on the callback's dialog being the
                        // SensitivityPickerDialog created from this builder.
                        SensitivityPickerDialog dlg = (SensitivityPickerDialog) dialog;
                        int level = dlg.getLevel();
                        String levelName = dlg.getLabel();
                        SettingsHelper.setSensitivity(self, level);
                        EventLogger.logEventWithDetails(self, "用户统计", "设置敏感度", String.valueOf(level), null);
                        item.setSubtitle(levelName);
                        adapter.notifyItemChanged(position);
                    }
                });
                SensitivityPickerDialog sensitivityDialog = SensitivityPickerDialog.create(builder);
                dialog = sensitivityDialog;
                sensitivityDialog.setTitle(getString(R.string.sensitivity));
                // These are the boundaries between low, medium and high, matching the thresholds
                // used when the rows are built.
                int values[] = {2, 4};
                String labels[] = {getString(R.string.low), getString(R.string.medium), getString(R.string.high)};
                sensitivityDialog.setChoices(labels, values, SettingsHelper.getSensitivity(this), 5, 1);
            }
            break;
            case GENDER: {
                DialogHelper.showDropDown(self, (View) view, item.getChoices(), item.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which != item.getSelectedIndex()) {
                            SettingsHelper.setGender(self, which, true);
                            EventLogger.logEventWithDetails(self, "用户统计", "设置性别", which == 0 ? "男" : "女", null);
                            item.setSelectedIndex(which);
                            adapter.notifyItemChanged(position);
                            // A gender change also asks the plan list to update.
                            LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                        }
                    }
                });
            }
            return;
            case SPEED: {
                DialogHelper.showDropDown(self, (View) view, item.getChoices(), item.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which != item.getSelectedIndex()) {
                            SettingsHelper.setSpeed(self, which);
                            item.setSelectedIndex(which);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
            }
            return;
            case STEP_LENGTH:
                Intent tmp = new Intent(this, StepLengthActivity.class);
                SettingsHelper.openActivity(this, tmp);
                return;
            case WEIGHT: {
                MaterialDialog.Builder builder = DialogHelper.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        HeightPickerDialog dlg = (HeightPickerDialog) dialog;
                        float weight = dlg.computeValue();
                        int unit = dlg.getUnit();
                        // When the unit is non-zero the weight is converted to metric first. This
                        // value is only used for logging; setWeight receives the raw weight and
                        // unit.
                        float normalizedWeight = SpeedCalculator.roundToOneDecimal(unit != 0 ? SpeedCalculator.poundsToKg(weight) : weight);
                        SettingsHelper.setWeight(self, weight, unit, true);
                        EventLogger.logEventWithDetails(self, "用户统计", "设置体重", String.valueOf(normalizedWeight), null);
                        item.setSubtitle(SettingsHelper.getWeightText(self));
                        adapter.notifyItemChanged(position);
                    }
                });
                HeightPickerDialog weightDialog = new HeightPickerDialog(this, builder, true);
                dialog = weightDialog;
                // The field keeps the dialog so onDestroy can cancel it.
                this.dialog = weightDialog;
            }
            break;
            case UNIT_TYPE:
                DialogHelper.showDropDown(self, (View) view, item.getChoices(), item.getSelectedIndex(), new DialogHelper.SelectionListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which != item.getSelectedIndex()) {
                            SettingsHelper.setUnitType(self, which, true);
                            EventLogger.logEventWithDetails(self, "用户统计", "设置单位", which == 0 ? "公制" : "英制", null);
                            // All profile rows are rebuilt, because their texts depend on the
                            // unit. The unit type is saved before this, so the rebuild reads the
                            // new value.
                            buildProfileSettings(settingItems);
                            item.setSelectedIndex(which);
                            // A full refresh is needed because every row may have changed.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            case WEEK_FIRST_DAY: {
                MaterialDialog.Builder builder = DialogHelper.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.first_day_of_week).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        NumberPickerDialog dlg = (NumberPickerDialog) dialog;
                        int day = dlg.getSelectedValue();
                        SettingsHelper.setFirstDayOfWeek(self, day);
                        // After the first day changes, the week cache is reset and the change
                        // flagged. Then data is requested by a broadcast limited by setPackage to
                        // this app's package, and the local lists are told to refresh.
                        SettingsHelper.resetWeekCache(self);
                        SettingsHelper.weekChanged = true;
                        self.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_DATA").setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
                        LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_REFRESH_LIST"));
                        LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                        EventLogger.logEventWithDetails(self, "用户统计", "设置周第一天", String.valueOf(day), null);
                        item.setSubtitle(weekNamesFull[day]);
                        adapter.notifyItemChanged(position);
                    }
                });
                dialog = new NumberPickerDialog(this, weekNamesFull, builder);
            }
            break;
            case NOTIFICATION: {
                // For the switch row, the third argument is a Boolean. The inverse of that value
                // is saved and shown.
                if (view instanceof Boolean) {
                    boolean switchOn = (Boolean) view;
                    SettingsHelper.setNotificationEnabled(this, !switchOn);
                    item.setLocked(!switchOn);
                    EventLogger.logEventWithDetails(this, "用户统计", "设置通知栏", !switchOn ? "开" : "关", null);
                    adapter.notifyItemChanged(position);
                }
            }
            return;
            default:
                return;
        }
        // This is reached only from SENSITIVITY, WEIGHT and WEEK_FIRST_DAY, and each of them
        // assigns dialog.
        dialog.show();
    }

    /**
     * Rebuilds the rows for the current mode when settings or the unit type change elsewhere.
     */
    class SettingsChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action) || "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)) {
                // The check skips broadcasts that arrive before the list and adapter exist.
                if (settingItems != null && adapter != null) {
                    if (isProfile) {
                        buildProfileSettings(settingItems);
                    } else {
                        buildDeviceSettings(settingItems);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

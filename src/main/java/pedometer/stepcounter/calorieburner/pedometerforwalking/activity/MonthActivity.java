/*
 * Shows step history one calendar month per page. buildMonths groups the cached DailySteps
 * records, newest first, into ChartData pages. A reversed horizontal RecyclerView with a
 * PagerSnapHelper pages through them, and showMonth fills the summary views with the month totals
 * or, when a day is picked, that day's figures. updateSummary converts distance units, rounds the
 * values and animates the step count from the previous figure with a CountUpTimer. Broadcasts
 * about step edits, status changes and record loading set flags and post delayed handler messages
 * 100 and 101, and handleMessage rebuilds through refreshMonths only when the data changed.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import app.util.StepUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.workout2.FeatureChecks;
import app.workout2.ThemeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.steps2.DailySteps;

import app.util.FileLogger;
import utils.CountUpTimer;
import utils.DeviceUtils;
import app.util.EventLogger;
import app.util.LocaleUtils;
import nh.SettingsHelper;
import app.util.SpeedCalculator;

import adapter.MonthAdapter;

import app.drawable.CalendarDayView;

import app.font.FontProvider;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import randomness.ChartData;

import listener.NoDoubleClickListener;

import flags.FeatureFlags;
import app.featureflag.DateUtils;
import app.featureflag.StepRepository;

import dialog.EditStepsDialog;

import app.handler.WeakHandler;
import app.handler.ReceiverHolder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Implements the adapter's day callback and the ReceiverHolder and WeakHandler callbacks, so day
 * taps, broadcasts and delayed messages all come back to this instance.
 */
public class MonthActivity extends BaseActivity implements View.OnClickListener
        , MonthAdapter.MonthSelectListener, ReceiverHolder.ReceiverCallback, WeakHandler.HandlerCallback {

    private Toolbar toolbar = null;
    private ActionBar actionBar = null;
    private ImageView editIcon = null;

    RecyclerView monthList = null;
    PagerSnapHelper snapHelper = null;
    RecyclerView.OnScrollListener scrollListener = null;
    MonthAdapter monthAdapter = null;
    List<ChartData> months = null;
    /**
     * Page that refreshMonths scrolls to: the month containing requestedTime, else the month
     * containing now, else -1 when there are no records.
     */
    int focusIndex = -1;
    /**
     * Page whose figures the summary shows, set by showMonth. It stays -1 until the first page is
     * shown, which lets refreshMonths jump to focusIndex that first time.
     */
    int selectedIndex = -1;

    private ReceiverHolder<MonthActivity> dataReceiver;

    TextView stepUnitView = null;
    TextView stepCountView = null;
    TextView distanceView = null;
    TextView calorieView = null;
    TextView walkingTimeView = null;
    TextView pausedView = null;
    TextView monthTitleView = null;
    ImageView prevButton = null;
    ImageView nextButton = null;

    ActionReceiver statusReceiver = null;

    /**
     * Page and day-of-month of the last day whose record was found. showMonth uses them to restore
     * that day's summary when the page comes back into view; both are -1 when no day is
     * remembered.
     */
    int selectedMonth = -1;
    int selectedDay = -1;

    /**
     * TIME extra from start or startWithAds; only values above zero pick the initial page.
     */
    long requestedTime = -1;

    private TextView distanceLabel = null;

    private WeakHandler<MonthActivity> messageHandler;
    /**
     * Set by step-edit or STEP_MODIFIED broadcasts and cleared by message 100, so a status
     * broadcast triggers a rebuild only after a change.
     */
    private boolean stepsChanged = false;

    View adLine = null;

    private CountUpTimer countUpTask;

    /**
     * Record count at the last build; message 101 skips the rebuild unless the cache now holds
     * more records than this.
     */
    private int dayCount = 0;
    /**
     * Value the next count-up animation starts from, so the number rolls on from what is already
     * on screen.
     */
    private int lastSteps = 0;

    @Override
    public String getPageName() {
        return "月视图";
    }

    /**
     * Removes pending runs from stepUnitView, the view every run is posted on, and drops the task
     * so a new one can start.
     */
    private void stopCountUp() {
        if (countUpTask != null) {
            if (stepUnitView != null) {
                stepUnitView.removeCallbacks(countUpTask);
            }
            countUpTask = null;
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        monthList = findViewById(R.id.rv_month);
        prevButton = findViewById(R.id.iv_prev);
        nextButton = findViewById(R.id.iv_next);
        monthTitleView = findViewById(R.id.tv_month);
        stepCountView = findViewById(R.id.tv_step_counter);
        distanceView = findViewById(R.id.data_distance);
        calorieView = findViewById(R.id.data_calorie);
        walkingTimeView = findViewById(R.id.data_walking_time);
        stepUnitView = findViewById(R.id.tv_step_unit);
        pausedView = findViewById(R.id.tv_paused);
        distanceLabel = findViewById(R.id.tv_label_distance);

        // Divider line shown only while ads are not removed.
        adLine = findViewById(R.id.v_ad_line);
        if (adLine != null) {
            adLine.setVisibility(SettingsHelper.isAdRemoved(this) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Picks the day the edit dialog opens on: the day selected in the calendar, or now when
     * nothing is selected. A selected day later than now is ignored and now is used instead.
     */
    private long getDefaultTime() {
        long time = System.currentTimeMillis();
        // selected day is encoded as yyyyMMdd
        long date = CalendarDayView.getSelectedDay(monthList);
        if (date != 0) {
            Calendar calendar = Calendar.getInstance();
            // Splits yyyyMMdd. value / 10000 is the year and value % 100 the day. (value % 10000)
            // / 100 is the month, minus 1 because Calendar months start at 0.
            calendar.set((int) (date / 10000), (int) ((date % 10000) / 100) - 1, (int) (date % 100));
            if (calendar.getTimeInMillis() <= time) {
                time = calendar.getTimeInMillis();
            }
        }
        return time;
    }

    private void registerReceivers() {
        // The handler and receiver holder are created before any registration, because broadcast
        // callbacks post to messageHandler.
        dataReceiver = new ReceiverHolder<>(this);
        messageHandler = new WeakHandler<>(MonthActivity.this);

        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_DATA")
                .setPackage(getPackageName());
        // Sends the REQ_DATA action limited to this app's package, before this screen's receivers
        // are registered.
        sendBroadcast(intent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        // dataReceiver is registered both locally and with the system as not exported, so
        // SET_STEPS and UPDATE_STATUS reach it either way; onDestroy unregisters both.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, filter);
        StepUtils.registerNotExportedReceiver(this, dataReceiver, filter);

        // statusReceiver listens only locally, for list updates and for the end of step loading.
        statusReceiver = new ActionReceiver();
        filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_LIST");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(SettingsHelper.withTypeface(getString(R.string.month).toUpperCase(),
                    FontProvider.getInstance().getTypeface(MonthActivity.this)));

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }

        stepCountView.setTextSize(50);
        pausedView.setVisibility(View.GONE);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // With reverseLayout true, page 0 (the newest month) sits at the end edge, and older
        // months lie in the direction the prev button scrolls.
        monthList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only once the list has come to rest after a snap; the first visible page
                // then becomes the shown month.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && newState == recyclerView.getScrollState()) {
                    int position = DeviceUtils.getFirstVisiblePosition(recyclerView);
                    if (position >= 0) {
                        showMonth(position);
                    }
                }
            }

        };
        monthList.addOnScrollListener(scrollListener);

        monthAdapter = new MonthAdapter(this, new ArrayList<>());
        monthList.setAdapter(monthAdapter);

        // Shows today's totals first; a distance of 0 makes updateSummary derive it from steps.
        // refreshMonths then replaces these with the focused month.
        updateSummary(StepUtils.sTodaySteps, 0f, StepUtils.sTodayCalorie,
                StepUtils.sTodaySeconds, 0);

        refreshMonths();

        // Makes each fling stop on exactly one month page.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(monthList);
    }

    /**
     * A negative position changes nothing. On the page holding the remembered day, while the
     * calendar still has a selection, it shows that day. Otherwise it sums steps, distance,
     * calories and seconds over every day entry of the month. It then sets the title and dims prev
     * at the oldest page and next at the newest.
     */
    private void showMonth(int position) {
        if (position < 0)
            return;

        ChartData month = months.get(position);
        if (position == selectedMonth && CalendarDayView.getSelectedDay(monthList) != 0) {
            onDaySelected(selectedMonth, month.getStartMillis(), selectedDay);
        } else {
            int steps = 0;
            float distance = 0;
            float calories = 0;
            float seconds = 0;

            for (Map.Entry<Integer, HashMap<String, Object>> set : month.getEntries().entrySet()) {
                // Every day entry is expected to hold a DailySteps under "info".
                DailySteps info = (DailySteps) set.getValue().get("info");
                steps += info.getTotalSteps();
                distance += info.getTotalDistance();
                calories += info.getTotalCalories();
                seconds += info.getTotalSeconds();
            }
            // A month distance of 0 lets updateSummary derive distance from steps. The month
            // argument 0 leaves the title to the code below.
            updateSummary(steps, distance, calories, seconds, 0);
        }

        selectedIndex = position;

        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(month.getStartMillis());
        // Months in another year use the short format; months of this year use the locale format.
        if (cal.get(Calendar.YEAR) != thisYear) {
            monthTitleView.setText(DateUtils.getShortDateFormat(this).format(cal.getTime()));
        } else {
            monthTitleView.setText(DateUtils.getLocaleDateFormat(this).format(cal.getTime()));
        }

        // A higher index is an older month. Prev stays fully opaque while an older page exists,
        // and next while a newer one exists.
        if (selectedIndex + 1 < months.size()) {
            prevButton.setAlpha(1.0f);
        } else {
            prevButton.setAlpha(0.5f);
        }
        if (selectedIndex - 1 >= 0) {
            nextButton.setAlpha(1.0f);
        } else {
            nextButton.setAlpha(0.5f);
        }
    }

    public static void start(Context context, long time) {
        Intent intent = new Intent(context, MonthActivity.class);
        intent.putExtra("TIME", time);
        SettingsHelper.startActivitySafely(context, intent);
    }

    public static void startWithAds(Context context, long time, boolean adShowing) {
        Intent intent = new Intent(context, MonthActivity.class);
        intent.putExtra("TIME", time);
        intent.putExtra("key_show_ads", adShowing);
        SettingsHelper.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setupViews, whose first build uses it; -1 when the extra is absent.
        requestedTime = getIntent().getLongExtra("TIME", -1);

        setContentView(R.layout.activity_month);
        initViews();
        registerReceivers();
        setupViews();
    }

    /**
     * Records must be ordered newest first. The loop walks from the month of the first record back
     * to the month of the last, producing one ChartData per month, newest at index 0.
     */
    private void buildMonths(ArrayList<DailySteps> days) {
        ArrayList<ChartData> months = new ArrayList<>();

        int size = days.size();
        dayCount = size;
        int requestedIndex = -1;
        // With no records the page list is empty and focusIndex is -1, so refreshMonths calls
        // showMonth(-1), which returns at once.
        if (size == 0) {
            this.months = months;
            focusIndex = -1;
            return;
        }

        long startTime = days.get(0).dayStart;
        long endTime = days.get(size - 1).dayStart;
        Calendar endCal = DateUtils.parseDate(endTime);
        // The first day of the oldest month is the lower bound: the loop stops once its cursor
        // falls before it.
        endCal.set(Calendar.DAY_OF_MONTH, 1);
        long minTime = endCal.getTimeInMillis();

        Calendar startCal = DateUtils.parseDate(startTime);
        // days1 and aDays start as the month length and day-of-month of the newest record's day.
        int days1 = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int aDays = startCal.get(Calendar.DAY_OF_MONTH);
        long month = startCal.getTimeInMillis();
        long now = System.currentTimeMillis();
        int currentIndex = -1;
        // walk back one month per pass, newest month first
        while (month >= minTime) {
            // The offset days1 - aDays + 1 moves from day aDays to day days1 + 1, the first of the
            // following month, and 1 ms is taken off. For example, day 10 of a 31-day month moves
            // 22 days to day 32, the 1st of the next month.
            long nextMonth = DateUtils.addDays(startCal, days1 - aDays + 1) - 1;
            // Passes run from newest to oldest, so the last assignment is the oldest month ending
            // after now, which is the month that contains now. requestedIndex below works the same
            // way.
            if (now < nextMonth) {
                currentIndex = months.size();
            }

            if (requestedTime > 0 && requestedTime < nextMonth) {
                requestedIndex = months.size();
            }

            // Every page is given the whole record list and a time inside its own month.
            ChartData monthData = new ChartData
                    (this, days, true, month, 2, 0);
            months.add(monthData);

            // Stepping back aDays days lands on the last day of the previous month, e.g. from day
            // 10 back 10 days to day 31. There aDays and days1 both equal that month's length, so
            // later passes use an offset of 1 day and their page times are month-end days.
            startCal.add(Calendar.DAY_OF_MONTH, -aDays);
            month = startCal.getTimeInMillis();
            aDays = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            days1 = aDays;
        }
        this.months = months;
        // A requested month within the records takes precedence over the current month.
        if (requestedIndex >= 0) {
            focusIndex = requestedIndex;
        } else {
            focusIndex = currentIndex;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit item appears only when this check passes; onOptionsItemSelected repeats the
        // check.
        if (FeatureFlags.isAlwaysEnabledM(this)) {
            getMenuInflater().inflate(R.menu.menu_month, menu);

            MenuItem editItem = menu.findItem(R.id.item_edit);
            if (editItem != null) {
                View view = editItem.getActionView();
                if (view != null) {
                    editIcon = view.findViewById(R.id.iv_report_edit);
                    updateEditIcon(editIcon, false);
                    // A custom action view takes its own taps, so the click is routed to
                    // onOptionsItemSelected by hand.
                    editItem.getActionView().setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            onOptionsItemSelected(editItem);
                        }
                    });
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
        // Removes the system registration made in registerReceivers, alongside the local one
        // above.
        unregisterReceiver(dataReceiver);

        // Drops queued 100 and 101 messages so no rebuild runs after the screen is gone.
        messageHandler.removeCallbacksAndMessages(null);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        statusReceiver = null;

        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }

        if (monthList != null) {
            // The adapter, layout manager and scroll listener are detached before the list
            // reference is dropped.
            monthList.setAdapter(null);
            monthAdapter = null;
            monthList.setLayoutManager(null);
            if (scrollListener != null) {
                monthList.removeOnScrollListener(scrollListener);
                scrollListener = null;
            }
            monthList = null;
        }

        // Cancels any count-up run still posted on stepUnitView.
        stopCountUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.item_edit:
                // If this check fails, the case falls through to default and super handles the
                // item.
                if (FeatureFlags.isAlwaysEnabledM(this)) {
                    EventLogger.logEvent(this, "click_step_edit");

                    // Records the edit click, which hides the dot from then on.
                    updateEditIcon(editIcon, true);

                    Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_DATA")
                            .setPackage(getPackageName());
                    // Sends the same package-limited REQ_DATA broadcast as at startup, before the
                    // dialog opens.
                    sendBroadcast(intent);

                    EditStepsDialog.Companion.newInstance(getDefaultTime())
                            .showDialog(getSupportFragmentManager());

                    EventLogger.logEventWithValues
                            (this, "编辑步数", "Report 点击数", "");
                    return true;
                }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dot shows only when the preference is still 0, this call is not a click, and isFlag38Off
     * is true. A click stores 1, so the dot stays hidden afterwards. Dark mode picks the dark
     * drawable of whichever variant applies.
     */
    private void updateEditIcon(ImageView icon, boolean click) {
        boolean clicked = SettingsHelper.intPreference(this, "key_edit_step_clicked", null, 0) != 0;
        boolean hideDot = true;
        if (!clicked) {
            if (click) {
                SettingsHelper.intPreference(this, "key_edit_step_clicked", 1, 0);
            } else if (FeatureChecks.isFlag38Off(this)) {
                hideDot = false;
            }
        }

        if (icon != null) {
            boolean darkMode = ThemeUtils.Companion.isDarkMode(icon.getContext());
            icon.setImageResource(hideDot ?
                    (darkMode ? R.drawable.ic_edit_steps_dark : R.drawable.ic_edit_steps) :
                    (darkMode ? R.drawable.ic_edit_steps_with_dot_dark : R.drawable.ic_edit_steps_with_dot)
            );
        }
    }

    /**
     * A distance of exactly 0 is derived from steps, then converted to miles when the unit setting
     * is not 0. Distance and calories round half up to whole numbers, e.g. 2.5 shows 3 and 2.49
     * shows 2. Seconds reach formatDuration as minutes, and a month above 0 also sets the title.
     */
    private void updateSummary(int steps, float distanceInKm, double calories, float seconds, long month) {
        float distance = distanceInKm;
        if (distance == 0)
            distance = SpeedCalculator.getInstance(this)
                    .ticksToDistance(steps);

        if (SettingsHelper.getDistanceUnit(this) != 0) {
            distance = SpeedCalculator.kilometersToMiles(distance);
            distanceLabel.setText(R.string.unit_miles);
        } else {
            distanceLabel.setText(R.string.unit_km);
        }
        distanceView.setText(String.valueOf(BigDecimal.valueOf(distance)
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

        calorieView.setText(String.valueOf(BigDecimal.valueOf(calories)
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

        String timeStr = DateUtils.formatDuration(this
                , seconds / 60, false);
        DeviceUtils.setText(walkingTimeView, timeStr);

        if (month > 0) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            Calendar time = DateUtils.parseDate(month);
            // Dates outside the current year use the long format; dates in the current year use
            // the plain date format.
            if (time.get(Calendar.YEAR) != currentYear) {
                monthTitleView.setText(DateUtils.getLongDateFormat(this).format(time.getTime()));
            } else {
                monthTitleView.setText(DateUtils.getDateFormat(this).format(time.getTime()));
            }
        }

        // An unfinished animation gets one more run. stopCountUp then cancels its pending posts,
        // and the new animation starts from lastSteps.
        if (countUpTask != null && !countUpTask.isFinished()) {
            countUpTask.run();
        }
        stopCountUp();

        countUpTask = new CountUpTimer(40, lastSteps, steps, 500, new CountUpTimer.Listener() {
            @Override
            public void onUpdate(int countUp) {
                // Posted runs can outlive the screen, so updates stop once it is finishing or
                // destroyed.
                if (isFinishing() || isDestroyed())
                    return;

                if (stepCountView != null && stepUnitView != null) {
                    stepCountView.setText(SettingsHelper.formatSteps(MonthActivity.this, countUp));
                    stepUnitView
                            .setText(LocaleUtils.getIntPluralString(MonthActivity.this, countUp));
                }
            }

            @Override
            public void onFinish() {
                stopCountUp();
            }

            @Override
            public void onScheduleNext(int countUpTime) {
                if (stepUnitView != null) {
                    // Each step reposts the current task on stepUnitView, the same view
                    // stopCountUp removes it from.
                    stepUnitView.postDelayed(countUpTask, countUpTime);
                }
            }
        });
        stepUnitView.postDelayed(countUpTask, countUpTask.getDelay());

        // The next animation starts from this value.
        lastSteps = steps;
    }

    /**
     * Local receiver for list updates and for the end of step loading.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"
                    .equals(action)) {
                // status updates are handled through dataReceiver
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_LIST"
                    .equals(action)) {
                // List updates rebuild the pages at once.
                refreshMonths();
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE"
                    .equals(action)) {
                // Removing any queued 101 first restarts the 300 ms wait. A burst of these
                // broadcasts therefore yields one check, 300 ms after the last one.
                if (messageHandler.hasMessages(101)) {
                    messageHandler.removeMessages(101);
                }
                messageHandler.sendEmptyMessageDelayed(101, 300);
            }
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS".equals(action)) {
            stepsChanged = true;
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS"
                .equals(action)) {
            // Only ever raises the flag: a later status without STEP_MODIFIED does not clear a
            // pending change.
            if (!stepsChanged) {
                stepsChanged = intent.getBooleanExtra("STEP_MODIFIED", false);
            }

            // Unlike 101, an already queued 100 is kept. Status bursts collapse into one check 500
            // ms after the first broadcast.
            if (!messageHandler.hasMessages(100)) {
                messageHandler.sendEmptyMessageDelayed(100, 500);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        boolean refresh = false;

        switch (msg.what) {
            case 100:
                if (!stepsChanged)
                    break;

                stepsChanged = false;
                refresh = true;
                break;

            case 101:
                if (dayCount != 0 && dayCount >= StepRepository.getCachedRecords().size()) {
                    break;
                }

                // Set here and again by buildMonths during the rebuild.
                dayCount = StepRepository.getCachedRecords().size();
                refresh = true;
                break;

            default:
                break;
        }

        if (refresh) {
            refreshMonths();
        }
    }

    /**
     * Rebuilds the pages from cached records. It shows and scrolls to focusIndex only when no page
     * was shown yet or the shown page is that one, so a user on another page stays where they are.
     * The adapter then gets the new list with this activity as its listener.
     */
    public void refreshMonths() {
        ArrayList<DailySteps> days = StepRepository.getCachedRecords();
        buildMonths(days);

        if (months.size() > focusIndex && focusIndex >= 0) {
            if (selectedIndex < 0 || selectedIndex == focusIndex) {
                showMonth(focusIndex);

                RecyclerView.LayoutManager lm = monthList.getLayoutManager();
                if (lm != null) {
                    lm.scrollToPosition(focusIndex);
                }
            }
        } else {
            showMonth(-1);
        }

        monthAdapter.setMonths(months);
        monthAdapter.setListener(this);
        monthAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDaySelected(int monthIndex, long month, int day) {
        if (monthIndex < 0 || day < 1 || CalendarDayView.getSelectedDay(monthList) == 0) {
            selectedMonth = -1;
            selectedDay = -1;
            showMonth(monthIndex);
        } else {
            boolean matchFound = false;

            ChartData monthData = months.get(monthIndex);
            // Day entries are keyed by day of month.
            HashMap<String, Object> dayData = monthData.getEntries().get(day);
            if (dayData != null) {
                DailySteps info = (DailySteps) dayData.get("info");
                if (info != null) {
                    updateSummary(info.getTotalSteps()
                            , (float) info.getTotalDistance(), info.getTotalCalories(), info.getTotalSeconds(), info.dayStart);
                    matchFound = true;
                    selectedMonth = monthIndex;
                    selectedDay = day;
                }
            }

            // With no record for that day, the summary shows zeros and a date number built from
            // the month and day for the title. selectedMonth and selectedDay keep their previous
            // values.
            if (!matchFound) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                long time = DateUtils.toDateNumber(calendar);
                updateSummary(0, 0, 0, 0, time);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_prev: {
                int index = selectedIndex + 1;
                if (index < monthAdapter.getItemCount()) {
                    monthList.smoothScrollToPosition(index);
                    prevButton.setAlpha(1.0f);
                } else {
                    prevButton.setAlpha(0.5f);
                }
                break;
            }

            case R.id.iv_next: {
                int index = selectedIndex - 1;
                if (index >= 0) {
                    monthList.smoothScrollToPosition(index);
                    nextButton.setAlpha(1.0f);
                } else {
                    nextButton.setAlpha(0.5f);
                }
                break;
            }

            default:
                break;
        }
    }
}

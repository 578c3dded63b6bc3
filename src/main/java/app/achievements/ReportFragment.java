/*
 * Shows a monthly step report tab: it inflates the layout, binds the views, sets up a
 * CalendarMonth, and fills a summary panel with totals built from the cached daily records. It
 * also adds a red dot to the achievements and insight titles. setupViews calls refreshData, which
 * builds a ChartData from StepRepository's cached list, gives it to the calendar, sums each day's
 * steps, calories, distance and seconds, and then updates the achievement dot. onCreateView
 * registers a LocalBroadcastManager receiver for four actions. onReceive then either reloads the
 * data, runs UnlockTrack and reloads, or only refreshes the achievement title. onDestroyView
 * removes the calendar listeners and unregisters the receiver.
 */
package app.achievements;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.badge.BadgeText;
import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.featureflag.StepRepository;
import app.lifecycle.TextDecoder;
import app.steps2.DailySteps;
import app.steps2.ReportType;
import app.strings.DebouncedClickHandler;
import app.unlock.UnlockTrack;
import app.util.EventLogger;
import app.util.SpanText;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.util.AnalyticsLogger;
import app.util.ViewUtils;
import app.workout2.FeatureChecks;

import annualreport.BasePositionFragment;

import app.handler.ReceiverHolder;

import insight.settings.InsightPrefs;

import randomness.ChartData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ContainerActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MonthActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity.AchievementListActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.CalendarMonth;

public class ReportFragment extends BasePositionFragment implements CalendarMonth.UpdateListener, ReceiverHolder.ReceiverCallback2 {

    /**
     * Keys for the two optional string arguments that onCreate reads. They are decoded once, when
     * the class loads.
     */
    private static final String extraKeyFirst = TextDecoder.decode("A2EGYR8x", "testflag");
    private static final String extraKeySecond = TextDecoder.decode("A2EGYR8y", "testflag");

    TextView stepCountView = null;
    TextView distanceView = null;
    TextView calorieView = null;
    TextView walkingTimeView = null;
    TextView totalTitleView = null;
    TextView titleLabelView = null;
    TextView stepUnitView = null;
    TextView moreView = null;
    ViewGroup commonInfoLayout = null;
    ViewGroup achievementLayout = null;
    ViewGroup insightLayout = null;
    CalendarMonth calendarMonth = null;
    /**
     * Set from FeatureFlags.isAlwaysOn when the view is created. When it is false,
     * refreshAchievementTip never asks BadgeText and always shows the plain title.
     */
    boolean showNewDot;

    /**
     * Created in onCreateView and set back to null in onDestroyView after it is unregistered, so a
     * second destroy does not unregister it again.
     */
    ReceiverHolder<ReportFragment> receiver = null;
    private ChartData monthData = null;
    private String extraFirst;
    private String extraSecond;

    private TextView distanceLabelView = null;
    TextView achievementTitleView = null;
    TextView insightTitleView = null;

    /**
     * Stays null until the first onHiddenChanged call, so that first call only records the value
     * and never refreshes.
     */
    private Boolean lastVisible = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was created without a bundle, both extras stay null.
        if (getArguments() != null) {
            extraFirst = getArguments().getString(extraKeyFirst);
            extraSecond = getArguments().getString(extraKeySecond);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context mContext = inflater.getContext();

        final View items = inflater.inflate(R.layout.fragment_report, container, false);
        // Must be read before setupViews, because setupViews calls refreshData, which calls
        // refreshAchievementTip, which reads this field.
        showNewDot = FeatureFlags.isAlwaysOn(mContext);
        // bindViews has to run before setupViews, because setupViews dereferences every view field
        // that bindViews assigns.
        bindViews(items);
        setupViews(mContext);
        // The options menu is offered only while ads have not been removed.
        if (StepUtils.isAdsRemoved(mContext)) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
        receiver = new ReceiverHolder<>(this);
        // The action passed to this constructor and the three added below are the same strings
        // that onReceive compares against the priority argument.
        IntentFilter itf = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
        itf.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18TSSdU", "testflag"));
        itf.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMoTndJdV8KTj1UOlQqUDFfMEg1TjVF", "testflag"));
        itf.addAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18NRSRPN1QsQTdIOkUiRT9FJ1RT", "testflag"));
        // Unregistered in onDestroyView.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, itf);
        return items;
    }

    /**
     * The achievement and insight titles are looked up inside their own containers, so those
     * containers must exist in fragment_report or the nested findViewById calls throw a
     * NullPointerException.
     */
    private void bindViews(View items) {
        commonInfoLayout = items.findViewById(R.id.cl_common_info);
        stepCountView = items.findViewById(R.id.tv_step_counter);
        distanceView = items.findViewById(R.id.data_distance);
        calorieView = items.findViewById(R.id.data_calorie);
        walkingTimeView = items.findViewById(R.id.data_walking_time);
        stepUnitView = items.findViewById(R.id.tv_step_unit);
        insightLayout = items.findViewById(R.id.cl_achievement_insight);
        achievementLayout = items.findViewById(R.id.ll_achi);
        achievementTitleView = achievementLayout.findViewById(R.id.tv_title);
        insightTitleView = insightLayout.findViewById(R.id.tv_insight_title);
        // A click clears the insight red dot at once by passing cancel=true, reports state 8 to
        // InsightPrefs, and increments an analytics counter.
        insightLayout.findViewById(R.id.ll_insight).setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                Context context = v.getContext();
                updateInsightTitle(context, true);
                InsightPrefs.companion.notifyForState(context, 8);
                AnalyticsLogger.instance.incrementCount(getContext(), TextDecoder.decode("B3IVYxlfAG4daQBodA==", "testflag"), TextDecoder.decode("AWUEbwB0NmkAcw5nDnQ=", "testflag"));
            }
        });
        calendarMonth = items.findViewById(R.id.cm_month);
        totalTitleView = items.findViewById(R.id.tv_title_total);
        titleLabelView = items.findViewById(R.id.tv_title_label);
        distanceLabelView = items.findViewById(R.id.tv_label_distance);
        moreView = items.findViewById(R.id.tv_more);
    }

    private void setupViews(Context mContext) {
        // The localized weekday names and the user's first day of the week make the calendar
        // header start on that day.
        final String[] weeks = mContext.getResources().getStringArray(R.array.steps_week);
        final int start = StepUtils.getFirstOfWeek(mContext);

        moreView.setVisibility(View.VISIBLE);
        totalTitleView.setVisibility(View.GONE);
        titleLabelView.setVisibility(View.VISIBLE);

        stepUnitView.setText(R.string.steps);

        calendarMonth.setHorizonPadding(12);
        // Day selection is off; a click anywhere on the calendar opens MonthActivity at the
        // current time instead.
        calendarMonth.setCanSelect(false);
        calendarMonth.setWeekNames(weeks, start);
        calendarMonth.setOnUpdateListener(this);
        calendarMonth.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                openMonth(System.currentTimeMillis());
            }
        });
        // Posting defers the measurement until after layout. Before layout both heights are 0 and
        // updateCalendarHeight would change nothing.
        commonInfoLayout.post(new Runnable() {
            @Override
            public void run() {
                updateCalendarHeight();
            }
        });
        commonInfoLayout.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                EventLogger.logEventWithTimestamp(v.getContext(), TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("IWUEbwB0jpXi6fqi", "testflag"), TextDecoder.decode("lZz85M2hj4Gv", "testflag"), null);
                ContainerActivity.start(v.getContext(), ReportType.COMMON_INFO.ordinal());
            }
        });
        // The summary stays hidden until bindMonthData receives a non-empty list. The refreshData
        // call just below can make it visible right away.
        commonInfoLayout.setVisibility(View.GONE);
        achievementLayout.setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View v) {
                Context context = v.getContext();
                EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("IWUEbwB0jpXi6fqi", "testflag"), TextDecoder.decode("lYjk5cKxjb_P5uav", "testflag"), null);
                // The click is logged every time, but the achievement list opens only when the
                // flag is on.
                if (FeatureFlags.isAlwaysOn(context)) AchievementListActivity.start(v.getContext(), 13);
            }
        });
        refreshData();
        refreshInsightTitle(mContext);
    }

    /**
     * Sets the calendar height to 22/13 of the summary panel's height, using integer math with the
     * multiplication first. For example, 260 px gives 260*22/13 = 440. Nothing changes while
     * either view still reports a height of 0.
     */
    private void updateCalendarHeight() {
        final int infoHeight = commonInfoLayout.getHeight();
        final int monthheight = calendarMonth.getHeight();

        if (infoHeight > 0 && monthheight > 0) {
            calendarMonth.setRequireHeight(infoHeight * 22 / 13);
        }
    }

    /**
     * Logs a report event and then opens MonthActivity at target. The calendar click passes the
     * current time; onUpdate passes the millis the calendar reports.
     */
    private void openMonth(long target) {
        Context context = getContext();
        EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("IWUEbwB0jpXi6fqi", "testflag"), TextDecoder.decode("lZz85uWljI6G", "testflag"), null);
        MonthActivity.start(context, target);
    }


    /**
     * Returns early when the fragment is detached (no context) or before bindViews has set the
     * title view.
     */
    private void refreshAchievementTip() {
        Context mContext = getContext();
        if (mContext == null || achievementTitleView == null) {
            return;
        }
        // Only a styled (non-plain) badge text shows the red dot
        CharSequence badgeText = this.showNewDot ? BadgeText.getBadgeText(mContext, false) : null;
        // This local shadows the showNewDot field. The field only decides whether BadgeText is
        // asked; this local decides whether the dot is drawn.
        boolean showNewDot = badgeText != null && !(badgeText instanceof String);
        if (showNewDot) {
            String newStr = mContext.getString(R.string.achievements);
            Spanned ss = SpanText.appendTrailingSpaceIcon(mContext, newStr, R.drawable.shape_red_dot_8dp);
            achievementTitleView.setText(ss);
        } else {
            achievementTitleView.setText(getResources().getString(R.string.achievements));
        }
    }


    /**
     * Builds a ChartData anchored at the current time from the given list and hands it to the
     * calendar, then totals the ChartData entries rather than the raw list.
     */
    private void bindMonthData(ArrayList<DailySteps> values) {
        long target = System.currentTimeMillis();
        monthData = new ChartData(getContext(), values, true, target, 2, 0);

        calendarMonth.setData(monthData);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monthData.getStartMillis());

        // Each total is summed over the entries. For example, two days of 3000 and 5000 steps give
        // totalSteps = 8000.
        float totalDistance = 0f;
        int totalSteps = 0;
        float totalCalories = 0f;
        float totalSeconds = 0f;
        for (Map.Entry<Integer, HashMap<String, Object>> entry : monthData.getEntries().entrySet()) {
            final DailySteps today = (DailySteps) (entry.getValue().get(TextDecoder.decode("Gm4Sbw==", "testflag")));
            // Entries whose map holds no DailySteps under the decoded key add nothing to the
            // totals.
            if (today == null) continue;
            totalSteps += today.getTotalSteps();
            totalCalories += today.getTotalCalories();
            totalDistance += today.getRoundedDistance();
            totalSeconds += today.getTotalSeconds();
        }

        // An empty list leaves the summary's previous values and visibility as they were; nothing
        // here hides the panel again.
        if (values.size() != 0) {
            commonInfoLayout.setVisibility(View.VISIBLE);
            updateSummary(totalSteps, totalDistance, totalCalories, totalSeconds);
        }

    }

    /**
     * Shows the plain title when InsightPrefs is flagged, when cancel is true, or when flag 73 is
     * on. Otherwise it appends an 8dp red dot. The null check covers calls made before bindViews.
     */
    private void updateInsightTitle(Context mContext, boolean cancel) {
        if (insightTitleView == null) {
            return;
        }
        boolean done = InsightPrefs.companion.isFlagged(mContext, null) || cancel || FeatureChecks.isFlag73On(mContext);
        String title = mContext.getString(R.string.insight);
        CharSequence ss = title;
        if (!done) {
            ss = SpanText.appendTrailingSpaceIcon(mContext, title, R.drawable.shape_red_dot_8dp);
        }
        insightTitleView.setText(ss);
    }

    public void refreshInsightTitle(Context mContext) {
        updateInsightTitle(mContext, false);
    }

    /**
     * Dispatches on the action string passed in as priority. The constructor action and the second
     * added action go straight to refreshData. The first added action runs
     * UnlockTrack.updateUnlocks (when the flag is on) and then refreshData. The third added action
     * only refreshes the achievement title. Any other string returns without doing anything.
     */
    @Override
    public void onReceive(Context mContext, String priority, Intent intent) {
        if (!TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEMoTndJdV8KTj1UOlQqUDFfMEg1TjVF", "testflag").equals(priority) && !TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(priority)) {
            if (!TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18TSSdU", "testflag").equals(priority)) {
                if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18NRSRPN1QsQTdIOkUiRT9FJ1RT", "testflag").equals(priority)) {
                    refreshAchievementTip();
                }
                return;
            }
            if (FeatureFlags.isAlwaysOn(mContext)) {
                UnlockTrack.updateUnlocks(mContext);
            }
        }
        refreshData();
    }

    /**
     * Rebinds the calendar and summary from StepRepository.getCachedRecords and then updates the
     * achievement dot. It is called from setupViews and from onReceive.
     */
    public void refreshData() {
        ArrayList<DailySteps> cachedMonthList = StepRepository.getCachedRecords();
        bindMonthData(cachedMonthList);
        refreshAchievementTip();
    }

    /**
     * Each value is formatted before being shown. Distance is rounded half-up to 2 decimals (3.456
     * becomes 3.46) and calories to 1 decimal (120.25 becomes 120.3). Steps are formatted by
     * StepUtils.
     */
    private void updateSummary(int currentSteps, float totalDistance, double totalCalories, float totalMins) {
        
        Context ctx = getContext();
        // A summed distance of exactly 0 is replaced by a distance estimated from the step count
        // by SpeedCalculator.
        if (totalDistance == 0) {
            totalDistance = SpeedCalculator.getInstance(ctx).ticksToDistance(currentSteps);
        }

        // Any unit type other than 0 converts the distance to miles and switches the label; 0
        // keeps kilometers.
        if (StepUtils.getUnitType(ctx) != 0) {
            totalDistance = SpeedCalculator.kilometersToMiles(totalDistance);
            distanceLabelView.setText(R.string.distance_mile);
        } else {
            distanceLabelView.setText(R.string.distance_kilometer);
        }

        distanceView.setText(String.valueOf(BigDecimal.valueOf(totalDistance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
        calorieView.setText(String.valueOf(BigDecimal.valueOf(totalCalories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));

        // The fourth argument is divided by 60 before formatting. For example, 5400 becomes 90.
        String time = DateUtils.formatDuration(ctx, totalMins / 60, false);
        ViewUtils.setTextWithAutoSize(walkingTimeView, time);

        stepCountView.setText(StepUtils.formatStepCount(ctx, currentSteps));

    }

    /**
     * Removes the calendar listeners so the old view no longer calls this fragment. The receiver
     * is unregistered only when a context is still available.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        calendarMonth.setOnClickListener(null);
        calendarMonth.setOnUpdateListener(null);
        if (receiver != null && getContext() != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the insight red dot from InsightPrefs each time the fragment resumes.
        refreshInsightTitle(getContext());
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (lastVisible != null && lastVisible != isVisibleToUser) {
            if (!isVisibleToUser) {
                refreshAchievementTip();
            }
        }
        lastVisible = isVisibleToUser;
    }

    /**
     * Tab title, icon, help text and subtitle that this fragment supplies to BasePositionFragment.
     */
    @Override
    public int getTitleResId() {
        return R.string.tab_report;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_report;
    }

    @Override
    public String getHelpText() {
        return TextDecoder.decode("AWUEbwB0NnMGb3c=", "testflag");
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("IWUEbwB0gKG1", "testflag");
    }

    /**
     * Calendar update callback: opens MonthActivity at the reported time. The mode argument is
     * ignored.
     */
    @Override
    public void onUpdate(long millis, int mode) {
        openMonth(millis);
    }
}

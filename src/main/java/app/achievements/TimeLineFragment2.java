/*
 * A fragment page that lists recorded step segments in seven-day sections under sticky headers,
 * above a header of summed totals. buildTimeLineItems walks the cached daily records and drops
 * every segment whose timestamp is in the given sorted id list, resetting it and queuing an async
 * update. It groups the remaining segments by the shifted start of their day and also fills the
 * summary views. reloadItems passes the sections to the adapter and switches the empty view and
 * options menu. The edit item toggles the adapter's selection mode, and confirming a selection
 * rebuilds the list without the chosen ids.
 */
package app.achievements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.featureflag.DateUtils;
import app.featureflag.StepRepository;
import app.fragment.PageFragment;
import app.lifecycle.TextDecoder;
import app.preferences.TrainingHistoryAdapter;
import app.steps2.DailySteps;
import app.steps2.TimedRecord;
import app.track.NamedList;
import app.track.TrackPoint;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.util.ViewUtils;
import app.workout2.ThemeUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderLayoutManager;

public class TimeLineFragment2 extends PageFragment {
    /**
     * Keys for the fragment arguments, decoded once when the class loads and read in onCreate.
     */
    private static final String ARG_FIRST_KEY = TextDecoder.decode("A2EGYR8x", "testflag");
    private static final String ARG_SECOND_KEY = TextDecoder.decode("A2EGYR8y", "testflag");

    /**
     * Set from the arguments in onCreate only when arguments exist; otherwise they stay null.
     */
    private String firstArg;
    private String secondArg;

    /**
     * All view fields stay null until bindViews runs from onCreateView.
     */
    RecyclerView recyclerView = null;
    TrainingHistoryAdapter adapter = null;
    TextView stepUnitText = null;
    TextView pausedText = null;
    TextView stepCountText = null;
    TextView distanceText = null;
    TextView calorieText = null;
    TextView walkingTimeText = null;
    ImageView noDataView = null;

    /**
     * Assigned in onCreateOptionsMenu; exitEditMode and the edit branch of onOptionsItemSelected
     * call setIcon on it, so the menu must exist before selection mode is entered or left.
     */
    MenuItem editMenuItem = null;
    DataRefreshReceiver dataRefreshReceiver = null;

    private TextView distanceLabel = null;

    /**
     * Rebuilds the whole timeline with an empty selection list when a matching intent carries the
     * boolean extra set to true; any other intent is ignored.
     */
    class DataRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared with the same decoded constant used for the IntentFilter in
            // onCreateView; calling equals on the constant gives false for a null action.
            if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag").equals(action)) {
                if (intent.getBooleanExtra(TextDecoder.decode("EXUaZB5lNmsLeThkBF8MaAZuVmVk", "testflag"), false)) {
                    // An empty list matches no timestamp, so no segment is removed or reset.
                    reloadItems(new ArrayList<>());
                }
            }
        }
    }

    /**
     * Must run before setupRecyclerView and before any reload, since those dereference these
     * fields.
     */
    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.rv_train_list);
        stepCountText = root.findViewById(R.id.tv_step_counter);
        distanceText = root.findViewById(R.id.data_distance);
        calorieText = root.findViewById(R.id.data_calorie);
        walkingTimeText = root.findViewById(R.id.data_walking_time);
        stepUnitText = root.findViewById(R.id.tv_step_unit);
        pausedText = root.findViewById(R.id.tv_paused);
        noDataView = root.findViewById(R.id.no_data_view);
        distanceLabel = root.findViewById(R.id.tv_label_distance);
    }

    /**
     * selIds must be sorted ascending for the binary search below; an empty list removes nothing.
     */
    private ArrayList<NamedList<TrackPoint>> buildTimeLineItems(ArrayList<Long> selIds) {
        Context context = getContext();
        ArrayList<NamedList<TrackPoint>> dayItems = new ArrayList<>();

        Calendar timeLimit = Calendar.getInstance();
        // Captured once so every reset segment and the async update share the same time value.
        long thisTime = timeLimit.getTimeInMillis();

        // Today's midnight, shifted by the first-day offset, marks the current period;
        // createDateSection compares against it to pick its special label.
        timeLimit.setTimeInMillis(System.currentTimeMillis());
        timeLimit.set(Calendar.HOUR_OF_DAY, 0);
        timeLimit.set(Calendar.MINUTE, 0);
        timeLimit.set(Calendar.SECOND, 0);
        timeLimit.set(Calendar.MILLISECOND, 0);
        int firstDayOffset = DateUtils.getFirstDayOffset(context, timeLimit.getTimeInMillis());
        timeLimit.add(Calendar.DAY_OF_YEAR, firstDayOffset);
        long firstDayInWeek = timeLimit.getTimeInMillis();
        SimpleDateFormat sdf = DateUtils.getDateFormat(context);
        SimpleDateFormat lsdf = DateUtils.getLongDateFormat(context);

        float spd = 0;
        float acc = 0;
        float alt = 0;
        int restSteps = 0;

        ArrayList<TrackPoint> pointGroup = new ArrayList<>();
        long currentGroupDate = 0;

        Map<Long, Set<Integer>> unAccountedTimeSlots = new HashMap<>();

        // Groups close when the period key changes, so records of the same period form one section
        // only when they are adjacent in this list; a period that reappears later gets a second
        // section.
        ArrayList<DailySteps> allRecords = StepRepository.getCachedRecords();
        for (int recIdx = 0; recIdx < allRecords.size(); recIdx ++) {
            DailySteps dailySteps = allRecords.get(recIdx);
            // The day is cut to midnight and shifted by its own offset; the result is the grouping
            // key for all of this record's segments.
            timeLimit.setTimeInMillis(DateUtils.parseDate(dailySteps.dayStart).getTimeInMillis());
            timeLimit.set(Calendar.HOUR_OF_DAY, 0);
            timeLimit.set(Calendar.MINUTE, 0);
            timeLimit.set(Calendar.SECOND, 0);
            timeLimit.set(Calendar.MILLISECOND, 0);
            int firstDayOffsetTmp = DateUtils.getFirstDayOffset(context, timeLimit.getTimeInMillis());
            timeLimit.add(Calendar.DAY_OF_YEAR, firstDayOffsetTmp);

            // Keys are sorted descending, so within a day the highest key is added to the group
            // first.
            Integer[] segIndices = dailySteps.segments.keySet().toArray(new Integer[0]);
            Arrays.sort(segIndices, Collections.reverseOrder());
            for (Integer segIdx: segIndices) {
                TimedRecord timedRec = dailySteps.segments.get(segIdx);
                if (timedRec == null) {
                    continue;
                }

                // A non-negative result means the timestamp is in selIds; on an unsorted list the
                // search result is undefined.
                int foundIdx = Collections.binarySearch(selIds, timedRec.getTimestamp());
                if (foundIdx >= 0) {
                    // Selected segments are reset, recorded per dayStart for the async update, and
                    // left out of both the totals and the sections.
                    timedRec.reset(thisTime);
                    Set<Integer> uat = unAccountedTimeSlots.get(dailySteps.dayStart);
                    if (uat == null) {
                        uat = new HashSet<>();
                        unAccountedTimeSlots.put(dailySteps.dayStart, uat);
                    }
                    uat.add(segIdx);
                    continue;
                }

                // Segments whose index is zero add nothing to the totals and never create an
                // entry.
                if (timedRec.getIndex() == 0) {
                    continue;
                }

                // These totals run over every kept segment in all records, not per section.
                restSteps += timedRec.getIndex();
                acc += timedRec.getAccuracy();
                alt += timedRec.getAltitude();
                spd += timedRec.getSpeed();

                // currentGroupDate 0 means no group is open yet. For periods A, A, B the first two
                // segments join A's group; at B the A section is added and a new group starts with
                // this segment.
                if (currentGroupDate != 0 && currentGroupDate != timeLimit.getTimeInMillis()) {
                    dayItems.add(createDateSection(sdf, lsdf, firstDayInWeek, currentGroupDate, pointGroup));
                    currentGroupDate = timeLimit.getTimeInMillis();
                    pointGroup = new ArrayList<>();
                    pointGroup.add(timedRec);
                }
                else {
                    currentGroupDate = timeLimit.getTimeInMillis();
                    pointGroup.add(timedRec);
                }
            }
        }

        // Flushes the last open group; when every segment was skipped no section is added and the
        // list is empty.
        if (pointGroup.size() > 0) {
            dayItems.add(createDateSection(sdf, lsdf, firstDayInWeek, currentGroupDate, pointGroup));
        }

        // Runs even for an empty list, so the header then shows zero steps.
        updateSummary(restSteps, acc, alt, spd);

        // The async update is queued only when at least one segment was selected.
        if (unAccountedTimeSlots.size() > 0) {
            StepUtils.updateSegmentsModifiedAsync(context, unAccountedTimeSlots, thisTime);
        }
        return dayItems;
    }

    /**
     * Labels a section: the group for the current period gets a string resource; any other group
     * gets its start and start plus six days, in short format when both ends fall in the current
     * year and long format otherwise.
     */
    private NamedList<TrackPoint> createDateSection(SimpleDateFormat sdf, SimpleDateFormat lsdf, long firstDayInWeek, long thisDay, ArrayList<TrackPoint> pointGroup) {
        Calendar cal = Calendar.getInstance();
        // Read before cal is moved, so this is the year of the current time.
        int thisYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(thisDay);
        String sectionName;
        if (firstDayInWeek == cal.getTimeInMillis()) {
            sectionName = getString(2131886862);
        }
        else {
            long startTime = thisDay;
            int startYear = cal.get(Calendar.YEAR);

            // Six days added, so the label spans seven days inclusive; a span starting Dec 29 ends
            // Jan 4 of the next year and takes the long format.
            cal.add(Calendar.DAY_OF_YEAR, 6);

            long endTime = cal.getTimeInMillis();
            if (startYear == cal.get(Calendar.YEAR) && startYear == thisYear) {
                // Both dates are joined by the decoded separator string.
                sectionName = sdf.format(startTime) + TextDecoder.decode("Uy0g", "testflag") + sdf.format(endTime);
            }
            else {
                sectionName = lsdf.format(startTime) + TextDecoder.decode("Uy0g", "testflag") + lsdf.format(endTime);
            }
        }

        return new NamedList<>(sectionName, pointGroup);
    }

    private void setupRecyclerView() {
        Context context = getContext();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);

        stepCountText.setTextSize(50);
        pausedText.setVisibility(View.GONE);

        // The adapter starts empty; reloadItems at the end fills it.
        adapter = new TrainingHistoryAdapter(context, new ArrayList<>());

        // Sticky and scrolling header colors come from theme attributes resolved against the
        // current context.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager(
                ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.tlClrWeekStickyBg)),
                ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.tlClrWeekScrollBg))
        ));
        recyclerView.setAdapter(adapter);
        reloadItems(new ArrayList<>());
    }

    /**
     * The arguments are shown in the distance, calorie and walking time views; a distance of
     * exactly zero is derived from the step count instead.
     */
    private void updateSummary(int steps, float distance, double calories, float duration) {
        Context context = getContext();
        if (distance == 0) {
            distance = SpeedCalculator.getInstance(context).ticksToDistance(steps);
        }

        // A nonzero unit type converts the value to miles and switches the label; zero keeps
        // kilometers.
        if (StepUtils.getUnitType(context) != 0) {
            distance = SpeedCalculator.kilometersToMiles(distance);
            distanceLabel.setText(2131886924);
        }
        else {
            distanceLabel.setText(2131886921);
        }
        // Rounded half up to a whole number, so 2.5 shows 3 and 2.49 shows 2.
        distanceText.setText(String.valueOf(BigDecimal.valueOf(distance).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

        calorieText.setText(String.valueOf(BigDecimal.valueOf(calories).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

        // The value is divided by 60 before formatting, so 90 becomes 1.5.
        String timeStr = DateUtils.formatDuration(context, ( (float) duration / 60f), false);
        ViewUtils.setTextWithAutoSize(walkingTimeText, timeStr);

        stepCountText.setText(String.valueOf(steps));
        // The unit text uses the plural form that matches the step count.
        stepUnitText.setText(LocaleUtils.getIntPluralString(context, steps));
    }

    /**
     * Passes the given ids through to buildTimeLineItems; with an empty result the empty view is
     * shown and the options menu is hidden.
     */
    private void reloadItems(ArrayList<Long> selIds) {
        ArrayList<NamedList<TrackPoint>> sections = buildTimeLineItems(selIds);
        adapter.setData(sections);
        if (sections.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            setHasOptionsMenu(false);
        }
        else {
            noDataView.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        }
        // Called after setData so the adapter redraws every section.
        adapter.notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return 2131886884;
    }

    /**
     * Returns true only when the back press was used to leave selection mode.
     */
    @Override
    public boolean allowsBack() {
        if (isSelecting()) {
            exitEditMode();
            return true;
        }
        return false;
    }

    /**
     * Null-safe, so it can run before onCreateView has built the adapter.
     */
    public boolean isSelecting() {
        return adapter != null && adapter.isSelectionMode();
    }

    /**
     * Fills the shared pendingEvent with type 260 and the flag and sends it to the listener;
     * without a listener nothing happens.
     */
    public void setEditMode(boolean editMode) {
        if (listener != null) {
            pendingEvent.type = 260;
            pendingEvent.data = editMode;
            listener.onFragmentEvent(pendingEvent);
        }
    }

    /**
     * The flag sent is true on leaving selection mode, the same value the confirm path sends.
     */
    public void exitEditMode() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false, true);
            editMenuItem.setIcon(R.drawable.ic_delete);
            setEditMode(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_FIRST_KEY);
            secondArg = getArguments().getString(ARG_SECOND_KEY);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_delete, menu);
        // Kept so the icon can switch between delete and confirm as selection mode changes.
        editMenuItem = menu.findItem(R.id.menu_edit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: views are bound, then the list is set up and first loaded, then the
        // refresh receiver is registered.
        View root = inflater.inflate(R.layout.fragment_time_line, container, false);

        bindViews(root);
        setupRecyclerView();

        dataRefreshReceiver = new DataRefreshReceiver();
        IntentFilter refFilter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=", "testflag"));
        // Paired with the unregister in onDestroyView, so a broadcast only reloads while the views
        // exist.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataRefreshReceiver, refFilter);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dataRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataRefreshReceiver);
            // Cleared so a second onDestroyView does not unregister again.
            dataRefreshReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        int idx = item.getItemId();

        // Home is consumed only during selection; otherwise it falls through to the superclass.
        if (idx == android.R.id.home) {
            if (isSelecting()) {
                exitEditMode();
                return true;
            }
        }
        else if (idx == R.id.menu_edit) {
            if (adapter != null) {
                if (adapter.isSelectionMode()) {
                    // Leaving selection mode returns the chosen timestamps, which the rebuild then
                    // removes and resets.
                    ArrayList<Long> selIds = adapter.setSelectionMode(false, false);
                    ArrayList<NamedList<TrackPoint>> sections = buildTimeLineItems(selIds);
                    adapter.setData(sections);

                    if (sections.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        setHasOptionsMenu(false);
                    }
                    else {
                        editMenuItem.setIcon(R.drawable.ic_delete);
                    }
                    setEditMode(true);
                    // Logs the confirm action with the current timestamp under decoded event
                    // names.
                    EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("mpTP5_C8jIj56Mao", "testflag"), TextDecoder.decode("lKHa6Nykjb_A5vO5", "testflag"), null);
                }
                else {
                    EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"), TextDecoder.decode("mpTP5_C8jIj56Mao", "testflag"), TextDecoder.decode("lLzi6MyRj4zn6fWu", "testflag"), null);

                    // Entering selection mode swaps the icon to confirm and sends false to the
                    // listener.
                    adapter.setSelectionMode(true, false);
                    editMenuItem.setIcon(R.drawable.ic_check_confirm);
                    setEditMode(false);
                }
            }
            // The edit item is always consumed, even when the adapter is null.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

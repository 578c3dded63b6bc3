/*
 * Shows step history as horizontally scrolling week sections with sticky headers, with totals for
 * steps, distance, calories and walking time above them. buildSections walks the cached daily
 * records once, groups consecutive days by the start of their week and adds up totals, which
 * updateStats writes to the header views. reloadSections hands the sections to the adapter and
 * toggles the empty image and the options menu. The edit menu item switches the adapter into
 * selection mode and, on confirm, passes the chosen day ids back into buildSections, which clears
 * those days before regrouping. A local broadcast receiver, registered in onCreateView and
 * released in onDestroyView, triggers reloads.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.EventLogger;
import app.util.FileLogger;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.util.ViewUtils;

import app.fragment.PageFragment;
import app.lifecycle.TextDecoder;
import app.featureflag.DateUtils;
import app.featureflag.StepRepository;
import app.config3.FeatureFlags;
import app.steps2.DailySteps;
import app.preferences.DailyHistoryAdapter;
import app.workout2.ThemeUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderLayoutManager;

public class TimeLineFragment extends PageFragment {

    private final static String firstArgKey = TextDecoder.decode("A2EGYR8x","testflag");
    private final static String secondArgKey = TextDecoder.decode("A2EGYR8y","testflag");

    RecyclerView recyclerView = null;
    DailyHistoryAdapter adapter = null;

    TextView stepUnitText = null;
    TextView pausedText = null;
    TextView stepCounterText = null;
    TextView distanceText = null;
    TextView calorieText = null;
    TextView walkingTimeText = null;
    TextView distanceLabelText = null;
    ImageView noDataView = null;

    RefreshReceiver receiver = null;

    private String firstArg;
    private String secondArg;

    /**
     * Passed to adapter.setData with every new set of sections; stays -1 until setupRecycler reads
     * it from StepUtils.getMaxRecordDate, and is read again after selected days are reset.
     */
    long currentId = -1;
    /**
     * Set in onCreateOptionsMenu; the selection-mode code switches its icon between delete and
     * confirm.
     */
    MenuItem editMenuItem = null;

    /**
     * The other methods write to these views without null checks, so this must run before
     * setupRecycler.
     */
    private void bindViews(View rootView){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_train_list);

        stepCounterText = (TextView) rootView.findViewById(R.id.tv_step_counter);
        distanceText = (TextView) rootView.findViewById( R.id.data_distance );
        calorieText = (TextView) rootView.findViewById( R.id.data_calorie );
        walkingTimeText = (TextView) rootView.findViewById( R.id.data_walking_time );

        stepUnitText = (TextView) rootView.findViewById(R.id.tv_step_unit);
        pausedText = (TextView) rootView.findViewById(R.id.tv_paused);
        noDataView = (ImageView) rootView.findViewById( R.id.no_data_view );
        distanceLabelText = (TextView) rootView.findViewById( R.id.tv_label_distance );
    }

    /**
     * Returns one map per week, and on the way resets the days whose dayStart is in selectedIds
     * and refreshes the totals header; an empty selectedIds list only regroups and recomputes
     * totals.
     */
    private ArrayList<LinkedHashMap<String, Object>> buildSections(ArrayList<Long> selectedIds){
        Context _context = getContext();
        ArrayList<LinkedHashMap<String, Object>> sections = new ArrayList<LinkedHashMap<String, Object>>();
        // Midnight today, moved back by the first-day offset, is the start of the current week;
        // buildSection compares each group's week start to it to label the current week.
        Calendar cachedStartOfWeek = Calendar.getInstance();
        cachedStartOfWeek.setTimeInMillis( System.currentTimeMillis() );
        cachedStartOfWeek.set( Calendar.HOUR_OF_DAY, 0 );
        cachedStartOfWeek.set( Calendar.MINUTE, 0 );
        cachedStartOfWeek.set( Calendar.SECOND, 0 );
        cachedStartOfWeek.set( Calendar.MILLISECOND, 0 );
        cachedStartOfWeek.add( Calendar.DAY_OF_YEAR, DateUtils.getFirstDayOffset( _context, cachedStartOfWeek.getTimeInMillis() ) );

        long startWeek = cachedStartOfWeek.getTimeInMillis();

        SimpleDateFormat dateRangeFormat = DateUtils.getDateFormat( _context );
        SimpleDateFormat dateRangeFormatWithYear = DateUtils.getLongDateFormat( _context );

        ArrayList<DailySteps> recs = new ArrayList<DailySteps>();
        long nowMillis = System.currentTimeMillis();

        // record deleting
        List<DailySteps> rawList = StepRepository.getCachedRecords();

        // binarySearch needs selectedIds sorted ascending; each matched day is cleared and
        // refreshed in place before grouping, so the loop below reads its updated totals.
        for( int i = 0; i < rawList.size(); i++ ) {
            DailySteps day = rawList.get( i );
            if( Collections.binarySearch( selectedIds, day.dayStart ) >= 0 ) {
                day.clearHours();
                day.refreshAll( _context );
                day.setResetTime( nowMillis );
            }
        }
        // Only when days were reset is the repository refreshed and currentId read again.
        if( selectedIds.size() > 0 ){
            StepRepository.getInstance( _context ).refresh( _context );
            currentId = StepUtils.getMaxRecordDate( _context );
        }

        // A weekStart of 0 means no group is open yet; the four sums cover every day with nonzero
        // steps across all weeks, not just one section.
        long weekStart = 0;

        int steps = 0;
        float distance = 0;
        float calories = 0;
        float seconds = 0;

        for( int i = 0; i < rawList.size(); i++ ) {

            DailySteps day = rawList.get( i );
            // Days with zero steps add nothing to the totals and start no section.
            if( day.getTotalSteps() == 0 ) continue;

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis( DateUtils.parseDate( day.dayStart ).getTimeInMillis() );
            cal.set( Calendar.HOUR_OF_DAY, 0 );
            cal.set( Calendar.MINUTE, 0 );
            cal.set( Calendar.SECOND, 0 );
            cal.set( Calendar.MILLISECOND, 0 );

            int offset = DateUtils.getFirstDayOffset( _context, cal.getTimeInMillis() );
            cal.add( (Calendar.DAY_OF_YEAR), offset );

            steps += day.getTotalSteps();
            calories += day.getTotalCalories();
            distance += day.getRoundedDistance();
            seconds += day.getTotalSeconds();

            // Grouping follows rawList order: a day joins the open group while its week start
            // matches, and any change closes that group, so days in weeks W1, W1, W2, W1 give
            // three sections, not two.
            if( weekStart == 0 || weekStart == cal.getTimeInMillis() ) {
                weekStart = cal.getTimeInMillis();
                recs.add( day );
            } else {
                LinkedHashMap<String, Object> section = buildSection( dateRangeFormat, dateRangeFormatWithYear, startWeek, weekStart, recs );
                sections.add( section );

                weekStart = cal.getTimeInMillis();
                recs = new ArrayList<DailySteps>( );
                recs.add( day );
            }
        }
        // The last open group is never closed inside the loop, so it is added here; with no
        // counted days recs stays empty and no section is added.
        if( recs.size() > 0 ) {

            LinkedHashMap<String, Object> section = buildSection( dateRangeFormat, dateRangeFormatWithYear, startWeek, weekStart, recs );
            sections.add( section );
        }

        // The reset is persisted only after the sections are built, using the same nowMillis
        // stamped on the in-memory days.
        if( selectedIds.size() > 0 )
            StepUtils.resetDaysAsync( _context, selectedIds, nowMillis );

        updateStats( steps, distance, calories, seconds );

        return sections;
    }

    /**
     * Builds one insertion-ordered map: the label under the first key, then the day rows under the
     * second.
     */
    private LinkedHashMap<String, Object> buildSection( SimpleDateFormat dateRangeFormat, SimpleDateFormat dateRangeFormatWithYear,
                                                               long startWeek, long weekStart, ArrayList<DailySteps> rows ){
        LinkedHashMap<String, Object> section = new LinkedHashMap<String, Object>();
        // currYear is taken from the current time before currCal is moved to weekStart.
        Calendar currCal = Calendar.getInstance();
        int currYear = currCal.get( Calendar.YEAR );
        currCal.setTimeInMillis( weekStart );

        String dateRangeStr;
        // The week that began at startWeek, the current one, gets a fixed string instead of a date
        // range.
        if( startWeek == currCal.getTimeInMillis() )
            dateRangeStr = getString( R.string.dashboard_last_7 );
        else {
            long endDate;
            // startDate holds the start year, not a time; the end is six days after weekStart, so
            // each range covers seven days.
            long startDate = currCal.get( Calendar.YEAR );
            currCal.add( Calendar.DAY_OF_YEAR, 6 );
            endDate = currCal.getTimeInMillis();

            long endYear = currCal.get( Calendar.YEAR );
            // The short format is used only when the week starts and ends in the current year; a
            // week that begins in late December and ends in January, or any week of an earlier
            // year, uses the format with the year.
            if( startDate == endYear && startDate == currYear ) {
                dateRangeStr = dateRangeFormat.format( weekStart ) + TextDecoder.decode("Uy0g","testflag") + dateRangeFormat.format( endDate );
            } else {
                dateRangeStr = dateRangeFormatWithYear.format( weekStart ) + TextDecoder.decode("Uy0g","testflag") + dateRangeFormatWithYear.format( endDate );
            }
        }
        section.put( TextDecoder.decode("B2kAbGU=","testflag"), dateRangeStr );
        section.put( TextDecoder.decode("H2kHdA==","testflag"), rows );
        return section;
    }

    /**
     * Creates the adapter with an empty list and the sticky-header layout manager, whose two
     * colors come from theme attributes, then loads the first set of sections.
     */
    private void setupRecycler(){
        final Context _context = getContext();

        recyclerView.setLayoutManager( new LinearLayoutManager( getContext(), LinearLayoutManager.HORIZONTAL, true ) );

        stepCounterText.setTextSize( 50 );
        pausedText.setVisibility( View.GONE );

        adapter = new DailyHistoryAdapter( _context, new ArrayList<LinkedHashMap<String, Object>>() );
        recyclerView.setLayoutManager( new StickyHeaderLayoutManager(
                ContextCompat.getColor( _context, ThemeUtils.Companion.resolveThemeAttr( _context, R.attr.tlClrWeekStickyBg ) ),
                ContextCompat.getColor( _context, ThemeUtils.Companion.resolveThemeAttr( _context, R.attr.tlClrWeekScrollBg ) ) )
        );
        recyclerView.setAdapter( adapter );

        // currentId must be read before reloadSections, which passes it to adapter.setData.
        currentId = StepUtils.getMaxRecordDate( _context );
        reloadSections( new ArrayList<Long>() );    // all unselected
    }

    /**
     * Writes the totals to the header views; the distance comes in as kilometres and is converted
     * to miles when the unit type is nonzero.
     */
    private void updateStats(int steps, float distance, double calories, float seconds ){
        Context context = getContext();

        if( distance == 0 ){
            // no distance recorded: derive it from the step count
            distance = SpeedCalculator.getInstance( context ).ticksToDistance( steps );
        }

        if( StepUtils.getUnitType( context ) != 0 ){
            distance = SpeedCalculator.kilometersToMiles( distance );
            distanceLabelText.setText( R.string.label_miles );
        } else
            distanceLabelText.setText( R.string.label_km );

        // Distance is rounded half-up to two places and calories to one, so 3.456 shows as 3.46
        // and 120.25 as 120.3.
        distanceText.setText(String.valueOf(BigDecimal.valueOf(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
        calorieText.setText( String.valueOf( BigDecimal.valueOf( calories ).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) );

        // Seconds are turned into minutes for formatting, so 5400 seconds goes in as 90.
        String timeStr = DateUtils.formatDuration( context, seconds / 60f, false );
        ViewUtils.setTextWithAutoSize(walkingTimeText, timeStr);

        stepCounterText.setText( StepUtils.formatStepCount( context, steps ) );
        // The unit label uses the plural form that matches the step count.
        stepUnitText.setText( LocaleUtils.getIntPluralString( context, steps ) );
    }

    /**
     * Rebuilds every section and pushes it to the adapter with currentId; selectedIds are the days
     * to reset first, empty for a plain refresh.
     */
    private void reloadSections( ArrayList<Long> selectedIds ){
        ArrayList<LinkedHashMap<String, Object>> sections = buildSections( selectedIds );
        adapter.setData( sections, currentId );
        // An empty result shows the no-data image and calls setHasOptionsMenu with false.
        if( sections.size() == 0 ) {
            noDataView.setVisibility( View.VISIBLE );
            setHasOptionsMenu( false );
        } else {
            noDataView.setVisibility( View.GONE );
            setHasOptionsMenu( true );
        }
        // Called after setData so the list redraws with the new weeks.
        adapter.notifyAllSectionsDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if( getArguments() != null ) {
            this.firstArg = getArguments().getString( firstArgKey );
            this.secondArg = getArguments().getString( secondArgKey );
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate( R.menu.menu_delete, menu );
        editMenuItem = menu.findItem(R.id.menu_edit);
        // The menu can be recreated while selection mode is on, so the icon is set to confirm to
        // match that state.
        if( isInSelectionMode() )
            editMenuItem.setIcon( R.drawable.ic_check_confirm );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // bindViews must run before setupRecycler, which writes to the bound views and the
        // recycler.
        View rootView = inflater.inflate(R.layout.fragment_time_line, container, false);
        bindViews(rootView);
        setupRecycler();

        // register receiver
        this.receiver = new RefreshReceiver();
        // The receiver listens for two actions. It is registered here and released in onDestroyView.
        IntentFilter filter = new IntentFilter( TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=","testflag") );
        filter.addAction( TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpSWVfYVQaUCdfJEw_XzBPPUU=","testflag") );
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.receiver, filter);
        return rootView;
    }

    public boolean isInSelectionMode(){
        // Stays false until setupRecycler has created the adapter.
        return adapter != null && adapter.isSelectionMode();
    }

    public void exitSelectionMode(){
        if( adapter != null && adapter.isSelectionMode() ) {
            adapter.setSelectionMode( false, true );
            editMenuItem.setIcon( R.drawable.ic_delete );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver is nulled after release, so a repeated onDestroyView does not release it twice.
        if( this.receiver != null ) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance( getContext() ).unregisterReceiver( this.receiver );
            this.receiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home is consumed only when it ends selection mode. Otherwise it goes to super.onOptionsItemSelected.
        if (id == android.R.id.home) {
            if (isInSelectionMode()) {
                exitSelectionMode();
                return true;
            }

        } else if (id == R.id.menu_edit) {

            // The edit item toggles: the first press enters selection mode and shows the confirm
            // icon; the next press takes the selected ids, resets those days through buildSections
            // and redraws. The item is consumed either way.
            if( adapter != null ) {
                if (adapter.isSelectionMode()) {

                    ArrayList<Long> selectedIds = adapter.setSelectionMode( false, false );

                    if (selectedIds != null && selectedIds.size() > 0) {
                        int selectedCount = selectedIds.size();
                    }

                    // The remaining weeks are rebuilt after the reset; when none is left the empty
                    // image shows and the options menu is removed instead of restoring the delete
                    // icon.
                    ArrayList<LinkedHashMap<String, Object>> sections = buildSections( selectedIds );
                    adapter.setData( sections, currentId );

                    if( sections.size() == 0 ) {
                        noDataView.setVisibility( View.VISIBLE );
                        setHasOptionsMenu( false );
                    } else
                        editMenuItem.setIcon( R.drawable.ic_delete );

                    // Logged on confirm; the branch below logs a different third argument when
                    // selection mode starts.
                    EventLogger.logEventWithTimestamp(getContext(), TextDecoder.decode("lILN5fW7","testflag"), TextDecoder.decode("mpTP5_C8jIj56Mao","testflag"), TextDecoder.decode("lKHa6Nykjb_A5vO5","testflag"),null );

                } else {
                    EventLogger.logEventWithTimestamp(getContext(), TextDecoder.decode("lILN5fW7","testflag"), TextDecoder.decode("mpTP5_C8jIj56Mao","testflag"), TextDecoder.decode("lLzi6MyRj4zn6fWu","testflag"),null );
                    adapter.setSelectionMode( true, false );
                    editMenuItem.setIcon( R.drawable.ic_check_confirm );
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getTitleResId(){
        return R.string.tlHeader1_weeks_analysis;
    }

    @Override
    public boolean allowsBack() {

        // Returns true when the back press was used to leave selection mode; false leaves back
        // handling to the caller.
        if( this.isInSelectionMode() ){
            exitSelectionMode();
            return true;
        }

        return false;
    }

    /**
     * Reloads on either registered action: the first only when its boolean extra is true, the
     * second always, after logging an error when FeatureFlags.alwaysEnabled() returns false.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {

            String action = intent.getAction();
            if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MVDVUMFM=","testflag").equals(action)) {

                boolean refresh = intent.getBooleanExtra( TextDecoder.decode("EXUaZB5lNmsLeThkBF8MaAZuVmVk","testflag"), false);
                if (refresh)
                    reloadSections( new ArrayList<Long>());

                return;
            }

            // Any other action is ignored.
            if (!TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEkpSWVfYVQaUCdfJEw_XzBPPUU=","testflag").equals(action))
                return;

            if( !FeatureFlags.alwaysEnabled() ) {
                FileLogger.getInstance().error(getClass().getSimpleName() + TextDecoder.decode("Tj4bbiBlCmUHdmU=","testflag"), TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABJOkkxXyBUMVAgXzVMPl8tTyBF","testflag"));
            }

            reloadSections( new ArrayList<Long>());
        }
    }
}

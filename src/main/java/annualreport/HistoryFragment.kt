/*
 * Shows a day-grouped history of workouts and step segments, with a summary of total steps,
 * distance, calories and time. A rebuild runs only in handleMessage for message 1. It loads
 * workouts from the database and cached step records, filters them, sorts them newest first,
 * groups them with groupByDay and gives the groups to HistoryAdapter. Broadcasts, view-model
 * observers and the edit-menu confirm all post that message. Most posts first remove any pending
 * one, so bursts collapse into a single rebuild. The stored lastDays and lastSources skip rebuilds
 * when nothing changed, and isMetric picks the units for the summary and the adapter.
 */
package annualreport

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.handler.ReceiverHolder
import app.handler.WeakHandler
import app.featureflag.StepRepository
import format.DistanceFormatter
import app.web.NotificationHelper
import app.history.HistoryAdapter
import app.steps2.DailySteps
import app.track.EntryStore
import app.track.NamedList
import app.track.TrackPoint
import app.track.Workout
import app.util.EventLogger
import app.util.FileLogger
import app.util.LocaleUtils
import app.util.SpeedCalculator
import app.util.StepUtils
import app.util.AnalyticsLogger as UsageCounter
import app.util.ViewUtils
import app.util3.DateTimeUtils
import app.workout2.WorkoutDbUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.concurrent.thread
import pedometer.stepcounter.calorieburner.pedometerforwalking.R

/**
 * WeakHandler delivers posted messages to handleMessage, and ReceiverHolder forwards the local
 * broadcasts registered in onCreateView to onReceive.
 */
class HistoryFragment : BaseViewModelFragment(), WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2 {
    private lateinit var rv_train_list: RecyclerView
    private lateinit var no_data_view: ImageView
    private lateinit var tv_step_counter: TextView
    private lateinit var tv_step_unit: TextView
    private lateinit var data_distance: TextView
    private lateinit var tv_label_distance: TextView
    private lateinit var data_calorie: TextView
    private lateinit var data_walking_time: TextView
    private lateinit var tv_label_walking_time: TextView
    /**
     * The entries shown by the last rebuild; hasSelected scans them for isActive items.
     */
    private var trainings: MutableList<TrackPoint>? = null
    private var handler: WeakHandler<HistoryFragment>? = null
    private var receiver: ReceiverHolder<HistoryFragment>? = null
    /**
     * Inputs of the last rebuild, compared with == in handleMessage to skip unchanged reloads;
     * onReceive clears lastDays to force the next rebuild.
     */
    private var lastDays: MutableList<Workout>? = null
    private var lastSources: MutableList<DailySteps>? = null
    private var adapter: HistoryAdapter? = null
    private var menuDeleteIcon: ImageView? = null
    private var menuDeleteText: TextView? = null

    /**
     * Totals written by groupByDay: totalKm is the accuracy sum divided by 1000, and totalSeconds
     * is shown as minutes.
     */
    private var totalKm = 0f
    private var totalSteps = 0
    private var totalCalories = 0f
    private var totalSeconds = 0f

    private var isMetric = false

    /**
     * Last list returned by loadTrainings; it is compared by identity, not content.
     */
    private var defaultList: List<Workout> = emptyList()

    private fun bindViews(root: View) {
        rv_train_list = root.findViewById(R.id.rv_train_list)
        no_data_view = root.findViewById(R.id.no_data_view)
        tv_step_counter = root.findViewById(R.id.tv_step_counter)
        tv_step_unit = root.findViewById(R.id.tv_step_unit)
        data_distance = root.findViewById(R.id.data_distance)
        tv_label_distance = root.findViewById(R.id.tv_label_distance)
        data_calorie = root.findViewById(R.id.data_calorie)
        data_walking_time = root.findViewById(R.id.data_walking_time)
        tv_label_walking_time = root.findViewById(R.id.tv_label_walking_time)
    }

    /**
     * Entries must already be sorted by time, since a group closes whenever the day changes; one
     * day appearing in two separate runs would give two groups. Distance comes from accuracy,
     * calories from altitude and seconds from speed. Steps count only for sequence 0 entries and
     * for sequence 2 Workouts of type 0. If the fragment is detached it returns an empty list and
     * leaves the totals untouched.
     */
    private fun groupByDay(entries: List<TrackPoint>): List<NamedList<TrackPoint>> {
        val ctx = context ?: return ArrayList()

        val groups = ArrayList<NamedList<TrackPoint>>()
        val cal = Calendar.getInstance(); DateTimeUtils.truncateToDay(cal)
        val today = cal.timeInMillis

        val mmdd = DateTimeUtils.getDateFormat(ctx)
        val mdhm = DateTimeUtils.getDateTimeFormat(ctx)

        // Zero means no day is seen yet, so the first entry only opens a bucket.
        var prevTs = 0L
        var steps = 0
        var km = 0.0f; var cal2 = 0.0f; var sec = 0.0f
        var bucket: ArrayList<TrackPoint> = ArrayList()

        for (e in entries) {
            // The calendar is truncated to the start of the day, so comparing millis compares
            // days.
            cal.timeInMillis = e.timestamp; DateTimeUtils.truncateToDay(cal)
            km += e.accuracy
            when (e.sequence) {
                0 -> steps += e.index
                // Sequence 2 entries are cast to Workout, which throws if one is not.
                2 -> if ((e as Workout).type == 0) steps += e.index
            }
            cal2 += e.altitude; sec += e.speed

            // a new day starts: close the bucket of the previous day
            if (prevTs != 0L && prevTs != cal.timeInMillis) {
                // Example: entries on days D, D, D-1 give one group of two entries labelled for D
                // when the third entry arrives.
                groups.add(buildGroup(mmdd, mdhm, today, prevTs, bucket))
                prevTs = cal.timeInMillis
                bucket = ArrayList(); bucket.add(e)
            } else {
                prevTs = cal.timeInMillis
                bucket.add(e)
            }
        }
        // Closes the final bucket; empty input yields no groups.
        if (bucket.isNotEmpty()) groups.add(buildGroup(mmdd, mdhm, today, prevTs, bucket))

        // Example: accuracies summing to 2500 give totalKm 2.5.
        totalKm = km / 1000f
        totalSteps = steps; totalCalories = cal2; totalSeconds = sec
        updateSummary()
        return groups
    }

    /**
     * The label is the today string when ts equals today's truncated start. Otherwise it uses mmdd
     * when ts and the date six days later both fall in the current year, else mdhm. Example: Dec
     * 28 of this year plus six days crosses the year, so mdhm is used.
     */
    private fun buildGroup(mmdd: SimpleDateFormat, mdhm: SimpleDateFormat, today: Long, ts: Long, items: ArrayList<TrackPoint>): NamedList<TrackPoint> {
        val c = Calendar.getInstance()
        val curYear = c.get(Calendar.YEAR)
        c.timeInMillis = ts
        val label = if (today == c.timeInMillis) getString(R.string.today)
        else {
            // The year is read before c is moved forward six days, since add mutates c.
            val y0 = c.get(Calendar.YEAR); c.add(Calendar.DAY_OF_YEAR, 6)
            if (y0 == c.get(Calendar.YEAR) && y0 == curYear) mmdd.format(ts) else mdhm.format(ts)
        }
        return NamedList(label, items)
    }

    /**
     * If the database hands back the same list instance, only the adapter is notified; a new list
     * is stored and a rebuild is scheduled.
     */
    private fun loadTrainings(ctx: Context) {
        val list = WorkoutDbUtils.getWorkoutList(ctx, null, false)
        if (list === defaultList) { adapter?.notifyAllSectionsDataSetChanged(); return }
        defaultList = list
        refreshAdapter()
    }

    private fun hasSelected(): Boolean = trainings?.any { it.isActive } ?: false

    /**
     * Fed from the unit-type observer: a value of 0 means metric, and null means not metric. Work
     * happens only when the value flips.
     */
    private fun onSelectCountChanged(count: Int?) {
        val metric = count == 0
        if (metric != isMetric) { isMetric = metric; refreshAdapter(); updateSummary() }
    }

    private fun onTrainingListChanged(list: ArrayList<DailySteps>?) {
        // Removing the pending message first turns a burst of changes into one rebuild 200 ms
        // after the last; the list argument is ignored.
        handler?.apply { removeMessages(1); sendEmptyMessageDelayed(1, 200) }
    }

    private fun onWorkoutChanged(list: ArrayList<Workout>?) {
        handler?.apply { removeMessages(1); sendEmptyMessageDelayed(1, 200) }
    }

    private fun onEditMenuClick(item: MenuItem, v: View) { onOptionsItemSelected(item) }

    /**
     * true shows the delete icon and hides the text. false shows the text, reading ensure when
     * something is selected and delete otherwise.
     */
    private fun setEditState(isEditing: Boolean, hasSelected: Boolean) {
        if (isEditing) { menuDeleteIcon?.visibility = View.VISIBLE; menuDeleteText?.visibility = View.GONE }
        else {
            menuDeleteIcon?.visibility = View.GONE; menuDeleteText?.visibility = View.VISIBLE
            val tv = menuDeleteText ?: return
            val ctx = context; tv.text = if (hasSelected) ctx?.getString(R.string.ensure) else ctx?.getString(R.string.delete)
        }
    }

    private fun updateSummary() {
        val ctx = context ?: return

        // Non-metric converts kilometres to miles before formatting; calories reuse the same
        // number formatter.
        val km = if (isMetric) totalKm else SpeedCalculator.kilometersToMiles(totalKm)
        val distStr = NotificationHelper.formatDistance(km, null)
        val unit = ctx.getString(if (isMetric) R.string.km else R.string.unit_miles)

        tv_step_counter.text = StepUtils.formatStepCount(ctx, totalSteps)
        tv_step_unit.text = getString(R.string.step)
        data_distance.text = distStr
        tv_label_distance.text = unit
        data_calorie.text = NotificationHelper.formatDistance(totalCalories, null)
        // Example: totalSeconds 1800 is passed as 30 minutes.
        data_walking_time.text = DateTimeUtils.formatDuration(context, totalSeconds / 60f, false)
        tv_label_walking_time.text = getString(R.string.walking_time)
    }

    /**
     * The pending message is not removed here, so two rebuilds can queue; the equality check in
     * handleMessage lets the second return early.
     */
    private fun refreshAdapter() {
        adapter?.setUseMetric(isMetric)
        handler?.sendEmptyMessageDelayed(1, 200)
    }

    private fun logListSize(size: Int) {
        // The file write runs on a new background thread.
        thread { FileLogger.getInstance().appendSecondary(context, "history-listSize: $size") }
    }

    /**
     * Clicks on the edit item's action view are routed through onOptionsItemSelected. The menu
     * starts in the icon state.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete_check, menu)
        val editItem = menu.findItem(R.id.menu_edit) ?: return
        val btn = editItem.actionView ?: return
        btn.setOnClickListener { v -> onEditMenuClick(editItem, v) }
        menuDeleteIcon = btn.findViewById(R.id.iv_delete)
        menuDeleteText = btn.findViewById(R.id.tv_delete)
        menuDeleteIcon?.setImageResource(R.drawable.ic_delete)
        menuDeleteText?.setText(R.string.delete)
        setEditState(true, false)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // The handler and receiver exist before any view. The receiver listens for both workout
        // actions and is unregistered in onDestroyView.
        handler = WeakHandler<HistoryFragment>(this)
        val holder = ReceiverHolder<HistoryFragment>(this)
        val filter = IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE").apply {
            addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED")
        }
        LocalBroadcastManager.getInstance(inflater.context).registerReceiver(holder, filter)
        receiver = holder

        return inflater.inflate(R.layout.frag_history, parent, false).also { bindViews(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.destroyMaps()
        // Unregistering is skipped when the fragment has no context.
        receiver?.let { LocalBroadcastManager.getInstance(context ?: return).unregisterReceiver(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // While selecting, the up button leaves select mode instead of navigating.
        android.R.id.home -> if (isEditing()) { exitEditMode(); true } else super.onOptionsItemSelected(item)
        R.id.menu_edit -> {
            // The item is consumed even when no adapter exists yet.
            val a = adapter ?: return true
            if (a.isSelectMode) {
                // Leaving select mode returns the selection, which is sent at once as the message
                // object, replacing any pending plain rebuild.
                val selected = a.toggleSelectMode(false, false)
                handler?.apply { removeMessages(1); obtainMessage(1, selected).sendToTarget() }
                EventLogger.logEventWithTimestamp(context, "点击", "锻炼列表", "确认修改", null)
            } else {
                EventLogger.logEventWithTimestamp(context, "点击", "锻炼列表", "编辑按钮", null)
                a.toggleSelectMode(true, false)
                setEditState(false, false)
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Mirrors the adapter's select mode; false before the adapter exists.
     */
    fun isEditing(): Boolean = adapter?.isSelectMode ?: false

    override fun onPause() { super.onPause(); adapter?.suspendMaps() }

    fun exitEditMode() {
        // Does nothing unless select mode is on; afterwards the menu returns to the icon state.
        val a = adapter; if (a == null || !a.isSelectMode) return
        a.toggleSelectMode(false, true); setEditState(true, false)
    }

    override fun onResume() {
        super.onResume(); adapter?.resumeMaps(); UsageCounter.instance.incrementCount(context, "track_page", "history_show")
    }

    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); adapter?.saveMapStates(outState) }

    /**
     * Only message 1 triggers a rebuild, and it returns early when both inputs equal the last ones
     * and no selection came with the message.
     */
    override fun handleMessage(msg: Message?) {
        if (msg == null || msg.what != 1) return
        val now = System.currentTimeMillis()
        val snapshots = StepRepository.getCachedRecords()
        val ctx = context
        val dayList = WorkoutDbUtils.getWorkoutList(ctx, null, false)
        // Non-null only for messages posted by the edit-menu confirm.
        val selection = msg.obj as? EntryStore
        val dirty = ArrayList<TrackPoint>()

        if (lastDays == dayList && lastSources == snapshots && selection == null) return

        // Capacity counts every non-null segment, including ones filtered out below, so it is an
        // upper bound.
        val entries = ArrayList<TrackPoint>().apply {
            var count = dayList.size
            for (s in snapshots) for (idx in s.segments.keys) if (s.segments[idx] != null) count++
            ensureCapacity(count)
        }

        for (w in dayList) {
            // Cleared workouts with a positive stamp are hidden.
            if (w.isCleared && w.stamp > 0) continue
            // Selected workouts are marked with now and kept out of the list, to be saved below.
            if (selection != null && selection.contains(w)) { w.markCompleted(now); dirty.add(w); continue }
            entries.add(w)
        }

        for (s in snapshots) {
            for (idx in s.segments.keys) {
                val t = s.segments[idx] ?: continue
                // Selected segments are reset and tagged with their day start and key before
                // saving; other segments show only when index is above zero.
                if (selection != null && selection.contains(t)) { t.reset(now); t.setDayStart(s.dayStart); t.setSegmentKey(idx); dirty.add(t) }
                else if (t.index > 0) entries.add(t)
            }
        }

        // Newest first, as groupByDay needs.
        if (entries.size > 1) entries.sortWith(ReverseTimeComparator())
        val grouped = groupByDay(entries)
        trainings = entries

        adapter?.setGroups(grouped)
        lastDays = dayList; lastSources = snapshots

        // With no groups the menu is hidden; otherwise it is shown in the icon state.
        if (grouped.isEmpty()) { no_data_view.visibility = View.VISIBLE; setHasOptionsMenu(false) }
        else { no_data_view.visibility = View.GONE; setHasOptionsMenu(true); setEditState(true, false) }
        logListSize(if (grouped.isEmpty()) 0 else grouped.size)
        // Every changed record is saved with the same now timestamp applied above.
        if (dirty.isNotEmpty()) StepUtils.updateRecordsModifiedAsync(context, ArrayList<app.track.Timestamped>(dirty), now)
    }

    /**
     * Map lifecycle calls here and in the pause, resume, stop, low-memory, save and destroy hooks
     * are forwarded to the adapter.
     */
    override fun onStart() { super.onStart(); adapter?.startMaps() }

    override fun onStop() { super.onStop(); adapter?.stopMaps() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = view.context
        // Unit type 0 means metric.
        isMetric = StepUtils.getUnitType(ctx) == 0
        rv_train_list.layoutManager = LinearLayoutManager(view.context)

        // per-language text scale, widened on screens wider than 360dp but never above 1
        val lang = LocaleUtils.getLanguageCode(ctx)
        val factor = when (lang) { "bg", "fa" -> 0.65f; "hr", "ko" -> 0.75f; "ja" -> 0.6f; "ar", "el", "in", "iw", "ru", "sr", "th", "uk", "vi" -> 0.7f; else -> 0.8f }
        val dp = ViewUtils.getScreenWidthDp(ctx)
        // The scale is the factor times width over 360. Example: ja at 411dp gives 0.6 × 411 / 360
        // ≈ 0.685.
        var scale = factor * (dp / 360.0f)
        // The cap matters only on wide screens. Below 360dp the scale is already under the factor;
        // at 600dp, 0.8 becomes 1.33, which is clamped to 1.
        if (!(dp < 360.0f) && !(scale < 1.0f)) scale = 1.0f

        adapter = HistoryAdapter(ArrayList(), savedInstanceState, scale)
        rv_train_list.adapter = adapter
        rv_train_list.itemAnimator = null
        adapter?.setSavedState(savedInstanceState)
        // The first rebuild arrives through the delayed handler message, after the listeners below
        // are set.
        loadTrainings(view.context)

        adapter?.setSelectionListener(object : HistoryAdapter.SelectionListener {
            override fun onSelectionChanged() {
                // Selection changes update the menu text only while in select mode.
                if (isEditing()) { Log.i(tag, "onViewCreated: ${hasSelected()}"); setEditState(false, hasSelected()) }
            }
        })
        // A long press shows the text state reading ensure, whatever is selected.
        adapter?.setLongClickListener(object : HistoryAdapter.LongClickListener { override fun onLongPress() = setEditState(false, true) })
    }

    override fun getTitleResId(): Int = R.string.history

    fun getFlags(): Int = 0

    override fun onLowMemory() { super.onLowMemory(); adapter?.pauseMaps() }

    override fun allowsBack(): Boolean {
        // Back is consumed to leave select mode.
        if (isEditing()) { exitEditMode(); return true }
        return super.allowsBack()
    }

    override fun onReceive(ctx: Context?, action: String, intent: Intent?) {
        // A list update goes through loadTrainings' identity check. A workout update clears
        // lastDays and posts a rebuild at once, but only when the handler exists.
        if (action == "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED") {
            ctx?.let { loadTrainings(it) }
        } else if (action == "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE") {
            handler?.apply {
                lastDays = null
                removeMessages(1)
                obtainMessage(1, null).sendToTarget()
            }
        }
    }

    private class ReverseTimeComparator : Comparator<TrackPoint> {
        /**
         * Arguments are swapped, so later timestamps sort first.
         */
        override fun compare(a: TrackPoint, b: TrackPoint): Int = compareValues(b.timestamp, a.timestamp)
    }

    private val tag: String = "HistoryFragment"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers follow the view lifecycle: the unit type drives isMetric, and both list
        // observers debounce a rebuild.
        getViewModel().unitType().observe(viewLifecycleOwner) { onSelectCountChanged(it) }
        getViewModel().stepList().observe(viewLifecycleOwner) { onTrainingListChanged(it) }
        getViewModel().workoutList().observe(viewLifecycleOwner) { onWorkoutChanged(it) }
    }

    companion object
}

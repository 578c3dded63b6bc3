/*
 * Shows recorded entries as a list grouped into dated sections: each header shows a group name and
 * each row shows one TrackPoint with either a route map or a cover image, plus distance, time,
 * calories and a third value that depends on the entry's kind. The value of item.sequence picks
 * the kind: 2 and 1 are read as workout-style entries and any other value gets a generic layout.
 * The host forwards its lifecycle through resumeMaps, suspendMaps, startMaps, stopMaps and
 * destroyMaps to every map view created so far. A long press or toggleSelectMode turns on
 * selection mode, where checkboxes mirror each point's isActive flag and leaving the mode collects
 * the checked entries.
 */
package app.history

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.track.EntryStore
import app.track.NamedList
import app.track.TrackPoint
import app.track.Workout
import app.track.Workout2
import app.timing.SelectionItem
import app.util.StepUtils
import app.util.EventLogger
import app.util.SpeedCalculator
import utils.ThemeUtils
import app.workout2.WorkoutUtils
import com.zaldadex.stepcounter.activity.ShareActivity
import format.DistanceFormatter
import app.web.NotificationHelper
import java.lang.ref.WeakReference
import kotlin.math.ceil
import com.google.android.gms.maps.MapView as MapController
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.SharePlanActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderAdapter
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderAdapter.HeaderViewHolder
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders.StickyHeaderAdapter.ItemViewHolder
import steptracker.stepcounter.pedometer.view.RouteTrackerView

/**
 * The scale argument multiplies the value and label text sizes set in each row holder.
 */
class HistoryAdapter(list: List<NamedList<TrackPoint>>, savedState: Bundle?, private val scale: Float) : StickyHeaderAdapter() {
    /**
     * Section and row indices from the base adapter index straight into this list, so a new list
     * must arrive through setGroups, which redraws every section.
     */
    private var groups: List<NamedList<TrackPoint>> = list
    var isSelectMode = false
        private set
    private var savedState: Bundle? = savedState
    /**
     * The resumed and visible flags remember the last lifecycle calls, so a map view created later
     * is brought up to the same level before it is shown.
     */
    private var resumed = false
    private var visible = false
    private var useMetric = false
    /**
     * Read once, from the first row created, and kept for every later bind; while it is null the
     * cover image falls back to resource 0.
     */
    private var cachedDarkMode: Boolean? = null
    private var selectionListener: SelectionListener? = null
    private var longClickListener: LongClickListener? = null
    /**
     * Held weakly so map views of discarded holders can be collected; each lifecycle loop skips
     * entries whose view is gone.
     */
    private val routeViews = ArrayList<WeakReference<MapController>>()
    /**
     * Title strings for sequence-1 entries, picked by workoutTarget / 10 - 1, so a target of 30
     * selects the third entry.
     */
    private val iconIds = intArrayOf(R.string.calorie_burner, R.string.stretching, R.string.frag_holder2_ab_plan, R.string.ten_minute_yoga_exercise)


    fun setSavedState(state: Bundle?) {
        savedState = state
    }

    override fun isHeaderSticky(group: Int): Boolean {
        return false
    }
    override fun hasHeader(group: Int): Boolean {
        return true
    }

    override fun getItemCountInSection(group: Int): Int = groups[group].items.size

    override fun getSectionCount(): Int = groups.size

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): DateHeaderHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history2_day, parent, false)
        return DateHeaderHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RouteItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history2_route, parent, false)
        val holder = RouteItemHolder(view)
        // The map view must get onCreate first, then onResume and onStart only if the host is
        // already in those states.
        holder.routeView.onCreate(null)
        if (resumed) {
            holder.routeView.onResume()
        }
        if (visible) {
            holder.routeView.onStart()
        }
        holder.routeView.attachOverlays()
        routeViews.add(WeakReference(holder.routeView))
        if (cachedDarkMode == null) {
            cachedDarkMode = ThemeUtils.isDarkMode(view.context)
        }
        return holder
    }

    fun destroyMaps() {
        for (routeView in routeViews) {
            routeView.get()?.onDestroy()
        }
    }

    fun pauseMaps() {
        for (routeView in routeViews) {
            routeView.get()?.onLowMemory()
        }
    }

    fun stopMaps() {
        visible = false
        for (routeView in routeViews) {
            routeView.get()?.onStop()
        }
    }

    fun startMaps() {
        visible = true
        for (routeView in routeViews) {
            routeView.get()?.onStart()
        }
    }

    fun saveMapStates(outState: Bundle) {
        val mapState = Bundle()
        for (routeView in routeViews) {
            routeView.get()?.onSaveInstanceState(mapState)
            mapState.clear()
        }
    }

    fun resumeMaps() {
        resumed = true
        for (routeView in routeViews) {
            routeView.get()?.onResume()
        }
    }

    fun suspendMaps() {
        resumed = false
        for (routeView in routeViews) {
            routeView.get()?.onPause()
        }
    }

    fun setGroups(list: List<NamedList<TrackPoint>>) {
        groups = list
        notifyAllSectionsDataSetChanged()
    }

    /**
     * Enabling while off switches the mode on, redraws and returns null. Enabling while on, or
     * disabling while off, changes nothing and returns null. Only disabling while on returns a
     * store, filled with the timestamp and sequence of every checked point. Those points are
     * unchecked as they are collected, so a second call finds nothing. Passing notify false leaves
     * the redraw to the caller.
     */
    fun toggleSelectMode(enable: Boolean, notify: Boolean): EntryStore? {
        if (enable && !isSelectMode) {
            isSelectMode = true
            notifyAllSectionsDataSetChanged()
            return null
        }
        if (enable || !isSelectMode) {
            return null
        }
        isSelectMode = false
        val active = EntryStore()
        for (i in groups.indices) {
            val items = groups[i].items
            for (j in items.indices) {
                val point = items[j]
                if (point.isActive) {
                    point.isActive = false
                    active.add(point.timestamp, point.sequence)
                }
            }
        }
        active.sort()
        if (notify) {
            notifyAllSectionsDataSetChanged()
        }
        return active
    }

    fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    fun setLongClickListener(listener: LongClickListener?) {
        longClickListener = listener
    }

    fun setUseMetric(metric: Boolean) {
        useMetric = metric
        notifyAllSectionsDataSetChanged()
    }

    /**
     * Headers show only the group's name.
     */
    override fun bindHeaderViewHolder(viewHolder: HeaderViewHolder, groupIndex: Int, itemIndex: Int) {
        val holder = viewHolder as DateHeaderHolder
        holder.dateView.text = groups[groupIndex].name
    }

    override fun bindItemViewHolder(
        viewHolder: ItemViewHolder,
        groupIndex: Int,
        itemIndex: Int,
        childIndex: Int
    ) {
        val holder = viewHolder as RouteItemHolder
        val item = groups[groupIndex].items[itemIndex]
        val cover: Int
        val label: Int
        val dataStr: String
        val item0: String
        val langSuffix: Int
        var routeInfo: Workout2?
        if (cachedDarkMode != null) {
            cover = if (cachedDarkMode!!) R.drawable.ic_step_record_cover_dark else R.drawable.ic_step_record_cover_light
        } else {
            cover = 0
        }
        // Picks the title (langSuffix) and third label. For sequence 2, Workout.type 1 gets the
        // running title with a distance-unit label, type 2 gets the stair-climbing title, and
        // other types get a generic title with rep2 when index is 1 and rep otherwise.
        if (item.sequence == 2) {
            val w = item as Workout
            if (w.type == 1) {
                langSuffix = R.string.calorie_running
                if (!useMetric) {
                    label = R.string.percent_or_mi
                } else {
                    label = R.string.percent
                }
            } else if (w.type == 2) {
                langSuffix = R.string.stair_climbing
                if (!useMetric) {
                    label = 2131886927
                } else {
                    label = 2131886922
                }
            } else {
                langSuffix = 2131886938
                label = if (w.index == 1) R.string.rep2 else R.string.rep
            }
        } else if (item.sequence == 1) {
            val w = item as Workout
            // With workoutTarget 10, n is 0 and the first title is used. A target of 5 gives -1
            // and a target of 50 gives 4; both fall outside the four titles and take the generic
            // one.
            val n = w.workoutTarget / 10 - 1
            langSuffix = if (n >= 0 && n < iconIds.size) iconIds[n] else 2131886938
            label = if (!useMetric) R.string.percent_or_mi else R.string.percent
        } else {
            langSuffix = 2131886938
            label = if (item.index == 1) R.string.rep2 else R.string.rep
        }
        val time = if (useMetric) R.string.km_hour else R.string.mi_hour
        holder.routeImage.setImageResource(cover)
        holder.titleText.setText(langSuffix)
        holder.labelText.setText(time)
        holder.primaryLabelText.text = ""
        holder.secondaryLabelText.setText(R.string.calories_history)
        holder.tertiaryLabelText.setText(label)
        // A one-element array lets formatDistance hand a flag back to this method; a map is drawn
        // only when the flag stays false.
        val isKm = booleanArrayOf(false)
        // accuracy is divided by 1000 to give kilometres, which the imperial branch then converts
        // to miles; 2500 shows as 2.5 km or about 1.55 mi.
        val accuracy = if (useMetric) {
            item.accuracy / 1000f
        } else {
            SpeedCalculator.kilometersToMiles(item.accuracy / 1000f)
        }
        dataStr = NotificationHelper.formatDistance(accuracy, isKm)
        holder.dataText.setText(dataStr)

        // Only entries of sequence 1 or 2 whose info carries route points, and whose distance flag
        // stayed false, show a live map.
        var hasMap: Boolean
        if (item.sequence == 2) {
            val w = item as Workout
            val info = w.info
            hasMap = info.points != null && !isKm[0]
            routeInfo = info
        } else if (item.sequence == 1) {
            val w = item as Workout
            val info = w.info
            hasMap = if (info.points != null && !isKm[0]) {
                true
            } else {
                false
            }
            routeInfo = info
        }
        else{
            hasMap = false
            routeInfo = null
        }
        // INVISIBLE rather than GONE keeps the unused view's space, so the map and the cover image
        // fill the same area and the row keeps its height.
        if (hasMap) {
            holder.routeImage.visibility = View.INVISIBLE
            holder.routeView.visibility = View.VISIBLE
            holder.routeView.setMapRouteInfo(routeInfo)
        } else {
            holder.routeImage.visibility = View.VISIBLE
            holder.routeView.visibility = View.INVISIBLE
        }
        // The time column defaults to item.speed; workouts below may replace it.
        holder.primaryValueText.text = DistanceFormatter.formatTime(item.speed.toInt())
        if (item.sequence == 2) {
            val w = item as Workout
            // Stair-climbing workouts whose target is not 1 show averageSpeed as their time, so
            // the speed computed below uses the same field.
            holder.primaryValueText.text = DistanceFormatter.formatTime(if (w.type == 2 && w.target != 1) w.averageSpeed.toInt() else w.speed.toInt())
            if (w.type == 1) {
                // Running shows pace from distance divided by time, passing 0 when the time is
                // zero instead of dividing by it. calcPace gets unit flag 0 for metric and 1 for
                // imperial.
                var speed = 0f
                if (w.speed > 0.0f) {
                    speed = w.accuracy / w.speed
                }
                item0 = DistanceFormatter.formatPace(WorkoutUtils.calcPace(speed, if (useMetric) 0 else 1).toInt())
            } else if (w.type == 2) {
                var speed = 0f
                if (w.target == 1) {
                    if (w.speed > 0.0f) {
                        if (StepUtils.isLogEnabled()) {
                            Log.e("test-", "time: " + w.speed)
                        }
                        speed = w.accuracy / w.speed
                    }
                } else {
                    if (w.averageSpeed > 0.0f) {
                        if (StepUtils.isLogEnabled()) {
                            Log.e("test-", "motionTime: " + w.averageSpeed)
                        }
                        speed = w.accuracy / w.averageSpeed
                    }
                }
                // With distance in metres and time in seconds, multiplying by 3.6 gives km/h; for
                // example, 1000 m in 300 s is about 3.33 m/s, or 12.0 km/h.
                if (!useMetric) {
                    speed = SpeedCalculator.kilometersToMiles(speed * 3.6f)
                } else {
                    speed *= 3.6f
                }
                // The cap keeps the shown value at most four characters with one decimal.
                if (speed > 99.9) {
                    speed = 99.9f
                }
                // This formatting uses the default locale, so some locales show a comma as the
                // decimal separator.
                item0 = java.lang.String.format("%.1f", speed)
            } else {
                item0 = w.index.toString()
            }
        } else if (item.sequence == 1) {
            item0 = DistanceFormatter.formatPace(WorkoutUtils.calcPace(if (item.speed > 0.0f) item.accuracy / item.speed else 0f, if (useMetric) 0 else 1).toInt())
        }
        else {
            item0 = item.index.toString()
        }
        // Calories come from the altitude field, truncated toward zero.
        holder.secondaryValueText.text = item.altitude.toInt().toString()
        holder.tertiaryValueText.text = item0
        val checkBox = holder.checkBox
        if (isSelectMode) {
            // The old listener is removed before isChecked is set, so a recycled checkbox cannot
            // write this row's state into the item it showed before. The new listener is bound to
            // this row's item.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.isActive
            checkBox.setOnCheckedChangeListener { _, isChecked -> item.isActive = isChecked }
            checkBox.visibility = View.VISIBLE
        } else {
            checkBox.visibility = View.GONE
        }
    }

    /**
     * Called after a row click toggles a checkbox in selection mode.
     */
    interface SelectionListener {
        fun onSelectionChanged()
    }

    /**
     * Called once a long press has switched the adapter into selection mode.
     */
    interface LongClickListener {
        fun onLongPress()
    }

    inner class DateHeaderHolder(view: View) : HeaderViewHolder(view) {
        val dateView = view.findViewById<TextView>(R.id.tv_date)!!
    }

    /**
     * Row clicks and long presses are handled by the holder itself, which reads its position at
     * event time.
     */
    inner class RouteItemHolder(view: View) : ItemViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        val checkBox = view.findViewById<AppCompatCheckBox>(R.id.check_box)!!
        val routeView = view.findViewById<RouteTrackerView>(R.id.rtv_route)!!
        val routeImage = view.findViewById<ImageView>(R.id.iv_route)!!
        val titleText = view.findViewById<TextView>(R.id.tv_title)!!
        val dataText = view.findViewById<TextView>(R.id.tv_data)!!
        val primaryValueText = view.findViewById<TextView>(R.id.tv_data0)!!
        val secondaryValueText = view.findViewById<TextView>(R.id.tv_data1)!!
        val tertiaryValueText = view.findViewById<TextView>(R.id.tv_data2)!!
        val labelText = view.findViewById<TextView>(R.id.tv_label)!!
        val primaryLabelText = view.findViewById<TextView>(R.id.tv_label0)!!
        val secondaryLabelText = view.findViewById<TextView>(R.id.tv_label1)!!
        val tertiaryLabelText = view.findViewById<TextView>(R.id.tv_label2)!!

        init {
            view.context
            // Sizes are in sp and rounded up; at scale 1.1, values become 16 (from 15.4) and
            // labels become 14 (from 13.2).
            primaryValueText.textSize = ceil((scale * 14.0f).toDouble()).toFloat()
            secondaryValueText.textSize = ceil((scale * 14.0f).toDouble()).toFloat()
            tertiaryValueText.textSize = ceil((scale * 14.0f).toDouble()).toFloat()
            primaryLabelText.textSize = ceil((scale * 12.0f).toDouble()).toFloat()
            secondaryLabelText.textSize = ceil((scale * 12.0f).toDouble()).toFloat()
            tertiaryLabelText.textSize = ceil((scale * 12.0f).toDouble()).toFloat()
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        /**
         * Positions can be negative when the holder is no longer bound, so such clicks are
         * ignored. In selection mode a click toggles the point and its checkbox. Otherwise
         * sequence 2 opens the workout share screen and sequence 1 opens the plan share screen.
         */
        override fun onClick(v: View) {
            EventLogger.logEventWithTimestamp(v.context, "点击", "MyPlan", "锻炼记录", null)
            val group = section
            val item = positionInSection
            if (group >= 0 && item >= 0) {
                val point = groups[group].items[item]
                if (isSelectMode) {
                    point.isActive = !point.isActive
                    checkBox.isChecked = point.isActive
                    selectionListener?.onSelectionChanged()
                } else if (point.sequence == 2) {
                    val w = point as Workout
                    EventLogger.logEventWithValues(v.context, "history页", "history_click_train", null)
                    ShareActivity.start(
                        v.context, w.workoutTarget,
                        w.typeValue,
                        w.goalMillis,
                        w.timestamp,
                            null,
                            false,
                        0
                    )
                } else if (point.sequence == 1) {
                    // Sequence-1 points are read here as SelectionItem to get the plan fields
                    // passed to the share screen.
                    val plan = point as SelectionItem
                    EventLogger.logEventWithValues(v.context, "history页", "history_click_train", null)
                    SharePlanActivity.launch(
                        v.context,
                        plan.workoutTarget,
                        plan.typeValue,
                        plan.goalMillis,
                        plan.timestamp,
                        null,
                        false
                    )
                }
            }
        }

        /**
         * Returning true consumes the press, so no click follows it. When selection mode is
         * already on, false is returned and the press passes on unchanged.
         */
        override fun onLongClick(view: View): Boolean {
            if (!isSelectMode) {
                isSelectMode = true
                val group = section
                val item = positionInSection
                if (group >= 0 && item >= 0) {
                    // The pressed row starts out checked. notifyAllSectionsDataSetChanged() then shows every
                    // checkbox.
                    groups[group].items[item].isActive = true
                    notifyAllSectionsDataSetChanged()
                    longClickListener?.onLongPress()
                    return true
                }
            }
            return false
        }
    }
}

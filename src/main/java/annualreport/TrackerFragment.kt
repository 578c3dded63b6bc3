/*
 * Inflates the tracker page and routes both of its entries to the same workout activity, told
 * apart by the type passed: 1 to start a workout, 2 for history. The page also keeps whether it is
 * the one shown, set from outside through isTargetSelected.
 */
package annualreport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaldadex.stepcounter.activity.NewTrainingActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.R

/**
 * The GPS workout page beside Today: a start button that opens the workout start page (walk, run or
 * ride), and a history entry that opens the workout history.
 */
class TrackerFragment : BasePositionFragment() {
    /** Whether the page is the one shown in its pager. */
    var targetSelected = false
        private set

    /**
     * Despite its name, this is the public way to set targetSelected, whose own setter is private.
     */
    fun isTargetSelected(selected: Boolean) {
        targetSelected = selected
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_tracker, container, false)
        // The !! means the layout must hold this view; a missing id throws when the page is built.
        root.findViewById<View>(R.id.tv_start_workout)!!.setOnClickListener {
            NewTrainingActivity.startWithType(it.context, 1)
        }
        root.findViewById<View>(R.id.tv_history)!!.setOnClickListener {
            NewTrainingActivity.startWithType(it.context, 2)
        }
        return root
    }

    override fun getTitleRes(): Int = R.string.tab_title_tracker

    override fun getPageName(): String = "TrackerFragment"

    companion object {
        /** The page is the same in and out of tab mode. */
        fun newInstance(isTab: Boolean): TrackerFragment = TrackerFragment()
    }
}

/*
 * Asks the adapter to rebind the first and last visible rows whenever the list's height changes
 * between two non-zero values. This only happens when FlagManager's flags are enabled and
 * FeatureChecks.isReady passes, and any exception raised during that work is printed and dropped.
 */
package steptracker.stepcounter.pedometer.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.uiflags.FlagManager
import app.workout2.FeatureChecks

class MainRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    // Rebinds the first and last visible items
    private fun refreshEdgeItems() {
        try {
            if (context == null) {
                return
            }
            if (!FlagManager.INSTANCE.getFlags(context).enabled || !FeatureChecks.isReady(
                    context
                )
            ) {
                return
            }
            if (!FlagManager.INSTANCE.getFlags(context).enabled || adapter == null) {
                return
            }
            // Only a LinearLayoutManager or one of its subclasses can report visible positions;
            // with any other manager the refresh is skipped.
            val layoutManager = layoutManager as? LinearLayoutManager
            val adapter = getAdapter()
            if (layoutManager == null || adapter == null) {
                return
            }
            val firstPos = layoutManager.findFirstVisibleItemPosition()
            val lastPos = layoutManager.findLastVisibleItemPosition()
            val itemCount = adapter.itemCount
            // The visible-position lookups return -1 when nothing is shown, so this range check
            // skips that case.
            if (firstPos in 0 until itemCount) {
                adapter.notifyItemChanged(firstPos)
            }
            if (lastPos in 0 until itemCount) {
                adapter.notifyItemChanged(lastPos)
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips the first layout (oldh is 0), a collapse to a height of 0, and changes that affect
        // only the width.
        if (h == 0 || oldh == 0 || h == oldh) {
            return
        }
        refreshEdgeItems()
    }
}

package steptracker.stepcounter.pedometer.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import config.ConfigManager
import utils.AppUtils

class MainRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    // Rebinds the first and last visible items
    private fun refreshEdgeItems() {
        try {
            if (context == null) {
                return
            }
            if (!ConfigManager.getConfig(context).isEnabled() || !AppUtils.isActive(
                    context
                )
            ) {
                return
            }
            if (!ConfigManager.getConfig(context).isEnabled() || adapter == null) {
                return
            }
            val layoutManager = layoutManager as? LinearLayoutManager
            val adapter = getAdapter()
            if (layoutManager == null || adapter == null) {
                return
            }
            val firstPos = layoutManager.k2()
            val lastPos = layoutManager.n2()
            val itemCount = adapter.itemCount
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
        if (h == 0 || oldh == 0 || h == oldh) {
            return
        }
        refreshEdgeItems()
    }
}

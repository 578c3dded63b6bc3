/*
 * Fragments re-apply a status read under keyUiStatus whenever they become visible, and the
 * companion builds or reuses a fragment and stores that status in it.
 */
package app.ui3

import androidx.fragment.app.FragmentManager

abstract class WorkoutMainFragment : BaseTrackingFragment() {

    abstract fun getWorkoutType(): Int

    abstract fun isFragmentReady(): Boolean

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
           setState(getUiStatus())
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment still resumes, so the status is applied only while shown;
        // onHiddenChanged covers the later reveal.
        if (!isHidden) {
            setState(getUiStatus())
        }
    }

    private fun getUiStatus() = getArgInt("keyUiStatus", 0)

    companion object {
        fun <T : WorkoutMainFragment> newInstance(
            fragmentManager: FragmentManager,
            clazz: Class<T>,
            uiStatus: Int
        ): T {
            // Reuse a fragment already registered under the class name only if it has the requested type
            val existing = fragmentManager.findFragmentByTag(clazz.name)
            @Suppress("UNCHECKED_CAST")
            val fragment =
                if (clazz.isInstance(existing)) existing as T else clazz.newInstance()
            // Reused fragments get the key written too, so the caller's uiStatus is the one passed
            // on.
            fragment.putArgInt("keyUiStatus", uiStatus)
            return fragment
        }
    }
}

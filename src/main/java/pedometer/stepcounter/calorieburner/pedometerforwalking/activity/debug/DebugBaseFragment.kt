/*
 * Base for debug screens: a subclass names its layout and wires its views in setupViews, which
 * runs once the inflated root exists. setCommonEditInputInt binds an EditText to an int
 * preference, filling it through StepUtils when called and writing the parsed text back each time
 * the fragment pauses.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity.debug

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.TextDecoder
import app.util.StepUtils

abstract class DebugBaseFragment : Fragment() {
    private val logTag = TextDecoder.decode("", "")
    private var resumed: Boolean = false

    abstract fun getLayoutId(): Int

    abstract fun setupViews(rootView: View, savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Make the root view consume clicks
        view.setOnClickListener {
        }
        setupViews(view, savedInstanceState)
    }


    /**
     * Call only once the view exists, e.g. from setupViews, because requireView throws earlier.
     * Passing null to accessIntPref yields the stored int or the default, while the pause handler
     * passes the parsed value to store it. Each call adds one more observer to the fragment
     * lifecycle, so call it once per field.
     */
    fun setCommonEditInputInt(id: Int, prefKey: String, default: Int) {
        val editInput = requireView().findViewById<EditText>(id)!!
        val intValue = StepUtils.accessIntPref(requireContext(), prefKey, null, default)
        editInput.setText(intValue.toString())
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                val input = editInput.text.toString()
                // Blank text saves the default; toInt throws NumberFormatException on text such as
                // "1.5" or on digits beyond the Int range.
                val v = if (!TextUtils.isEmpty(input)) input.toInt() else default
                StepUtils.accessIntPref(requireContext(), prefKey, v, default)
            }
        })
    }
}

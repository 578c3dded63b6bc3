/*
 * Gives each view of activity_tracking.xml as an extension property on Activity.
 */
package kotlinx.android.synthetic.main.activity_tracking

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import pedometer.stepcounter.calorieburner.pedometerforwalking.R

// The views of activity_tracking.xml by id, as the retired Kotlin synthetic import gave them to
// TrackingActivity.

val Activity.cl_root: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.cl_root)!!

/**
 * Each access calls findViewById again. The !! throws NullPointerException when the current
 * content view has no view with that id.
 */
val Activity.iv_map_snapshot: ImageView
    get() = findViewById<ImageView>(R.id.iv_map_snapshot)!!

val Activity.view_background: View
    get() = findViewById<View>(R.id.view_background)!!

package kotlinx.android.synthetic.main.activity_tracking

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import pedometer.stepcounter.calorieburner.pedometerforwalking.R

// Stands in for the view accessors that the retired Kotlin Android Extensions plug-in generated
// for layout activity_tracking: each property looks its view up by id.
val Activity.cl_root: ViewGroup get() = findViewById(R.id.cl_root)
val Activity.iv_map_snapshot: ImageView get() = findViewById(R.id.iv_map_snapshot)
val Activity.view_background: View get() = findViewById(R.id.view_background)

/*
 * Constant aliases for the progress bar and count view ids in the voice coach's start dialog.
 */
package prefs;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** View ids in the voice coach's layouts. */
public class IdRes {
    public static final int progressBar = R.id.tts_progress_bar;
    public static final int progressText = R.id.tts_progress_text;
}

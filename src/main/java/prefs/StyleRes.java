package prefs;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The voice coach's layouts. */
public class StyleRes {
    /** The engine start dialog's body: a progress bar and its count. */
    public static final int progressLayout = R.layout.tts_init_progress;
}

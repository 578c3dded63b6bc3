/*
 * Starts, reconfigures and stops a Type2 step counter, passing it a value derived from the saved
 * sensitivity for the shared static mode.
 */
package app.counter;

import android.content.Context;

import com.zaldadex.pedometer.stepcounter.counter.type2.Type2;

import app.sensitivity.SensitivityPrefs;

public class StepCounterWarmUp extends Type2 {
	public static int mode = 3;

	public void start(Context context, StepListener listener) {
		// Sensitivity s maps to (2s - 1) * 10, so s = 3 gives 50.
		init(listener, (SensitivityPrefs.get(context, mode) * 2 - 1) * 10);
	}

	public void destroy() {
		deInit();
	}

	public void refreshSettings(Context context) {
		updateSettings((SensitivityPrefs.get(context, mode) * 2 - 1) * 10);
	}
}

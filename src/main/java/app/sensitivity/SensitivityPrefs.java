/*
 * Reads and writes one int under a fixed key in the prefs returned by PrefsHelper.prefs. The value
 * is stored as given, and the caller supplies the default. set uses apply(), so later reads in
 * this process see the value at once while the disk write happens in the background.
 */
package app.sensitivity;

import android.content.Context;

import app.steps.PrefsHelper;

/**
 * The step sensitivity level (1..5) as the counter service reads it from its "service" prefs.
 */
public class SensitivityPrefs {
    private static final String KEY = "key_sensitivity_new_2";

    public static int get(Context context, int defaultValue) {
        return PrefsHelper.prefs(context).getInt(KEY, defaultValue);
    }

    public static void set(Context context, int value) {
        PrefsHelper.prefs(context).edit().putInt(KEY, value).apply();
    }
}

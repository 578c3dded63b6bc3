/*
 * Reads remote-config switches stored as strings in a private SharedPreferences file; checkContext
 * is a guard callers run first and catch.
 */
package pg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the stored remote-config values that switch ads and features; a key with no stored value
 * gives the caller's default.
 */
public class AdUtils {
    private static final String PREFS = "remote_config_values";

    /** Throws when there is no usable context, so the caller can skip its work. */
    public static void checkContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalStateException("no context");
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = getPrefs(context).getString(key, null);
        // Values are stored as text: " true " trims to true, any other text such as "yes" gives
        // false, and only a missing key gives the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}

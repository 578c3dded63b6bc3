/*
 * Provides one shared instance over the private "permission_guide" prefs file. The getters return
 * "" or 0 for a missing key. The setters use apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The permission guide's own preferences (cached config, last check time, language).
 */
public class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Using the application context means the activity passed in is not held. The file is
        // opened by name on each call, and Android returns its cached instance.
        return context.getApplicationContext().getSharedPreferences("permission_guide", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

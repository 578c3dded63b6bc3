/*
 * Opens the private "settings_store" SharedPreferences, and Android hands back the same cached
 * instance for that name on every call within a process.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's "settings_store" prefs file, cleared with the rest of the local data.
 */
public class SettingsStore {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("settings_store", Context.MODE_PRIVATE);
    }
}

package ads2;

import android.content.Context;
import android.content.SharedPreferences;

import app.lifecycle.TextDecoder;

public final class AdPreferences {
    // Shared preferences instance
    private static SharedPreferences prefs;

    // Editor instance for modifying shared preferences
    private static SharedPreferences.Editor editor;

    // Private constructor to prevent instantiation
    private AdPreferences() {
    }

    /**
     * The cached preferences and editor are static, so every caller shares them through this
     * instance.
     */
    public static final AdPreferences INSTANCE = new AdPreferences();

    // Retrieves the editor for shared preferences, initializing it if necessary
    private final SharedPreferences.Editor getEditor(Context context) {
        // One editor is reused for all writes; each apply commits its change to disk
        // asynchronously.
        if (editor == null) {
            // Initialize the editor with the SharedPreferences instance
            editor = getPrefs(context).edit();
        }
        return editor;
    }

    // Retrieves a SharedPreferences instance, initializing it if necessary
    private final SharedPreferences getPrefs(Context context) {
        // Only the first context passed in opens the file; later contexts are not used.
        if (prefs == null) {
            // Get the shared preferences for the application
            prefs = context.getSharedPreferences(TextDecoder.decode("AHArdBNpNmMGaQ==", "testflag"), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    // Retrieves the stored revenue value from shared preferences
    public final float getRevenue(Context context) {
        // Returns 0 until a value has been saved.
        return getPrefs(context).getFloat(TextDecoder.decode("B2EdYxppPXIBYRRDB2MHZQ==", "testflag"), 0.0f);
    }

    // Saves the revenue value to shared preferences
    public final void saveRevenue(Context context, float revenue) {
        getEditor(context).putFloat(TextDecoder.decode("B2EdYxppPXIBYRRDB2MHZQ==", "testflag"), revenue).apply();
    }
}

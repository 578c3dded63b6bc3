/*
 * Static wrapper over one private SharedPreferences file (mode 0), with reads and writes
 * serialized on the class lock.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static synchronized boolean getBoolean(Context c, String key, boolean defaultValue) {
        return getPrefs(c).getBoolean(key, defaultValue);
    }

    private static synchronized SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences("SevenMins-TTS", 0);
    }

    /**
     * Not synchronized, unlike the other methods. It returns the same file for callers that need
     * the object itself.
     */
    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("SevenMins-TTS", 0);
    }

    public static synchronized String getString(Context c, String key, String defValue) {
        return getPrefs(c).getString(key, defValue);
    }

    public static synchronized void putBoolean(Context c, String key, boolean value) {
        // apply returns at once and writes to disk in the background.
        getPrefs(c).edit().putBoolean(key, value).apply();
    }

    public static synchronized void putString(Context c, String key, String value) {
        getPrefs(c).edit().putString(key, value).apply();
    }

    public static synchronized void commitString(Context c, String key, String value) {
        // commit writes on the calling thread, and its success result is discarded.
        getPrefs(c).edit().putString(key, value).commit();
    }
}

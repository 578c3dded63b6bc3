/*
 * Keeps one shared SharedPreferences-backed store for the process and exposes typed get and put
 * calls on it. The file is opened under a fixed decoded name, on the context that
 * StepUtils.getDeviceProtectedContext returns. The first context given to getInstance decides the
 * file, and later contexts are ignored.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.lifecycle.TextDecoder;
import app.ui.PrefsWrapper;
import app.util.StepUtils;

public class PrefsStore {
    private static final String PREFS_NAME = TextDecoder.decode("BGEYay1wBWEAXxdyA2Zz", "testflag");
    private static PrefsStore instance = null;
    private SharedPreferences prefs;

    protected PrefsStore(Context context) {
        Context testContext = StepUtils.getDeviceProtectedContext(context, PREFS_NAME);
        // Mode 0 is Context.MODE_PRIVATE. Every read and write in this class goes through the
        // PrefsWrapper built here.
        prefs = new PrefsWrapper(testContext.getSharedPreferences(PREFS_NAME, 0));
    }

    public static PrefsStore getInstance(Context context){
        if (instance == null) {
            instance = new PrefsStore(context);
        }

        return instance;
    }

    public void clearAll() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            // Clearing all data from Shared Preferences
            editor.clear();
            // commit writes synchronously, so the clear has finished when clearAll returns, unlike
            // the put methods.
            editor.commit();
        }
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply returns without waiting for the disk write, unlike the commit in clearAll.
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}

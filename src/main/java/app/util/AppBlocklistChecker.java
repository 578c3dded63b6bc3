/*
 * Provides one shared instance that reads a boolean from the preferences StepUtils.getMainPrefs
 * returns.
 */
package app.util;

import android.content.Context;

/**
 * Whether this install is on the remote block list. The result is cached in the app's preferences
 * under key_blocklisted once known; null while it never was.
 */
public class AppBlocklistChecker {
    private static final AppBlocklistChecker instance = new AppBlocklistChecker();

    public static AppBlocklistChecker getInstance() {
        return instance;
    }

    public Boolean getCachedResult(Context context, boolean refresh) {
        // The contains check separates a stored false from a key that was never written. An
        // unknown key gives null, and the getBoolean default is never reached.
        if (!StepUtils.getMainPrefs(context).contains("key_blocklisted")) {
            return null;
        }
        return StepUtils.getMainPrefs(context).getBoolean("key_blocklisted", false);
    }
}

/*
 * Both calls only write to the system log under one tag; logEvent prefixes the name with "event".
 */
package app.analytics;

import android.util.Log;

/** The app's event and breadcrumb log; lines go to the system log. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logEvent(String name) {
        Log.i(TAG, "event " + name);
    }
}

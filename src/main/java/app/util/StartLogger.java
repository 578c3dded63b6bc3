/*
 * Provides one shared instance whose log method writes the message to logcat at debug level under
 * the tag "StartLogger".
 */
package app.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs the service starts that StepUtils makes.
 */
public class StartLogger {
    private static final StartLogger instance = new StartLogger();

    public static StartLogger getInstance() {
        return instance;
    }

    public void log(Context context, String message) {
        Log.d("StartLogger", message);
    }
}

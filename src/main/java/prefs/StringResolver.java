/*
 * Writes each message at debug level under the TtsManager tag, so it shows among that tag's log
 * lines.
 */
package prefs;

import android.content.Context;
import android.util.Log;

/** Debug log of the voice coach's start. */
public class StringResolver {
    public static void log(Context context, String message) {
        Log.d("TtsManager", message);
    }
}

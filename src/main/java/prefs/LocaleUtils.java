/*
 * Parses the stored voice language tag into a Locale and passes the result on to TtsManager.
 */
package prefs;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/** Turns the stored voice language ("en-US", "en_US" or "en") into a Locale. */
public class LocaleUtils {

    public static Locale getLocale(Context context, String language, Locale fallback) {
        // A null or empty language gives the fallback unchanged.
        if (TextUtils.isEmpty(language)) return fallback;
        String[] parts = language.split("[-_]");
        // Example: "en-US" and "en_US" both give language en and country US; anything after a
        // second separator is dropped.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Makes the stored voice language, or the device's language, the one the engine is set to once it has started. */
    public static void initLocale(Context context, String language) {
        TtsManager.getInstance(context).setLocale(getLocale(context, language, Locale.getDefault()));
    }
}

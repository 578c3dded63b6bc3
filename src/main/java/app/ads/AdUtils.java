package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the remote configuration values that the app keeps in its "remote_config" prefs, and
 * holds whether a full-screen ad is showing.
 */
public class AdUtils {
    /** Set by the ad controllers while a full-screen ad is on screen. */
    public static boolean adShowing = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static String getRemoteConfigABTest(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static boolean isAdShowing(Context context) {
        return adShowing;
    }
}

/*
 * Maps a number to a string resource through a switch and loads that resource from the context.
 */
package app.web;

import android.content.Context;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The voice coach's sentence patterns, by the numbers the workout code asks for them with. */
public class DeviceChecks {

    /** The pattern for formatId in the app's language (language -1); "%s" when the id is unknown. */
    public static String getFormat(Context context, int language, int formatId) {
        int res;
        switch (formatId) {
            case 7: res = R.string.stretch_paused; break;
            case 8: res = R.string.voice_resumed; break;
            case 11: res = R.string.voice_format_time; break;
            case 12: res = R.string.voice_format_calories; break;
            case 13: res = R.string.voice_format_distance; break;
            case 14: res = R.string.voice_format_pace; break;
            case 16: res = R.string.voice_format_minutes; break;
            case 27: res = R.string.voice_format_seconds; break;
            // An unknown id gives "%s", which formats one argument unchanged: String.format("%s",
            // "5 km") is "5 km".
            default: return "%s";
        }
        // getString resolves the resource in the locale of the context's current configuration.
        return context.getString(res);
    }
}

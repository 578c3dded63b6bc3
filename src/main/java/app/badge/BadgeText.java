/*
 * Adds up each unlock track's current level plus one, skipping tracks below level 0. It then
 * compares that total with the total last saved in the main preferences. The result is a red-dot
 * label, plain text, or, when updateCount is set, the new total is stored and null is returned.
 */
package app.badge;

import android.content.Context;
import android.content.SharedPreferences;

import app.lifecycle.TextDecoder;
import app.util.SpanText;
import app.unlock.UnlockTrack;
import app.util.StepUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class BadgeText {
    public static CharSequence getBadgeText(Context context, boolean updateCount) {
        SharedPreferences preferences = StepUtils.getMainPrefs(context);
        int level = 0;
        for (UnlockTrack track : UnlockTrack.getAllTracks(context)) {
            int currentLevel = track.getCurrentLevel();
            if (currentLevel >= 0) {
                // Level 0 still counts as 1, so tracks at levels 0 and 2 give a total of 4.
                level += currentLevel + 1;
            }
        }
        // A red dot marks a total not yet acknowledged; updateCount stores the current total.
        if (preferences.getInt(TextDecoder.decode("EmMcXxlfCGMGXwRudA==", "testflag"), 0) < level) {
            if (updateCount) {
                preferences.edit().putInt(TextDecoder.decode("EmMcXxlfCGMGXwRudA==", "testflag"), level).apply();
                return null;
            }
            return SpanText.createIconText(context, String.valueOf(level), R.drawable.shape_red_dot, -1);
        }
        return String.valueOf(level);
    }
}

/*
 * Static switches for the achievement pages: a tap-interval flag kept only in memory, and a stored
 * flag for the new-achievements page.
 */
package prefs;

import android.content.Context;

import app.util.StepUtils;

/**
 * Small app settings of the achievement and year-report pages.
 */
public class AppSettings {
    /** Longer tap debounce (1500 ms instead of 1000) on the share buttons; off by default. */
    public static boolean longClickInterval = false;

    public static boolean useLongClickInterval() {
        return longClickInterval;
    }

    /** Remembers that the new-achievements page has been shown. */
    public static void setNewAchievementShown(Context context, boolean shown) {
        // The key must stay the same wherever this flag is read.
        StepUtils.accessBooleanPref(context, "key_new_achievement_shown", shown, false);
    }
}

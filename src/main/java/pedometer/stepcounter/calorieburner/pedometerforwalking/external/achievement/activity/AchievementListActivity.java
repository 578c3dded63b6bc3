/*
 * Reuses the container's whole fragment-selection logic and changes only which activity class
 * start launches, plus a static entry-source marker.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import android.content.Context;
import android.content.Intent;

import nh.SettingsHelper;

public class AchievementListActivity extends AchievementContainerActivity {
    /** Where the achievement pages were last opened from (13: the Today card). */
    public static int entrySource = -1;

    public static void markEntrySource(Context context, int source) {
        entrySource = source;
    }

    /**
     * Static, so this hides the parent's start rather than overriding it; startIfValid still opens
     * the parent class.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, AchievementListActivity.class);
        intent.putExtra("key_item_type", mode);
        SettingsHelper.startActivitySafely(context,intent);
    }
}

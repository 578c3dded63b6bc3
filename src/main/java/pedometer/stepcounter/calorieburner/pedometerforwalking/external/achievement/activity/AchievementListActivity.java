package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import android.content.Context;
import android.content.Intent;

import nh.SettingsHelper;

/**
 * Uses the parent's extra key, so the parent's onCreate picks the page. Only the launched class
 * differs.
 */
public class AchievementListActivity extends AchievementContainerActivity {

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, AchievementListActivity.class);
        intent.putExtra("key_item_type", mode);
        SettingsHelper.startActivitySafely(context,intent);
    }
}

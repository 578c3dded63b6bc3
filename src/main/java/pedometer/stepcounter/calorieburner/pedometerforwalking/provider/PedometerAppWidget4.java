/*
 * Builds a widget that shows the shared content plus a badge chosen from the step total.
 * badgeIcons and badgeThresholds are parallel arrays, so entry i of each must stay aligned and the
 * thresholds must stay in ascending order.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.widget.RemoteViews;

import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Implementation of App Widget
 */
public class PedometerAppWidget4 extends AppWidgetBase {

    static int[] badgeIcons = {
            R.drawable.badge_0,
            R.drawable.badge_1,
            R.drawable.badge_2,
            R.drawable.badge_3,
            R.drawable.badge_4,
            R.drawable.badge_5,
            R.drawable.badge_6,
    };

    static int[] badgeThresholds = {
            0, 5000, 10000, 15000, 50000, 80000, 120000
    };

    public static RemoteViews buildViews(Context context, int minWidth, int minHeight, int maxWidth,
            int maxHeight) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_4);
        populateViews(context, views, minWidth, minHeight, maxWidth, maxHeight, 3, 1);
        int badgeRes = 0;
        // The total is the stored base step count plus the offset field inherited from
        // AppWidgetBase.
        int steps = SettingsHelper.getBaseSteps(context, 0) + stepOffset;
        // Scanning from the highest threshold down picks the largest one reached. For 12000 steps
        // the checks against 120000 through 15000 fail, 10000 at index 2 matches, and badge_2 is
        // shown. A negative total matches nothing and leaves badgeRes at 0.
        for (int i = badgeThresholds.length - 1; i >= 0; i--) {
            if (steps >= badgeThresholds[i]) {
                badgeRes = badgeIcons[i];
                break;
            }
        }
        views.setImageViewResource(R.id.aa_iv_badges, badgeRes);
        return views;
    }

    @Override
    RemoteViews createViews(Context context, int minWidth, int minHeight, int maxWidth,
            int maxHeight) {
        return buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
    }

}

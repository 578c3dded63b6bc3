/*
 * Home-screen widget provider using the aa_widget_7 layout that also shows a badge chosen by
 * today's step count.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.widget.RemoteViews;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import nh.SettingsHelper;

public class PedometerAppWidget7 extends BaseWidgetProvider {

  static int[] badgeIcons = {
      R.drawable.badge_0,
      R.drawable.badge_1,
      R.drawable.badge_2,
      R.drawable.badge_3,
      R.drawable.badge_4,
      R.drawable.badge_5,
      R.drawable.badge_6
  };

  /**
   * Ascending thresholds paired by index with badgeIcons; both arrays must stay the same length.
   */
  static int[] badgeThresholds = {0, 5000, 10000, 15000, 50000, 80000, 120000};

  public static RemoteViews buildRemoteViews(Context context, int appWiddth, int minWidth,
                                             int maxWidth, int minHeight) {
    RemoteViews aa_widget = new RemoteViews(context.getPackageName(), R.layout.aa_widget_7);
    setupViews(context, aa_widget, appWiddth, minWidth, maxWidth, minHeight, 2, 2, 7);

    int badgeResId = 0;
    // Stored base steps plus AppWidgetBase.stepOffset.
    int userTodaySteps = (SettingsHelper.getBaseSteps(context, 0) + AppWidgetBase.stepOffset) ;
    // Scans from the highest threshold down and keeps the first one reached; 12000 steps passes
    // over 120000 through 15000 and stops at 10000, giving badge_2.
    for (int i=badgeThresholds.length-1;i>=0;i--){
      if (userTodaySteps  >= badgeThresholds[i]){
        badgeResId = badgeIcons[i];
        break;
      }
    }
    // A negative count matches no threshold, leaving 0, so badge_0 is shown.
    aa_widget.setImageViewResource(R.id.aa_iv_badges, badgeResId == 0 ? R.drawable.badge_0: badgeResId);
    return aa_widget;
  }

  @Override RemoteViews buildViews(Context context, int appWidgetId, int minWidth, int maxWidth,
      int minHeight) {
    return buildRemoteViews(context, appWidgetId, minWidth, maxWidth, minHeight);
  }
}

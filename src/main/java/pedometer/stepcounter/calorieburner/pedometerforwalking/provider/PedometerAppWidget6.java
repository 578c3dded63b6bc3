/*
 * Home-screen widget provider using the aa_widget_6 layout, filled by the shared setupViews and
 * then given a white steps icon.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.widget.RemoteViews;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PedometerAppWidget6 extends BaseWidgetProvider {

  public static RemoteViews buildRemoteViews(Context context, int appWidgetId, int minWidth,
                                             int maxWidth, int minHeight) {
    RemoteViews aa_widget = new RemoteViews(context.getPackageName(), R.layout.aa_widget_6);
    setupViews(context, aa_widget, appWidgetId, minWidth, maxWidth, minHeight, 2, 2, 6);

    // Set after setupViews, so it replaces any image setupViews put in aa_iv_steps.
    aa_widget.setImageViewResource(R.id.aa_iv_steps, R.drawable.aa_notify_icon_white);
    return aa_widget;
  }

  @Override
  RemoteViews buildViews(Context context, int appWidgetId, int minWidth, int maxWidth, int minHeight) {
    return buildRemoteViews(context, appWidgetId, minWidth, maxWidth, minHeight);
  }
}

/*
 * Home-screen widget provider whose views come from the aa_widget_5 layout filled by the shared
 * setupViews.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.widget.RemoteViews;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PedometerAppWidget5 extends BaseWidgetProvider {

  /**
   * The appWiddth slot receives the widget id from buildViews; the layout is rebuilt on every
   * call.
   */
  public static RemoteViews buildRemoteViews(Context context, int appWiddth, int minWidth,
                                             int maxWidth, int minHeight) {
    RemoteViews aa_widget = new RemoteViews(context.getPackageName(), R.layout.aa_widget_5);
    setupViews(context, aa_widget, appWiddth, minWidth, maxWidth, minHeight, 2, 2, 5);
    return aa_widget;
  }

  @Override RemoteViews buildViews(Context context, int appWidgetId, int minWidth, int maxWidth,
      int minHeight) {
    return buildRemoteViews(context, appWidgetId, minWidth, maxWidth, minHeight);
  }
}

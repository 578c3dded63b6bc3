/*
 * Builds the RemoteViews for one home-screen widget layout, using the fill-in logic shared through
 * AppWidgetBase, then sets the steps icon. The static buildViews lets WidgetUpdateReceiver redraw
 * this widget without an instance, and createViews routes the base class through the same path.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.widget.RemoteViews;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Implementation of App Widget
 */
public class PedometerAppWidget1 extends AppWidgetBase {

    public static RemoteViews buildViews(Context context, int minWidth,
            int minHeight, int maxWidth, int maxHeight) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_1);
        populateViews(context, views, minWidth, minHeight, maxWidth, maxHeight, 3, 1);
        // The icon is set after populateViews, so it wins over anything that call puts on the same
        // view.
        views.setImageViewResource(R.id.aa_iv_steps, R.drawable.aa_notify_icon_white);
        return views;
    }

    @Override
    RemoteViews createViews(Context context, int minWidth, int minHeight, int maxWidth,
            int maxHeight) {
        return buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
    }

}

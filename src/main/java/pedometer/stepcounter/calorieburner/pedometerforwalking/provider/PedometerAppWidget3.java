/*
 * Builds the RemoteViews for a second widget layout and leaves all of its content to
 * AppWidgetBase.populateViews. createViews, which the base class calls, and WidgetUpdateReceiver
 * both go through the same static buildViews.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.widget.RemoteViews;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Implementation of App Widget
 */
public class PedometerAppWidget3 extends AppWidgetBase {

    public static RemoteViews buildViews(Context context, int minWidth,
            int minHeight, int maxWidth, int maxHeight) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.aa_widget_3);
        // Unlike the other two widgets, it passes 2 as the first of the two trailing layout
        // arguments and sets no extra image.
        populateViews(context, views, minWidth, minHeight, maxWidth, maxHeight, 2, 1);
        return views;
    }

    @Override
    RemoteViews createViews(Context context, int minWidth, int minHeight, int maxWidth,
            int maxHeight) {
        return buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
    }

}

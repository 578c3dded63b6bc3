package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Base of the 2x2 step widgets 5, 6 and 7: they build their views per widget id and share the
 * step, calorie and progress views of AppWidgetBase.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    static void setupViews(Context context, RemoteViews views, int appWidgetId, int minWidth, int maxWidth,
            int minHeight, int columns, int rows, int widgetType) {
        AppWidgetBase.populateViews(context, views, minWidth, minHeight, maxWidth, minHeight, columns, rows);
    }

    abstract RemoteViews buildViews(Context context, int appWidgetId, int minWidth, int maxWidth, int minHeight);

    private void update(Context context, AppWidgetManager manager, int appWidgetId) {
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        manager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId,
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            update(context, appWidgetManager, id);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        update(context, appWidgetManager, appWidgetId);
    }
}

package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import app.util.StepUtils;
import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

/**
 * Base of the home-screen step widgets 1, 3 and 4. Keeps the placed widget ids per provider
 * class and the steps of the counter's last status broadcast, and fills the views every widget
 * shares: today's steps, calories, progress to the goal, and a tap that opens the app.
 */
public abstract class AppWidgetBase extends AppWidgetProvider {
    /** Ids of the placed widgets, by provider class name. */
    public static final HashMap<String, int[]> widgetIdsByClass = new HashMap<>();
    /** Steps of the last status broadcast beyond StepUtils' cached total for today. */
    static int stepOffset = 0;

    /** Takes today's steps and calories from a status broadcast's extras. */
    public static void storeOptions(Bundle extras) {
        if (extras == null || !extras.containsKey("bundle_key_steps")) {
            return;
        }
        stepOffset = Math.max(0, extras.getInt("bundle_key_steps") - StepUtils.sTodaySteps);
        if (extras.containsKey("bundle_key_calorie")) {
            StepUtils.sTodayCalorie = extras.getDouble("bundle_key_calorie");
        }
    }

    /** Records the number of placed widgets per provider in the "widgets" prefs. */
    public static void saveWidgetIds(Context context) {
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("widgets", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, int[]> entry : widgetIdsByClass.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue() == null ? 0 : entry.getValue().length);
        }
        editor.apply();
    }

    static void populateViews(Context context, RemoteViews views, int minWidth, int minHeight, int maxWidth,
            int maxHeight, int columns, int rows) {
        int steps = SettingsHelper.getBaseSteps(context, 0) + stepOffset;
        int goal = StepUtils.getGoal(context);
        views.setTextViewText(R.id.aa_tv_steps, String.valueOf(steps));
        views.setTextViewText(R.id.aa_tv_calories, String.valueOf(Math.round(StepUtils.sTodayCalorie)));
        views.setProgressBar(R.id.aa_pb_progress, goal, Math.min(steps, goal), false);
        Intent open = new Intent(context, SplashActivity.class);
        views.setOnClickPendingIntent(R.id.aa_widget_root, PendingIntent.getActivity(context, 0, open,
                StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    abstract RemoteViews createViews(Context context, int minWidth, int minHeight, int maxWidth, int maxHeight);

    private void update(Context context, AppWidgetManager manager, int appWidgetId) {
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        manager.updateAppWidget(appWidgetId, createViews(context,
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        widgetIdsByClass.put(getClass().getName(),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        for (int id : appWidgetIds) {
            update(context, appWidgetManager, id);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        update(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        widgetIdsByClass.remove(getClass().getName());
    }
}

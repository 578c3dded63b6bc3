/*
 * Redraws every placed pedometer widget when the app's BROADCAST_STATUS broadcast arrives.
 * refreshWidgets hands the work to TaskRunner. In the background it gives the broadcast extras to
 * AppWidgetBase, resolves the three widget providers, and loads their widget ids into
 * AppWidgetBase.widgetIdsByClass. Only if some ids exist does it post to the main thread, which
 * builds RemoteViews for each id through the matching widget class's buildViews and pushes them to
 * AppWidgetManager. The manager is created lazily and reused, and the component array is cached
 * statically for all receiver instances.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

import app.util.EventLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.AppWidgetBase;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerAppWidget1;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerAppWidget3;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerAppWidget4;

import w3.TaskRunner;

/**
 * receiver of app widget
 */
@SuppressWarnings("ALL")
public class WidgetUpdateReceiver extends BroadcastReceiver {

    /**
     * Created on first use, either by loadWidgetIds or by the main-thread step, and then reused by
     * later refreshes on this receiver instance.
     */
    private AppWidgetManager appWidgetManager = null;
    private static ComponentName[] widgetComponents = null;

    private void refreshWidgets(final Context context, final Intent intent) {
        // goAsync returns the PendingResult that the finally block finishes.
        final PendingResult result = goAsync();
        // Both posted tasks hold the context only weakly and return early once it has been
        // collected.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        try {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (contextRef == null || contextRef.get() == null) {
                        return;
                    }
                    final Context context = contextRef.get();
                    // The extras are handed to AppWidgetBase before any ids are loaded or any
                    // views are built.
                    AppWidgetBase.storeOptions(intent.getExtras());
                    final ComponentName[] names = getWidgetComponents(context);
                    int widgetsCount = loadWidgetIds(context, names);
                    // When no widgets are placed, nothing is posted to the main thread.
                    if (widgetsCount > 0) {
                        TaskRunner.executeOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (contextRef.get() == null) {
                                    return;
                                }

                                Context context = contextRef.get();
                                if (appWidgetManager == null) {
                                    appWidgetManager = AppWidgetManager.getInstance(context);
                                }
                                for (ComponentName cn : names) {
                                    String className = cn.getClassName();
                                    int[] widgetIds = AppWidgetBase.widgetIdsByClass.get(className);
                                    // A class whose id query failed has a null entry and is
                                    // skipped.
                                    if (widgetIds != null) {
                                        for (int id : widgetIds) {
                                            updateWidget(context, appWidgetManager, id, className);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            EventLogger.logException(context, "WidgetUpdateReceiver-receive", e, false);
        } finally {
            if (result != null) {
                result.finish();
            }
        }
    }

    /**
     * Returns the total number of widget ids across the given components. The cached arrays are
     * used as long as every component has one, and the first missing entry triggers a fresh
     * AppWidgetManager query for all components. For example, cached [5, 7], [] and [9] give 3
     * with no query. A missing entry for the second component instead re-queries all three and
     * recounts from zero.
     */
    private int loadWidgetIds(Context context, ComponentName[] components) {
        int needUpdate = 0;
        int count = 0;
        for (ComponentName cn : components) {
            int[] widgets = AppWidgetBase.widgetIdsByClass.get(cn.getClassName());
            if (widgets == null) {
                needUpdate = 1;
                break;
            } else {
                count += widgets.length;
            }
        }
        if (needUpdate == 1) {
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            count = 0;
            for (ComponentName cn : components) {
                int[] widgetIds = null;
                try {
                    widgetIds = appWidgetManager.getAppWidgetIds(cn);
                } catch (IllegalStateException e) {
                    // A failed query is logged, stores null in the cache, and counts as zero
                    // widgets.
                    e.printStackTrace();
                    EventLogger.logEvent(context, "getAppWidgetIds IllegalStateException: " + e.getMessage());
                }
                AppWidgetBase.widgetIdsByClass.put(cn.getClassName(), widgetIds);
                if (widgetIds != null) {
                    count += widgetIds.length;
                }
            }
        }

        // Ids are saved through AppWidgetBase.saveWidgetIds only when at least one widget exists.
        if (count > 0) {
            if (appWidgetManager == null) {
                // lazy loading if not initialized
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            AppWidgetBase.saveWidgetIds(context);
        }
        return count;
    }

    /**
     * Builds the three provider components for this package once and returns the same static array
     * afterwards. The order here is the order in which widgets are redrawn.
     */
    private ComponentName[] getWidgetComponents(Context context) {
        if (widgetComponents == null) {
            widgetComponents = new ComponentName[3];
            String pkgName = context.getPackageName();
            widgetComponents[0] = new ComponentName(pkgName,
                    PedometerAppWidget1.class.getName());
            widgetComponents[1] = new ComponentName(pkgName,
                    PedometerAppWidget3.class.getName());
            widgetComponents[2] = new ComponentName(pkgName,
                    PedometerAppWidget4.class.getName());
        }
        return widgetComponents;
    }

    private static void updateWidget(Context context,
                                     AppWidgetManager appWidgetManager, int appWidgetId, String className) {
        // Each widget is rendered for its own current size range, read from its options bundle; a
        // missing key reads as 0.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        RemoteViews updateViews = null;
        // The class name picks the matching builder. A name that matches none leaves updateViews
        // null and the widget untouched.
        if (PedometerAppWidget1.class.getName().equals(className)) {
            updateViews = PedometerAppWidget1.buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
        } else if (PedometerAppWidget3.class.getName().equals(className)) {
            updateViews = PedometerAppWidget3.buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
        } else if (PedometerAppWidget4.class.getName().equals(className)) {
            updateViews = PedometerAppWidget4.buildViews(context, minWidth, minHeight, maxWidth, maxHeight);
        }
        if (updateViews != null) {
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            String className = intent.getAction();
            // Only the BROADCAST_STATUS action triggers a refresh; any other action, or a null
            // context or intent, is ignored.
            if ("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS".equals(className)) {
                refreshWidgets(context, intent);
            }
        }
    }

}

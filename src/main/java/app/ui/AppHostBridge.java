/*
 * Adapter that answers host and share-configuration queries by routing them to the app's own
 * utilities: step and preference helpers, event and exception loggers, theme colours, fonts,
 * bitmaps and share links. Most methods are single delegating calls. getMetric reads static
 * counters held in the step utility and the main activity. buildChartData produces a string of
 * rising one-decimal random values, one per entry of a goal table.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import app.lifecycle.TextDecoder;
import app.thresholds.GoalTables;
import app.util.AnalyticsLogger;
import app.util.StepUtils;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.web.BitmapCache;
import app.workout2.ThemeUtils;

import share.ShareConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.font.FontProvider;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ShareReportActivity;

import randomness.RandomSource;

import host.AppHost;

public class AppHostBridge implements ShareConfig, AppHost
{

    @Override
    public boolean isEnabled(Context context)
    {
        // Enabled for every gender code except 1.
        return StepUtils.getGender(context) != 1;
    }

    @Override
    public boolean isFirstRun(Context context, String key)
    {
        // The key argument is ignored; first run is decided only by whether the unit type is 0.
        return StepUtils.getUnitType(context) == 0;
    }

    @Override
    public void initStorage(Context context)
    {
        LocaleUtils.wrapWithLocale(context);
    }

    @Override
    public void sendEvent(Context context, String label, String msg)
    {
        // Every event goes out under one fixed name from TextDecoder, with label and msg as its
        // values.
        EventLogger.logEventWithValues(context, TextDecoder.decode("B3IVYxlfCGMGaQJ2ZQ==", "testflag"), label, msg);
    }

    @Override
    public Typeface getTypeface(Context context)
    {
        return FontProvider.getInstance().getTypeface(context);
    }

    @Override
    public String getDescription(Context context)
    {
        return TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4SaQllA3IbdhpkEXI=", "testflag");
    }

    @Override
    public void notify(Context context, int code, String label, String msg, String msg_content)
    {
        // The code argument is not used; only label, msg and msg_content are logged, with a null
        // extra.
        EventLogger.logEventWithTimestamp(context, label, msg, msg_content, null);
    }

    @Override
    public int getTextColor(Context context, String title)
    {
        // White in dark mode, otherwise the cards' main text colour; the title is not consulted.
        return ContextCompat.getColor(context, ThemeUtils.Companion.isDarkMode(context) ? R.color.white : R.color.ac_reach_cards_text_main);
    }

    @Override
    public void reportError(Context context, String label, Throwable throwable, boolean isSoft)
    {
        EventLogger.logException(context, label, throwable, isSoft);
    }

    @Override
    public String getShareTitle(Context context, int type)
    {
        return ShareReportActivity.buildShareLink(type);
    }

    @Override
    public SharedPreferences getPreferences(Context context)
    {
        return StepUtils.getMainPrefs(context);
    }

    @Override
    public double getMetric(Context context, int type)
    {
        // Type selects the counter: 0 is today's steps, 1 is the counter plus today's steps, 2 is
        // distance, 3 is a cached value plus one if any steps were taken today, and 4 is unit
        // level plus goals reached. Any other type gives 0.
        if (type == 0)
        {
            return StepUtils.sTodaySteps;
        }
        if (type == 1)
        {
            return StepUtils.sCounterValue + StepUtils.sTodaySteps;
        }
        if (type == 2)
        {
            // Takes the larger of the summed statics (narrowed to float) and the distance already
            // shown, so the result is never below what the screen displays.
            return Math.max((float) (StepUtils.sTodayDistance + StepUtils.sCalorieSecond), MainActivity.shownDistance);
        }
        if (type == 3)
        {
            // Example: with a cache of 5, 0 steps gives 5 and 120 steps gives 6.
            return StepUtils.sVersionCache + (StepUtils.sTodaySteps <= 0 ? 0 : 1);
        }
        if (type != 4) {return 0;}
        return StepUtils.sUnitLevel + StepUtils.sGoalReached;
    }

    @Override
    public String buildChartData()
    {
        // Window for the first random value; each later window starts where the previous one
        // ended, so the values keep rising.
        double min = 40.9;
        double max = 45.9;

        StringBuilder sb = new StringBuilder();
        // One entry per element of GoalTables.progress; an empty table yields an empty string.
        int length = GoalTables.progress.length;
        int max_incr = 5;
        int min_incr = 2;
        int incr = 3;

        for (int i = 0; i < length; i++)
        {
            double result;
            if (i == 0)
            {
                // The first entry is always 0, whatever the window.
                result = 0;
            }
            else
            {
                double randomValue = RandomSource.getInstance().nextDoubleInRange(min, max);

                // Truncates to one decimal, e.g. 43.27 becomes 43.2.
                result = BigDecimal.valueOf(randomValue).setScale(1, RoundingMode.FLOOR).doubleValue();
                min = max;
                // The upper bound grows by 5 while i < 8, by 3 at i == 11 and by 2 otherwise.
                // Trace: i=1 draws between 40.9 and 45.9, and i=2 draws between 45.9 and 50.9.
                max += i < 8 ? max_incr : (i < 11 ? min_incr : (i == 11 ? incr : min_incr));
            }
            sb.append(result);
            // No separator after the last entry.
            if (i != length - 1)
            {
                sb.append(TextDecoder.decode("LA==", "testflag"));
            }
        }

        return sb.toString();
    }

    @Override
    public Bitmap getBitmap(Context context, int resid)
    {
        return BitmapCache.loadResourceBitmap(context, resid);
    }

}

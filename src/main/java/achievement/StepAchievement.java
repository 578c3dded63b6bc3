package achievement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.featureflag.StepRepository;
import app.font.FontProvider;
import app.premium.PremiumChecker;
import app.steps2.DailySteps;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * The app's Achievement: tracks keep their levels in the main prefs and read the totals that
 * StepRepository last worked out from the stored days. MyApp hands it to AchievementHolder.
 */
public class StepAchievement implements Achievement {

    @Override
    public SharedPreferences getProgressStore(Context context) {
        return StepUtils.getMainPrefs(context);
    }

    @Override
    public double getTotal(Context context, int kind) {
        switch (kind) {
            case 0:
                int best = 0;
                for (DailySteps day : new ArrayList<>(StepRepository.getCachedRecords())) {
                    best = Math.max(best, day.getTotalSteps());
                }
                return best;
            case 1:
                return StepUtils.sCounterValue;
            case 2:
                return StepUtils.sUnitLevel;
            case 3:
                return StepUtils.sVersionCache;
            default:
                float km = (float) StepUtils.sCalorieSecond;
                return StepUtils.getUnitType(context) != 0 ? SpeedCalculator.kilometersToMiles(km) : km;
        }
    }

    @Override
    public Typeface getTypeface(Context context) {
        return FontProvider.getInstance().getBoldTypeface();
    }

    @Override
    public int getColor(Context context, String name) {
        return ContextCompat.getColor(context, R.color.blue_1478ef);
    }

    @Override
    public Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean isFeatureActive(Context context) {
        return PremiumChecker.getInstance(context).isPremium();
    }

    /** The distance track counts in miles when this is on. */
    @Override
    public boolean isOptionEnabled(Context context, String name) {
        return StepUtils.getUnitType(context) != 0;
    }

    @Override
    public void reportEvent(Context context, String type, String title) {
        EventLogger.logEventWithValue(context, type, title);
    }
}

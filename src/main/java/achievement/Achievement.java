package achievement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * What the badge and level tracks need from the app: their prefs, the stored totals, fonts,
 * colours, icons and event reporting. AchievementHolder hands out the one instance.
 */
public interface Achievement {

    SharedPreferences getProgressStore(Context context);

    /** kind: 0 best day's steps, 1 total steps, 2 goal days in a row, 3 active days, 4 total distance in the user's unit. */
    double getTotal(Context context, int kind);

    Typeface getTypeface(Context context);

    int getColor(Context context, String name);

    Bitmap loadBitmap(Context context, int resId);

    boolean isFeatureActive(Context context);

    boolean isOptionEnabled(Context context, String name);

    void reportEvent(Context context, String type, String title);
}

/*
 * A process-wide singleton that stores a single boolean in its own preferences file. The static
 * needShowFix and shouldShowStopItem read that flag to decide whether the fix row appears.
 * showGuide sets the flag and then opens the system details page for this package.
 */
package nh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

/**
 * Remembers whether the user opened the "steps stop counting" instruction, which the
 * instructions list offers as an optional row, and opens the app's system settings page where
 * background running is allowed.
 */
public class GuideHelper {
    private static final String PREFS = "guide_helper";
    private static final String KEY_STOP_ITEM_CLICKED = "stop_item_clicked";
    /**
     * Created on the first getInstance call and kept for the life of the process; only the
     * application context's preferences are kept, so contexts passed later are never retained.
     */
    private static GuideHelper instance;

    private final SharedPreferences prefs;

    private GuideHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that two threads calling it on first use cannot build two
     * instances.
     */
    public static synchronized GuideHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GuideHelper(context);
        }
        return instance;
    }

    /**
     * Whether a workout screen offers the background-running fix: only after the system killed a
     * workout, and while the guide has not been used (or always when showAfterClick is set).
     */
    public static boolean needShowFix(Context context, boolean showAfterClick, boolean killed) {
        // When killed is false this returns false without reading the preferences; when killed is
        // true, the row has been used and showAfterClick is false, it also returns false.
        return killed && getInstance(context).shouldShowStopItem(context, showAfterClick);
    }

    /** The row shows until it has been used, or always when showAfterClick is set. */
    public boolean shouldShowStopItem(Context context, boolean showAfterClick) {
        return showAfterClick || !prefs.getBoolean(KEY_STOP_ITEM_CLICKED, false);
    }

    public void setStopItemClicked(Context context, boolean clicked) {
        prefs.edit().putBoolean(KEY_STOP_ITEM_CLICKED, clicked).apply();
    }

    /** Opens the app's settings page; the instruction counts as used. */
    public void showGuide(Context context, boolean fromInstruction) {
        // The row is marked as used before the launch, so it stays hidden even if the settings
        // page fails to open.
        setStopItemClicked(context, true);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-activity context, such as the application, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

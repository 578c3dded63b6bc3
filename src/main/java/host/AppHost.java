/*
 * Collects what the modules need from the app behind one interface, so they reach settings,
 * preferences, fonts, logging, error reports and daily metrics without depending on the app's
 * classes. Every method takes a Context to work from.
 */
package host;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * What the app offers its modules (pages, dialogs, share cards): the user's settings, logging,
 * fonts, colours and today's values.
 */
public interface AppHost {
    /** True unless the user is male (gender 1): the pages pick their gendered texts by it. */
    boolean isEnabled(Context context);

    boolean isFirstRun(Context context, String key);

    void initStorage(Context context);

    void sendEvent(Context context, String label, String msg);

    Typeface getTypeface(Context context);

    String getDescription(Context context);

    void notify(Context context, int code, String label, String msg, String msgContent);

    int getTextColor(Context context, String title);

    /**
     * isSoft tells the report apart from a crash-level error.
     */
    void reportError(Context context, String label, Throwable throwable, boolean isSoft);

    String getShareTitle(Context context, int type);

    SharedPreferences getPreferences(Context context);

    /** Today's and the total values by type code 0-4. */
    double getMetric(Context context, int type);
}

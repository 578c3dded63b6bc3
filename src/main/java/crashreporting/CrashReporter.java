/*
 * Static helpers only: a debug switch copied from DebugFlags.enabled when the class initializes,
 * an enabled check passed on to app.util.CrashReporter, and a launcher for the policy page.
 */
package crashreporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.navigation.PolicyIntents;
import config.DebugFlags;
import ltd.sd.common.core.activity.PolicyActivity;

/**
 * The crash-reporting switches that the ad and logging code reads: debug (a debug build, whose
 * messages go to logcat instead of Crashlytics) and isEnabled (crash reporting is on for this
 * install, as app.util.CrashReporter decides), plus the privacy-policy page that the settings open.
 */
public final class CrashReporter {
    /**
     * Read once at class initialization, so a later change to DebugFlags.enabled is not seen here.
     */
    public static boolean debug = DebugFlags.enabled;

    private CrashReporter() {
    }

    public static boolean isEnabled(Context context) {
        return app.util.CrashReporter.getInstance().isReportingEnabled(context);
    }

    /** Opens the privacy policy with the given title, toolbar colour and contact address. */
    public static void openPage(Activity activity, String title, int color, String email) {
        // PolicyIntents builds the intent, and the three extras are added to it before the
        // activity starts.
        Intent intent = PolicyIntents.create(activity);
        intent.putExtra(PolicyActivity.EXTRA_TITLE, title);
        intent.putExtra(PolicyActivity.EXTRA_COLOR, color);
        intent.putExtra(PolicyActivity.EXTRA_EMAIL, email);
        activity.startActivity(intent);
    }
}

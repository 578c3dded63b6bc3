package crashreporting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.navigation.PolicyIntents;

/**
 * Checks that the ad and report code makes before it goes online, and the privacy policy page.
 */
public final class CrashReporter {
    /** Extra logging of the ad code; off in this build. */
    public static boolean debug = false;

    private CrashReporter() {
    }

    /** Whether the device has a connected network. */
    public static boolean isEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the privacy policy page with its title, bar colour and contact address. */
    public static void openPage(Activity activity, String title, int color, String email) {
        Intent intent = PolicyIntents.create(activity);
        intent.putExtra("title", title);
        intent.putExtra("color", color);
        intent.putExtra("email", email);
        activity.startActivity(intent);
    }
}

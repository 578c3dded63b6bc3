/*
 * Checks for installed packages and launches URIs through the package manager and activity
 * intents. isInstalled treats any failure of the package query as the package being absent.
 * openUrl first targets one specific package and, if starting the activity throws, retries without
 * a target.
 */
package app.telemetry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import app.lifecycle.TextDecoder;

public class IntentUtil {

    // Checks if a package is installed.
    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo pinfo = null;
        try {
            // Any exception, including NameNotFoundException for an unknown package, leaves pinfo
            // null, which is treated below as not installed.
            pinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Throwable th) {
        }
        if (pinfo == null) {
            Log.e(TextDecoder.decode("MnAEVQZpBXM=", "testflag"), TextDecoder.decode("PW86", "testflag") + packageName);
            return false;
        }
        return true;
    }

    /**
     * Opens the given URI with a preferred package, falling back to any handler if that fails.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(url));
            // NEW_TASK is needed because the Context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(TextDecoder.decode("EG8ZLhNuDXIBaQMuEGUBZA5uZw==", "testflag"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

/*
 * Tells whether the package manager knows a package, which the ad view uses to skip ads for
 * packages that are already installed.
 */
package ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.lifecycle.TextDecoder;

public class PackageUtils {

    public static final String adViewClassName = NativeAdView.class.getName();
    public static final String secondaryClassName = ImageAd.class.getName();

    /**
     * Any throwable from the lookup, including the not-found case, leaves pinfo null; that case is
     * logged and reported as false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Throwable e) {
        }
        if (pinfo == null) {
            Log.e(TextDecoder.decode("MnAEVQZpBXM=", "testflag"), TextDecoder.decode("PW86", "testflag") + packageName);
            return false;
        }

        return true;
    }
}

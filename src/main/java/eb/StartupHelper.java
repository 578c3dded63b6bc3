/*
 * Asks the package manager for this app's own PackageInfo with no extra flags. Any exception, not
 * only a missing package, gives null, so callers must check for null.
 */
package eb;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's install and update record, which the counter service reads once it starts; null
 * while the package manager cannot answer.
 */
public class StartupHelper {

    public static PackageInfo getLaunchInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Reports whether the calling process or this app holds a permission. Any throwable from the check
 * is logged and counted as denied, so the method returns false instead of throwing.
 */
package ads4;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PermissionChecker {

    public static boolean hasPermission(String permission, Context context) {
        int result;

        try {
            result = context.checkCallingOrSelfPermission(permission);
        } catch (Throwable t) {
            EventLogger.log("FPDataProvider: Unable to check " + permission + " permission! Unexpected throwable in Context.checkCallingOrSelfPermission() method - " + t.getMessage());
            result = PackageManager.PERMISSION_DENIED;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }
}

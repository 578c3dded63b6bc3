/*
 * Opens the app's private SharedPreferences file named service from device-protected storage on
 * Android 7.0 and later, so it can be read before the user unlocks the device. The opened instance
 * is cached through a weak reference and is reopened once it has been collected.
 */
package app.steps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.ref.WeakReference;

public class PrefsHelper {
    private static WeakReference<SharedPreferences> cachedPrefs;

    /**
     * Below API 24 the context is returned unchanged, and a context already in device-protected
     * storage is returned as is.
     */
    public static Context deviceContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isProtected = context.isDeviceProtectedStorage();
            if (!isProtected)context = context.createDeviceProtectedStorageContext();
        }
        return context;
    }


    public static SharedPreferences prefs(Context context) {
        SharedPreferences prefs = cachedPrefs!=null?cachedPrefs.get():null;
        if (null == prefs) {
            prefs = deviceContext(context).getSharedPreferences(
                    "service", Context.MODE_PRIVATE
            );
            cachedPrefs = new WeakReference<>(prefs);
        }
        return prefs;
    }


}

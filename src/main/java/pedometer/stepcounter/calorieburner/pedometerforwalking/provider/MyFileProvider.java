/*
 * Serves files like the androidx FileProvider, but attaches it to device-protected storage on
 * Android N and later, so its paths resolve in storage that is readable before the user unlocks
 * the device.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    public static Context getDeviceProtectedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        // The context is swapped before super.attachInfo because FileProvider sets up its file
        // paths from the context it is attached with.
        context = getDeviceProtectedContext(context);
        super.attachInfo(context, providerInfo);
    }
}

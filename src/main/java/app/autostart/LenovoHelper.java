/*
 * Helper that prefers config entries over the base result. Battery uses entry 1, and autostart
 * tries entry 1 and then entry 2, with the code recording the chosen entry; nothing is attached to
 * the result. isSupported decides by the default launcher package.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;
import app.util2.SystemUtils;

public class LenovoHelper extends BaseAutostartHelper {
    public LenovoHelper(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        // A throw from the map lookup or the resolver is logged, and the base result is returned
        // unchanged.
        try {
            Intent bgAction1 = config.batteryIntents.get(1);
            if (canHandle(context, bgAction1)) {
                bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgResult.intent = bgAction1;
                bgResult.code = 1;
                return bgResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bgResult;
    }

    @Override
    public IntentResult getAutostartIntent(Context context) {
        IntentResult autostartResult = super.getAutostartIntent(context);
        try {
            Intent autostartAction1 = config.autostartIntents.get(1);
            if (canHandle(context, autostartAction1)) {
                autostartAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                autostartResult.intent = autostartAction1;
                autostartResult.code = 1;
                return autostartResult;
            }

            // Reached only when entry 1 is absent or does not resolve.
            Intent autostartAction2 = config.autostartIntents.get(2);
            if (canHandle(context, autostartAction2)) {
                autostartAction2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                autostartResult.intent = autostartAction2;
                autostartResult.code = 2;
                return autostartResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return autostartResult;
    }

    @Override
    public boolean isSupported(Context context) {
        String defaultLauncherPackage = SystemUtils.getLauncherPackage(context);
        // Supported only when the launcher package equals one of two exact names. equals is called
        // on the returned value, so it must not be null.
        return defaultLauncherPackage.equals("com.lenovo.launcher") || defaultLauncherPackage.equals("com.lenovo.security");
    }
}

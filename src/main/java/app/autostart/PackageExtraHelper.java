/*
 * Helper that, for overlay and battery, launches config entry 1 when it resolves. It adds NEW_TASK
 * and a packageName extra holding this app's package, and records code 1; otherwise the base
 * result stands. Autostart and usage are inherited unchanged.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class PackageExtraHelper extends BaseAutostartHelper {
    public PackageExtraHelper(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getOverlayIntent(Context context) {
        IntentResult overlayResult = super.getOverlayIntent(context);
        // Any throwable is logged, and the base overlay result is returned.
        try {
            Intent overlayAction1 = config.overlayIntents.get(1);
            if (canHandle(context, overlayAction1)) {
                overlayAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                overlayAction1.addFlags(0);
                overlayAction1.putExtra("packageName", context.getPackageName());
                overlayResult.intent = overlayAction1;
                overlayResult.code = 1;
                return overlayResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return overlayResult;
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        try {
            Intent bgAction1 = config.batteryIntents.get(1);
            // Same rule as overlay, applied to the battery map; the base battery result stays when
            // entry 1 does not resolve.
            if (canHandle(context, bgAction1)) {
                bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgAction1.addFlags(0);
                bgAction1.putExtra("packageName", context.getPackageName());
                bgResult.intent = bgAction1;
                bgResult.code = 1;
                return bgResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bgResult;
    }
}

/*
 * Reads the sticky battery-changed broadcast and returns its values as a string map. "bl" holds
 * the charge percentage and "bs" holds the raw status code.
 */
package ads4;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import device.DeviceInfo;

public class BatteryInfoProvider extends PermissionChecker {

    public synchronized Map<String, String> collectBatteryInfo(DeviceInfo deviceInfo, Context context) {
        Map<String, String> infoMap = new HashMap<>();
        // Registering with a null receiver only fetches the last sticky battery intent and does
        // not subscribe. If no such intent exists, an empty map is returned.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (intent == null) {
            return infoMap;
        }
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // When the extra is absent, status defaults to 1, which is BatteryManager's
        // BATTERY_STATUS_UNKNOWN.
        int status = intent.getIntExtra("status", 1);
        // This check skips missing extras and prevents division by zero. The division truncates;
        // for example, level 45 and scale 50 give 4500 / 50 = 90.
        if (level >= 0 && scale > 0) {
            // Battery level as a percentage
            infoMap.put("bl", String.valueOf((level * 100) / scale));
        }
        infoMap.put("bs", String.valueOf(status));
        return infoMap;
    }
}

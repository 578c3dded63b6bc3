/*
 * Chooses battery and usage settings intents from config, using the Android API level and two
 * numbers parsed from system properties. isSupported is fixed at true. Each lookup falls back to
 * the inherited result when no entry is accepted or a Throwable is thrown.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util2.SystemUtils;
import app.permission.ConfigResult;
import app.permission.IntentResult;

import java.util.regex.Pattern;

public class VivoSettingsLauncher extends BaseAutostartHelper {

    public VivoSettingsLauncher(ConfigResult config) {
        super(config);
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    private int vivoOsVersion() {
        // Takes the leading digits of the property value, so 9.2 gives 9; 1 is passed as the last
        // argument.
        return SystemUtils.getPropertyGroupInt("ro.vivo.os.version", Pattern.compile("([0-9]+).*"), 1);
    }

    private int vivoRomVersion() {
        // Reads the digits right after rom_, so rom_13.1 gives 13.
        return SystemUtils.getPropertyGroupInt("ro.vivo.rom", Pattern.compile("rom_([0-9]+).*"), 1);
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult result = super.getBatteryIntent(context);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Intent vivoV7 = config.batteryIntents.get(2);
                Intent vivoRom13 = config.batteryIntents.get(1);
                // Both entries must be accepted, yet only entry 2 is returned. The attach key then
                // splits on OS version: 9 picks vivo_v7 and 10 picks vivo_protect_rom13.
                if (canHandle(context, vivoV7) && canHandle(context, vivoRom13)) {
                    vivoV7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.intent = vivoV7;
                    result.attachWithKey(vivoV7, vivoOsVersion() <= 9 ? "vivo_v7" : "vivo_protect_rom13");
                    result.code = 2;
                    return result;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public IntentResult getUsageIntent(Context context) {
        IntentResult result = super.getUsageIntent(context);
        try {
            Intent i = config.usageIntents.get(2);
            // vivoRomVersion is read only when entry 2 is accepted, and entry 2 is used only on
            // ROM 9. Every other case drops to entry 1.
            if (canHandle(context, i) && vivoRomVersion() == 9) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("packagename", context.getPackageName());
                result.intent = i;
                result.attach(i);
                result.code = 2;
                return result;
            } else {
                i = config.usageIntents.get(1);
                if (canHandle(context, i)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.intent = i;
                    result.attach(i);
                    result.code = 1;
                    return result;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

}

/*
 * Picks a settings-screen intent for overlay, battery and usage access. Each lookup first takes
 * the inherited result, then tries numbered intents from the config in a fixed order. Each path
 * checks canHandle before using an intent and adds FLAG_ACTIVITY_NEW_TASK so the intent can be
 * started from a plain Context. result.code records which config entry won. Any Throwable is
 * printed, and the result as it then stands is returned.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class DefaultSettingsLauncher extends BaseAutostartHelper {

    public DefaultSettingsLauncher(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getOverlayIntent(Context context) {
        IntentResult result = super.getOverlayIntent(context);
        Intent intent = result.intent;
        // The inherited intent wins outright, and the fallbacks below are consulted only when
        // canHandle rejects it.
        if (canHandle(context, intent)) return result;

        try {
            intent = config.overlayIntents.get(1);
            if (canHandle(context, intent)) {
                intent.addFlags(0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_pkgname",context.getPackageName());
                result.intent = intent;
                result.code = 1;
                return result;
            }

            // Entries are tried in the order 1, 2, 3, and the first accepted one returns. So if
            // entry 1 is rejected and entry 2 is accepted, code is 2 and the data is a package
            // URI: package: followed by the app's package name.
            intent = config.overlayIntents.get(2);
            if (canHandle(context, intent)) {
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                result.intent = intent;
                result.code = 2;
                return result;
            }

            intent = config.overlayIntents.get(3);
            if (canHandle(context, intent)) {
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                intent.putExtra("extra_pkgname",context.getPackageName());
                result.intent = intent;
                result.code = 3;
                return result;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        // Unlike the overlay path, the inherited intent is not checked here, so an accepted entry
        // 1 always replaces it.
        IntentResult result = super.getBatteryIntent(context);
        try {
            Intent genericBattery = config.batteryIntents.get(1);
            if (canHandle(context, genericBattery)) {
                // The package name goes in under two key spellings, alongside the display label
                // loaded through PackageManager.
                genericBattery.putExtra("packageName",context.getPackageName());
                genericBattery.putExtra("package_name",context.getPackageName());
                genericBattery.putExtra("package_label",context.getApplicationInfo().loadLabel(context.getPackageManager()));
                result.code = 1;
                result.attach(genericBattery);
                result.intent = genericBattery;
                genericBattery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return result;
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
            Intent i = config.usageIntents.get(1);
            if (canHandle(context, i)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.code = 1;
                result.intent = i;
                return result;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

}

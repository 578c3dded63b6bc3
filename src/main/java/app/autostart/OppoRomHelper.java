/*
 * Helper that picks battery and autostart intents from config entries based on a ROM version
 * number and the API level. isSupported reads the version into romVersion, so it must run before
 * the getters. Until it does, romVersion is 0 and only the API 26+ branches apply. Version 3 uses
 * single entries, while other versions on API 26 and up pair a launched entry with an attached
 * one. Any throwable is logged and the base result returned.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.permission.ConfigResult;
import app.permission.IntentResult;
import app.util2.SystemUtils;

import java.util.regex.Pattern;

public class OppoRomHelper extends BaseAutostartHelper {
    /**
     * The pattern matches a value such as V3.0 with group 1 being 3, and group 1 is the index
     * passed to the lookup below.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("V([0-9]+).*");

    /**
     * Written only by isSupported and read by both getters.
     */
    private int romVersion = 0;

    public OppoRomHelper(ConfigResult config) {
        super(config);
    }

    public static int readOppoRomVersion(Context context) {
        return SystemUtils.getPropertyGroupInt("ro.build.version.opporom", VERSION_PATTERN, 1);
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        try {
            if (romVersion == 3) {

                if (android.os.Build.MODEL.equalsIgnoreCase("OPPO R9tm")) {
                    // For that one model the method returns null rather than a result, so callers
                    // must handle null.
                    return null;
                }

                Intent bgAction = null;
                // API 23 and up use entry 1 with this app's package URI as its data; older levels
                // use entry 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bgAction = config.batteryIntents.get(1);
                    if (bgAction != null) {
                        bgAction.setData(Uri.fromParts("package", context.getPackageName(), null));
                        bgResult.code = 1;
                    }
                } else {
                    bgAction = config.batteryIntents.get(2);
                    if (bgAction != null) {
                        bgAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        bgResult.code = 2;
                    }
                }
                if (canHandle(context, bgAction)) {
                    bgAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bgResult.intent = bgAction;
                    return bgResult;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent bgAction1 = config.batteryIntents.get(1);
                Intent bgAction5 = config.batteryIntents.get(5);
                // Entry 1 is always the launched intent, and the attached companion is tried in
                // the order 5, 4, 3. The code names the companion: for example, if only entries 1
                // and 4 resolve, the code is 4.
                if (canHandle(context, bgAction1) && canHandle(context, bgAction5)) {
                    bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bgResult.intent = bgAction1;
                    bgResult.attach(bgAction5);
                    bgResult.code = 5;
                    return bgResult;
                }
                Intent bgAction4 = config.batteryIntents.get(4);
                if (canHandle(context, bgAction1) && canHandle(context, bgAction4)) {
                    bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bgResult.intent = bgAction1;
                    bgResult.attach(bgAction4);
                    bgResult.code = 4;
                    return bgResult;
                }
                Intent bgAction3 = config.batteryIntents.get(3);
                if (canHandle(context, bgAction1) && canHandle(context, bgAction3)) {
                    bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bgResult.intent = bgAction1;
                    bgResult.attach(bgAction3);
                    bgResult.code = 3;
                    return bgResult;
                }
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
            if (romVersion == 3) {
                // Version 3 tries entry 1 and then entry 2, each on its own and without attaching.
                Intent autostartAction1 = config.autostartIntents.get(1);
                if (canHandle(context, autostartAction1)) {
                    autostartAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    autostartResult.intent = autostartAction1;
                    autostartResult.code = 1;
                    return autostartResult;
                }

                Intent autostartAction2 = config.autostartIntents.get(2);
                if (canHandle(context, autostartAction2)) {
                    autostartAction2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    autostartResult.intent = autostartAction2;
                    autostartResult.code = 2;
                    return autostartResult;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent autostartAction3 = config.autostartIntents.get(3);
                Intent autostartAction2 = config.autostartIntents.get(2);
                // On API 26 and up, entry 3 is launched and attached when entry 2 also resolves,
                // or failing that entry 4; both cases report code 3.
                if (canHandle(context, autostartAction3) && canHandle(context, autostartAction2)) {
                    autostartAction3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    autostartResult.intent = autostartAction3;
                    autostartResult.attach(autostartAction3);
                    autostartResult.code = 3;
                    return autostartResult;
                }
                Intent autostartAction4 = config.autostartIntents.get(4);
                if (canHandle(context, autostartAction3) && canHandle(context, autostartAction4)) {
                    autostartAction3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    autostartResult.intent = autostartAction3;
                    autostartResult.attach(autostartAction3);
                    autostartResult.code = 3;
                    return autostartResult;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return autostartResult;
    }

    @Override
    public boolean isSupported(Context context) {
        // Caches the ROM version for the getters as a side effect and always reports support.
        romVersion = readOppoRomVersion(context);
        Log.d("AutostartGuide","oppo_rom:" + romVersion);
        return true;
    }
}

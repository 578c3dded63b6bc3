/*
 * Helper that launches config entry 1 for battery and for autostart whenever it resolves, setting
 * it as both the launch intent and the attachment with code 1. If it does not resolve, or anything
 * throws, the base result comes back, with the throwable logged first.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class SingleIntentHelper extends BaseAutostartHelper {
    public SingleIntentHelper(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        try {
            // Whether entry 1 is missing or unresolvable, the base result from super is what gets
            // returned.
            Intent bgAction1 = config.batteryIntents.get(1);
            if (canHandle(context, bgAction1)) {
                bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bgResult.intent = bgAction1;
                bgResult.attach(bgAction1);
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
                autostartResult.attach(autostartAction1);
                autostartResult.code = 1;
                return autostartResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return autostartResult;
    }
}

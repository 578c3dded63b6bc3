/*
 * Helper that uses config entry 1 for both battery and autostart, but only when entry 2 in the
 * same map also resolves. The chosen intent is set as the launch intent and also attached, with
 * code 1. Otherwise the base result is returned, with any throwable logged first.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class PairedIntentHelper extends BaseAutostartHelper {
    public PairedIntentHelper(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        try {
            Intent bgAction1 = config.batteryIntents.get(1);
            // Entry 2 serves only as a resolvability check and is never stored.
            if (canHandle(context, bgAction1) && canHandle(context, config.batteryIntents.get(2))) {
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
            // Same pairing rule as for battery, applied to the autostart map.
            if (canHandle(context, autostartAction1) && canHandle(context, config.autostartIntents.get(2))) {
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

/*
 * Helper that swaps in entry 1 of the config battery or autostart map when it resolves and falls
 * back to the base result otherwise. For autostart, entry 2 must also resolve, though only entry 1
 * is launched and attached.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class DualIntentHelper extends BaseAutostartHelper {
    public DualIntentHelper(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        // Any throwable, such as one from a missing map, is logged, and the base result is
        // returned unchanged.
        try {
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
            // Entry 2 is only checked for resolvability; it is never stored in the result.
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

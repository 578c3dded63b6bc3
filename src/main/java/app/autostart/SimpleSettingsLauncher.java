/*
 * Overrides only the usage-access lookup. When canHandle accepts config entry 1, that entry
 * replaces the inherited intent with code 1; otherwise, or on any Throwable, the inherited result
 * is returned.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class SimpleSettingsLauncher extends BaseAutostartHelper {

    public SimpleSettingsLauncher(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getUsageIntent(Context context) {
        IntentResult result = super.getUsageIntent(context);
        try {
            Intent i = config.usageIntents.get(1);
            if (canHandle(context, i)) {
                result.code = 1;
                result.intent = i;
                // The flag is added after the assignment but still reaches result.intent, because
                // both refer to the same Intent object.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return result;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

}

package app.autostart;

import android.content.Context;
import android.content.Intent;

import app.permission.ConfigResult;
import app.permission.IntentResult;

/**
 * Sony: the config's first autostart entry when it resolves, else the base helper's result.
 */
public class SonyHandler extends BaseAutostartHelper {
    public SonyHandler(ConfigResult config) {
        super(config);
    }

    @Override
    public IntentResult getAutostartIntent(Context context) {
        IntentResult autostartResult = super.getAutostartIntent(context);
        Intent autostartAction1 = config.autostartIntents.get(1);
        if (canHandle(context, autostartAction1)) {
            autostartAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            autostartResult.intent = autostartAction1;
            autostartResult.code = 1;
        }
        return autostartResult;
    }
}

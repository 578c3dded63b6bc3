/*
 * Logs the enum constant names as event name and value, e.g. TrainingMainUI with
 * Tr_MResultEditClick; a null trigger or source throws at name().
 */
package tracking;

import android.content.Context;

import app.util.EventLogger;

/**
 * Records that a premium offer was shown, by trigger and source, in the analytics log.
 */
public class IapDispatcher {

    public static void dispatch(Context context, IapTrigger trigger, IapSource source) {
        EventLogger.logEventWithValue(context, trigger.name(), source.name());
    }
}

/*
 * Implementations return each of the four screens as an IntentResult built from the given context,
 * and isSupported gives a separate yes-or-no answer for that context.
 */
package app.autostart;

import android.content.Context;

import app.permission.IntentResult;

/**
 * Finds the settings screens of one device maker: overlay, battery (protect), usage access and
 * autostart.
 */
public interface AutostartHelper {
    IntentResult getOverlayIntent(Context context);

    IntentResult getBatteryIntent(Context context);

    IntentResult getUsageIntent(Context context);

    IntentResult getAutostartIntent(Context context);

    boolean isSupported(Context context);
}

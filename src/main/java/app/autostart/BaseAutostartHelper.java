/*
 * Base strategy that builds Android settings intents for four permission screens and wraps each in
 * an IntentResult. Subclasses extend it by calling these methods first, then replacing the intent
 * and code when a config-supplied intent resolves. The ConfigResult held here is the shared source
 * of those config intents and of the guide URL. Every check goes through
 * SystemUtils.canResolveIntent, so an intent is stored only when some activity can receive it;
 * otherwise the result comes back without one.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.permission.ConfigResult;
import app.permission.IntentResult;
import app.util2.SystemUtils;

public class BaseAutostartHelper implements AutostartHelper {
    /**
     * Holds the per-device intent maps and the guide URL; subclasses read its fields directly.
     */
    protected ConfigResult config;

    public BaseAutostartHelper(ConfigResult config) {
        this.config = config;
    }

    @Override
    public IntentResult getOverlayIntent(Context context){
        IntentResult overlayResult = new IntentResult(0);
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.setData(Uri.parse("package:" + context.getPackageName()));
        // The intent is stored only when it resolves, so a result with no intent means no activity
        // was found for this screen.
        if (SystemUtils.canResolveIntent(context, overlay)) {
            overlayResult.intent = overlay;
        }
        return overlayResult;
    }

    @Override
    public IntentResult getBatteryIntent(Context context){
        IntentResult bgResult = new IntentResult(1);
        // API 22 and below get no battery-optimization request; they get an empty intent with code
        // -2 and the configured guide URL instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            bgResult.intent = new Intent();
            bgResult.code = -2;
            bgResult.guideUrl = config.protectUrl;
        } else {
            Intent ignoreUsageLimitAction = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            ignoreUsageLimitAction.setData(Uri.parse("package:" + context.getPackageName()));
            if (SystemUtils.canResolveIntent(context, ignoreUsageLimitAction)) {
                bgResult.intent = ignoreUsageLimitAction;
                // Code -1 is set only when the request resolves; if it does not, the code stays as
                // the constructor left it.
                bgResult.code = -1;
            }
        }
        return bgResult;
    }

    @Override
    public IntentResult getUsageIntent(Context context){
        IntentResult usageResult = new IntentResult(3);
        Intent usageAccessAction = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (SystemUtils.canResolveIntent(context, usageAccessAction)) {
            usageResult.intent = usageAccessAction;
        }
        return usageResult;
    }

    @Override
    public IntentResult getAutostartIntent(Context context){
        // No intent is set here; subclasses fill one in from config.autostartIntents.
        return new IntentResult(2);
    }

    @Override
    public boolean isSupported(Context context){
        return true;
    }

    public boolean canHandle(Context context, Intent intent) {
        return SystemUtils.canResolveIntent(context, intent);
    }
}

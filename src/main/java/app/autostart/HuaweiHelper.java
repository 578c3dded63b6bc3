/*
 * Helper that reads a version number from a system property at construction. It uses that number,
 * together with a device-name check, to choose among config autostart entries 1 to 5. Overlay
 * tries the platform screen first, then three hard-coded system-manager activities in a fixed
 * order. Battery and autostart each start from the base result and return at the first config
 * entry that resolves, recording that entry's number as the code. Any throwable falls back to the
 * base result.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.permission.ConfigResult;
import app.permission.IntentResult;
import app.util2.SystemUtils;

public class HuaweiHelper extends BaseAutostartHelper {
    /**
     * Cached once in the constructor; it is 0 when the property holds no parsable version.
     */
    private int emuiVersion;

    public HuaweiHelper(ConfigResult config) {
        super(config);
        emuiVersion = readEmuiVersion();
    }

    /**
     * 获取EMUI的版本号
     */
    public static int readEmuiVersion() {
        String emuiVersionStr = SystemUtils.getSystemProperty("ro.build.version.emui");
        // The searched prefix is 10 characters long, hence the +10 offsets. The length check skips
        // values where nothing follows the prefix.
        int emuiVersionIndex = emuiVersionStr.indexOf("EmotionUI_");
        int emuiVersion = 0;
        if (emuiVersionIndex >= 0 && emuiVersionIndex + 10 < emuiVersionStr.length()) {
            try {
                String str = emuiVersionStr.substring(emuiVersionIndex + 10);
                // Only the part before the first dot is parsed. For example, the prefix followed
                // by 8.0.0 gives substring 8.0.0, token 8 and version 8. A non-numeric token
                // throws here and leaves the version at 0.
                emuiVersion = (int)Float.parseFloat(str.split("\\.")[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return emuiVersion;
    }

    public static boolean isHuaweiMt7() {
        return "hwmt7".equals(Build.DEVICE);
    }

    @Override
    public IntentResult getOverlayIntent(Context context) {
        IntentResult overlayResult = super.getOverlayIntent(context);
        // The platform overlay screen wins when it resolves; the fallbacks below are tried only
        // when it does not.
        if (overlayResult.intent != null) {
            return overlayResult;
        }

        Intent overlay;
        overlay = new Intent();
        overlay.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        if (canHandle(context, overlay)) {
            // NEW_TASK is added to each fallback intent, but not to the platform intent returned
            // above.
            overlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayResult.intent = overlay;
            return overlayResult;
        }

        overlay = new Intent();
        overlay.setClassName("com.huawei.systemmanager",
                "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        if (canHandle(context, overlay)) {
            overlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayResult.intent = overlay;
            return overlayResult;
        }

        overlay = new Intent();
        overlay.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.mainscreen.MainScreenActivity");
        if (canHandle(context, overlay)) {
            overlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overlayResult.intent = overlay;
            return overlayResult;
        }

        // Reached only when the base intent was null and none of the three activities resolved, so
        // the result still carries no intent.
        return overlayResult;
    }

    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult bgResult = super.getBatteryIntent(context);
        try {
            Intent bgAction1 = config.batteryIntents.get(1);
            if (canHandle(context, bgAction1)) {
                // Entry 1 takes precedence over entry 2, and the code records which one was
                // chosen.
                bgResult.code = 1;
                bgResult.intent = bgAction1;
                bgAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return bgResult;
            }
            Intent bgAction2 = config.batteryIntents.get(2);
            if (canHandle(context, bgAction2)) {
                bgResult.code = 2;
                bgResult.intent = bgAction2;
                bgAction2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
                autostartResult.code = 1;
                autostartResult.intent = autostartAction1;
                autostartAction1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return autostartResult;
            }
            // Entry 5 is considered only when the version is exactly 8, and it is checked ahead of
            // entry 2.
            Intent autostartAction5nohci = config.autostartIntents.get(5);
            if (emuiVersion == 8 && canHandle(context, autostartAction5nohci)){
                autostartResult.code = 5;
                autostartResult.intent = autostartAction5nohci;
                autostartResult.attach(autostartAction5nohci);
                autostartAction5nohci.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return autostartResult;
            }

            Intent autostartAction2 = config.autostartIntents.get(2);
            // Entry 2 needs version 4 or higher and is skipped on the device isHuaweiMt7 matches.
            // For example, version 9 on another device lands here with the intent attached, while
            // version 5 lands here without attaching.
            if (emuiVersion >= 4 && canHandle(context, autostartAction2) && !isHuaweiMt7()) {
                autostartResult.code = 2;
                autostartResult.intent = autostartAction2;
                if (emuiVersion >= 8) {
                    autostartResult.attach(autostartAction2);
                }
                autostartAction2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return autostartResult;
            }

            Intent autostartAction3 = config.autostartIntents.get(3);
            if (canHandle(context, autostartAction3)) {
                autostartResult.code = 3;
                autostartResult.intent = autostartAction3;
                autostartAction3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return autostartResult;
            }


            Intent autostartAction4 = config.autostartIntents.get(4);
            if (canHandle(context, autostartAction4)) {
                // Attaching in this last branch is limited to the device isHuaweiMt7 matches.
                if (isHuaweiMt7()) {
                    //这儿进了华为MT7自启动
                    autostartResult.attach(autostartAction4);
                }
                autostartResult.code = 4;
                autostartResult.intent = autostartAction4;
                autostartAction4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return autostartResult;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return autostartResult;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }
}

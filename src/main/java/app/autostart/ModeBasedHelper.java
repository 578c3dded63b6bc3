/*
 * Helper whose battery and autostart results depend on a mode string fixed at construction.
 * Depending on the mode, it returns the base result unchanged, or it replaces the base intent with
 * the general Settings screen and attaches a config entry under a key. It returns null when the
 * mode does not cover that permission. Overlay and usage come unchanged from the base class.
 */
package app.autostart;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Map;

import app.permission.ConfigResult;
import app.permission.IntentResult;

public class ModeBasedHelper extends BaseAutostartHelper {
    /**
     *
     * 全部下载
     * 只有电池优化
     * 只有自启
     * 电池优化+下载自启
     * 电池优化+直跳自启
     */
    private final String mode ;
    public ModeBasedHelper(ConfigResult config,String mode) {
        super(config);
        this.mode = mode;
    }

    /**
     * Overwrites the result's intent and code with the Settings screen and the given entry number,
     * for example 3 for battery. The config entry with that number is attached under the key only
     * if the map holds one.
     */
    private void addSettingsIntent(IntentResult result,Map<Integer, Intent> ints,String oppoa11_token,int settingsHandle){

        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // setFlags runs first because it replaces every flag; NEW_TASK is added afterwards so it
        // is kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        result.intent = intent;
        result.code = settingsHandle;
        Intent oppoa11 = ints.get(settingsHandle);
        if (oppoa11 != null) {
            result.attachWithKey(oppoa11, oppoa11_token);
        }
    }


    @Override
    public IntentResult getBatteryIntent(Context context) {
        IntentResult result = null;
        Map<Integer, Intent> ints = config.batteryIntents;
        // The first listed mode gets the Settings intent with code 3, and the three modes that
        // include battery get the plain base result. Any other mode, including the autostart-only
        // one, gets null.
        if ("全部下载".equals(mode)){
            result = super.getBatteryIntent(context);
            addSettingsIntent(result,ints,"oppo_a11",3);
        } else if ("只有电池优化".equals(mode) || "电池优化+下载自启".equals(mode) || "电池优化+直跳自启".equals(mode)){
            result = super.getBatteryIntent(context);
        }
        return result;
    }


    @Override
    public IntentResult getAutostartIntent(Context context) {
        IntentResult result = null;
        Map<Integer, Intent> ints = config.autostartIntents;
        if ("全部下载".equals(mode)){
            result = super.getAutostartIntent(context);
            addSettingsIntent(result,ints,"oppo_a11",4);
        }else if ("只有自启".equals(mode)){
            result = super.getAutostartIntent(context);
            addSettingsIntent(result,ints,"oppo_a11",4);
        }else if ("电池优化+下载自启".equals(mode)){
            result = super.getAutostartIntent(context);
            addSettingsIntent(result,ints,"oppo_a11",4);
        }else if ("电池优化+直跳自启".equals(mode)){
            result = super.getAutostartIntent(context);
            // The last listed mode attaches entry 1 with a null key and code 1, unlike the code 4
            // and key used by the other autostart modes.
            addSettingsIntent(result,ints,null,1);
        }
        return result;
    }
    @Override
    public boolean isSupported(Context context) {
        return true;
    }
}

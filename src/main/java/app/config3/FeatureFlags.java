/*
 * Answers whether a feature is on by combining a constant answer with a lazily read boolean
 * preference, fetched through AdUtils.getBoolean with a default of false.
 */
package app.config3;

import android.content.Context;

import app.ads.AdUtils;
import app.lifecycle.TextDecoder;

public class FeatureFlags {
    /**
     * 缓存的开关状态：0 表示尚未读取，1 表示开启，-1 表示关闭
     */
    private static int cachedFlag;

    private static boolean readCachedFlag(Context context) {
        // If the read throws, cachedFlag stays 0, so the next call tries the read again.
        if (cachedFlag == 0) {
            try {
                cachedFlag = AdUtils.getBoolean(context, TextDecoder.decode("EmQrZh1yCmUxcw9vdw==", "testflag"), false) ? 1 : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cachedFlag == 1) return true;
        return false;
    }

    public static boolean alwaysEnabled() {
        return true;
    }

    /**
     * alwaysEnabled() 为 true 时不会读取缓存的开关
     */
    public static boolean isFeatureEnabled(Context context) {
        return alwaysEnabled() || readCachedFlag(context);
    }
}

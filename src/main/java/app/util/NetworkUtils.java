/*
 * Reports whether any mobile or Wi-Fi network is currently connected. It walks every network the
 * connectivity service lists. Any other network type is ignored. A null service, a null list or a
 * thrown exception all lead to false; an exception is also logged.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.lifecycle.TextDecoder;

public class NetworkUtils {

    /**
     * 判断是否有网络连接 android.permission.ACCESS_NETWORK_STATE
     */
    public static boolean isNetworkConnected(Context context) {
        // Stays false unless a connected mobile or Wi-Fi entry is found, so every failure path
        // returns false.
        boolean NetWorkflag = false;
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(TextDecoder.decode("EG8abhdjHWkYaRN5", "testflag"));
            if (connectManager != null) {
                NetworkInfo netInfo[] = connectManager.getAllNetworkInfo();
                if (netInfo != null) {
                    // 遍历网络类型
                    for (int i = 0; i < netInfo.length; i++) {
                        // Null entries are skipped. The loop stops at the first connected mobile
                        // or Wi-Fi network.
                        if (netInfo[i] != null
                                && (netInfo[i].getType() == ConnectivityManager.TYPE_MOBILE || netInfo[i]
                                .getType() == ConnectivityManager.TYPE_WIFI)) {
                            if (netInfo[i].isConnected()) {
                                NetWorkflag = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            EventLogger.logException(context, TextDecoder.decode("PWUAVx1yAlUaaQtz", "testflag"), e, false);
            e.printStackTrace();
        }
        return NetWorkflag;
    }
}

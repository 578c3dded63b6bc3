/*
 * Reports whether any network the system knows about is connected. On Lollipop and later it asks
 * about each network object; before that it scans the older array of all network info. A missing
 * ConnectivityManager, null entries and any exception all lead to false.
 */
package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.lifecycle.TextDecoder;

/**
 * Returns true if any of the device's networks is connected.
 */

public class NetworkChecker {

    public static boolean isNetworkConnected(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(TextDecoder.decode("EG8abhdjHWkYaRN5", "testflag"));

            if (cm != null) {
                // getAllNetworks needs API 21, so older devices fall back to getAllNetworkInfo.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo[] networks = cm.getAllNetworkInfo();
                    if (networks != null) {
                        for (int i = 0; i < networks.length; i++) {
                            // The scan stops at the first connected entry, and the network type is
                            // not checked, so any connected transport counts.
                            if (networks[i] != null && networks[i].isConnected()) {
                                return true;
                            }
                        }
                    }
                } else {
                    Network[] nets = cm.getAllNetworks();
                    if (nets != null) {
                        for (int i = 0; i < nets.length; i++) {
                            // getNetworkInfo can return null for a network that went away between
                            // the two calls, which is why the result is null-checked.
                            NetworkInfo netInfo = cm.getNetworkInfo(nets[i]);
                            if (netInfo != null && netInfo.isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

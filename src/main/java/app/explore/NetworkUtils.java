/*
 * Reports whether any network is currently connected. Below API 21 it scans getAllNetworkInfo;
 * from API 21 it calls getNetworkInfo for each Network from getAllNetworks. Either scan stops at
 * the first connected entry. Any exception, including the one a null context causes, yields false,
 * and ConfigUpdater relies on this to skip the Storage download when offline.
 */
package app.explore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // getAllNetworks and getNetworkInfo(Network) need API 21, which is why the lookup
                // splits on the SDK version.
                if (Build.VERSION.SDK_INT < 21) {
                    NetworkInfo[] ns = connectivityManager.getAllNetworkInfo();
                    if (ns != null) {
                        for (int i = 0; i < ns.length; i += 1) {
                            if (ns[i] != null && ns[i].isConnected()) {
                                available = true;
                                break;
                            }
                        }
                    }
                } else {
                    Network[] networks = connectivityManager.getAllNetworks();
                    if (networks != null) {
                        for (int i = 0; i < networks.length; i += 1) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                            if (networkInfo != null && networkInfo.isConnected()) {
                                available = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }
}

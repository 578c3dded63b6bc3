/*
 * Gathers the active network's description into a string map: "connection" gets the type name and
 * "connection_type" gets the mobile subtype name or, for other networks, the type name again. Any
 * failure, such as a missing network-state permission, is logged, and the map comes back with
 * whatever it held, possibly empty.
 */
package ads4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import config.RequestConfig;

public class NetworkInfoProvider extends PermissionChecker {
    @SuppressLint({"MissingPermission"})
    public synchronized Map<String, String> getConnectionInfo(RequestConfig requestConfig, Context context) {
        HashMap hashMap;
        hashMap = new HashMap();
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // With no active network, the map is returned empty.
            NetworkInfo activeNetworkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                hashMap.put("connection", activeNetworkInfo.getTypeName());
                putConnectionType(hashMap, activeNetworkInfo);
            }
        } catch (Throwable unused) {
            AdLogger.warn("NetworkInfoDataProvider: No permissions for access to network state");
        }
        return hashMap;
    }

    public final void putConnectionType(Map<String, String> map, NetworkInfo networkInfo) {
        String subtypeName;
        // Type 0 is ConnectivityManager.TYPE_MOBILE, where the subtype name is more specific; null
        // names become empty strings.
        if (networkInfo.getType() == 0) {
            subtypeName = networkInfo.getSubtypeName() != null ? networkInfo.getSubtypeName() : "";
        } else {
            subtypeName = networkInfo.getTypeName() != null ? networkInfo.getTypeName() : "";
        }
        map.put("connection_type", subtypeName);
    }
}

/*
 * Looks up a server host for the current channel in the bundled "host" asset, which holds JSON
 * keyed by host name. getHost reads the asset once and keeps the result until clearCache, which
 * PermissionManager.setChannel calls before a channel change. getVersionCode is a separate helper
 * that reads an installed package's version code.
 */
package app.util2;

import android.ab.cf.util.DataUtils;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

public class HostConfig {
    private static HostConfig instance;
    /**
     * Null means the asset has not been read yet. An empty result is cached as well, so a failed
     * read is not retried until clearCache runs.
     */
    private String cachedHost;

    private HostConfig() {
    }

    public static synchronized HostConfig getInstance() {
        HostConfig hostConfig;
        synchronized (HostConfig.class) {
            if (instance == null) {
                instance = new HostConfig();
            }
            hostConfig = instance;
        }
        return hostConfig;
    }

    public String getHost(Context context) {
        if (this.cachedHost == null) {
            // The key combines the prefix with the current channel. With the default channel "lp"
            // the key is "permission_host_lp".
            this.cachedHost = readHostFromAssets(context, "permission_host_" + PermissionManager.getInstance().getChannel());
        }
        return this.cachedHost;
    }

    public String readHostFromAssets(Context context, String key) {
        try {
            String content = DataUtils.b(context.getApplicationContext().getAssets(), "host");
            JSONObject jsonObject = new JSONObject(content);
            // A missing key gives "" rather than null, so callers only need an emptiness check.
            if (jsonObject.has(key)) {
                return jsonObject.optString(key);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void clearCache() {
        this.cachedHost = null;
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws, because code keeps its
     * starting value.
     */
    public static int getVersionCode(Context context, String pkg) {
        int code = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            code = packageInfo.versionCode;
            return code;
        } catch (Exception e) {
            e.printStackTrace();
            return code;
        }
    }
}

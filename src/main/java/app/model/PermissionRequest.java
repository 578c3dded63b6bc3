/*
 * Holds the fields of one permission-server query and serializes them under the keys pkg,
 * app_name, lang and manufacturer. The manufacturer is read from Build.MANUFACTURER at
 * construction time. The Context argument is not used.
 */
package app.model;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the permission server is asked: which app, in which language, on which device.
 */
public class PermissionRequest {
    public final String packageName;
    public final String appName;
    public final String language;
    public final String manufacturer;

    public PermissionRequest(Context context, String packageName, String appName, String language) {
        this.packageName = packageName;
        this.appName = appName;
        this.language = language;
        this.manufacturer = Build.MANUFACTURER;
    }

    /**
     * JSONObject.put removes the key when its value is null, so a null name or language is simply
     * absent from the JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pkg", packageName);
        json.put("app_name", appName);
        json.put("lang", language);
        json.put("manufacturer", manufacturer);
        return json;
    }
}

/*
 * Returns null when the key is missing or holds JSON null, and otherwise the value as given by
 * optString.
 */
package ads4;

import org.json.JSONObject;

public final class JsonUtils {
    public static String optStringOrNull(JSONObject json, String name) {
        if (json.isNull(name)) {
            return null;
        } else {
            return json.optString(name);
        }
    }
}

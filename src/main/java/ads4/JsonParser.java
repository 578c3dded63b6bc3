/*
 * Reads a color field from JSON. The fallback is returned when the field is missing, empty, or
 * cannot be parsed by Color.parseColor, and a parse failure also logs a warning.
 */
package ads4;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public class JsonParser {

    public static int optColor(JSONObject json, String name, int opt) {
        int iParseColor = opt;
        String colorStr = json.optString(name);
        // optString yields an empty string for a missing key, so absent fields never reach
        // parseColor.
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                iParseColor = Color.parseColor(colorStr);
            } catch (Throwable th) {
                AdLogger.warn("JsonParser: Error parsing color " + colorStr);
            }
        }
        return iParseColor;
    }
}

/*
 * Wraps one IntArrayData under a single encoded key, the same literal that DateDataHolder uses for
 * its record. The default holds a type-14 record until fromJson replaces it with the parsed one,
 * or with null if the inner key is absent.
 */
package fitness;

import app.lifecycle.TextDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IntArrayDataHolder {
    public IntArrayData data;

    public IntArrayDataHolder() {
        this.data = new IntArrayData(14);
    }

    public static IntArrayDataHolder fromJson(JSONObject object) {
        if (object == null)
            return null;

        IntArrayDataHolder holder = new IntArrayDataHolder();
        try {
            holder.data = IntArrayData.fromJson(object.optJSONObject(TextDecoder.decode("ZA==","testflag")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    public JSONObject toJson() {
        // Requires data to be non-null. A holder parsed without the inner key would fail here.
        JSONObject dateDataObj = data.toJson();

        JSONObject object = new JSONObject();

        try {
            object.put(TextDecoder.decode("ZA==","testflag"), dateDataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}

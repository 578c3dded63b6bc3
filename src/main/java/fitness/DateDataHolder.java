/*
 * Wraps one DateData under a single encoded key. The constructor starts with a type-14 record.
 * fromJson replaces that record with the parsed one, or with null when the inner key is missing.
 */
package fitness;

import app.lifecycle.TextDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DateDataHolder {
    public DateData dateData;

    public DateDataHolder() {
        this.dateData = new DateData(14);
    }

    public static DateDataHolder fromJson(JSONObject object) {
        if (object == null)
            return null;

        DateDataHolder holder = new DateDataHolder();
        try {
            holder.dateData = DateData.fromJson(object.optJSONObject(TextDecoder.decode("ZA==","testflag")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    public JSONObject toJson() {
        // Requires dateData to be non-null, and a holder parsed without the inner key does not
        // meet this.
        JSONObject dateDataObj = dateData.toJson();

        JSONObject object = new JSONObject();

        try {
            object.put(TextDecoder.decode("ZA==","testflag"), dateDataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}

/*
 * Reads and writes a JSON string that holds one IntArrayDataHolder under an encoded key.
 * CompositeData extends this class and overrides toJson.
 */
package fitness;

import app.lifecycle.TextDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelHolder {
    public IntArrayDataHolder data;
    public ModelHolder() {

    }
    /**
     * Malformed JSON or a missing key leaves data null. In that case toJson writes an empty
     * object.
     */
    public static ModelHolder fromJson(String json) {
        ModelHolder holder = new ModelHolder();
        try {
            holder.data = IntArrayDataHolder.fromJson(
                    new JSONObject(json).optJSONObject(TextDecoder.decode("EWUHdCBlCm8cZA==","testflag"))
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return holder;
    }
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            if(data != null) {
                object.put(TextDecoder.decode("EWUHdCBlCm8cZA==","testflag"), data.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}

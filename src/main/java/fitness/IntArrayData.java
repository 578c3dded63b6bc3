/*
 * Holds a type and two three-slot int arrays, and converts them to and from JSON under encoded
 * keys. fromJson copies each JSON array into its preallocated array by index, and logs every
 * element with its array's length through Log.i. toJson writes all three slots of each array,
 * zeros included. A parsed short array, for example [5], therefore comes back out as [5,0,0].
 */
package fitness;

import android.util.Log;

import app.lifecycle.TextDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntArrayData {
    public int type;
    public int[] primaryValues;
    public int[] secondaryValues;

    /**
     * Both arrays start with three zeroed slots whatever the type.
     */
    public IntArrayData(int TYPE) {
        this.type = TYPE;
        primaryValues = new int[3];
        secondaryValues = new int[3];
    }

    public static IntArrayData fromJson(JSONObject object) {
        if (object == null)
            return null;

        // A missing type reads as 0.
        int TYPE = object.optInt(TextDecoder.decode("B3kEZQ==","testflag"));
        IntArrayData ret = new IntArrayData(TYPE);

        JSONArray primaryValues = object.optJSONArray(TextDecoder.decode("AHQRcDNycg==","testflag"));
        JSONArray secondaryValues = object.optJSONArray(TextDecoder.decode("F2EAZTNycg==","testflag"));
        // Input arrays must hold at most three entries. A non-numeric entry ends the copy at that
        // index, which keeps the earlier values and leaves the rest at zero. A missing or empty
        // array leaves all three slots zero, and the same rules apply to the secondary array
        // below.
        if (primaryValues != null && primaryValues.length() > 0) {
            try {
                for (int i = 0; i < primaryValues.length(); i++) {
                    Log.i(TextDecoder.decode("Gm4HaRVodA==","testflag"),
                            TextDecoder.decode("FXIbbThzBm5OcxNlFkEdcl0g","testflag") + primaryValues.getInt(i)
                            + TextDecoder.decode("Uy0YZRwg","testflag") + primaryValues.length());
                    ret.primaryValues[i] = primaryValues.getInt(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (secondaryValues != null && secondaryValues.length() > 0) {
            try {
                for (int i = 0; i < secondaryValues.length(); i++) {
                    Log.i(TextDecoder.decode("Gm4HaRVodA==","testflag"),
                            TextDecoder.decode("FXIbbThzBm5OZAZ0A0Edcl0g","testflag") + secondaryValues.getInt(i)
                            + TextDecoder.decode("Uy0YZRwg","testflag") + secondaryValues.length());
                    ret.secondaryValues[i] = secondaryValues.getInt(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(TextDecoder.decode("B3kEZQ==","testflag"), type);
            JSONArray primaryValues = new JSONArray();
            if (this.primaryValues != null && this.primaryValues.length > 0)
                for (int i : this.primaryValues)
                    primaryValues.put(i);
            JSONArray secondaryValues = new JSONArray();
            if (this.secondaryValues != null && this.secondaryValues.length > 0)
                for (int i : this.secondaryValues)
                    secondaryValues.put(i);
            obj.put(TextDecoder.decode("AHQRcDNycg==","testflag"), primaryValues);
            obj.put(TextDecoder.decode("F2EAZTNycg==","testflag"), secondaryValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}

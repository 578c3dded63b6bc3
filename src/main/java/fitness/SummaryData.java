/*
 * Parses a SummaryData by first letting DateDataHolder parse the object, then moving the parsed
 * DateData into a SummaryData.
 */
package fitness;

import org.json.JSONObject;

/**
 * The trend section of the insight cache: one DateData with last-week averages and their change,
 * stored in JSON the way DateDataHolder stores its DateData.
 */
public class SummaryData extends DateDataHolder {

    /** Returns null for a null object, like DateDataHolder.fromJson. */
    public static SummaryData fromJson(JSONObject object) {
        DateDataHolder holder = DateDataHolder.fromJson(object);
        if (holder == null)
            return null;
        SummaryData data = new SummaryData();
        // The holder's DateData object is handed over by reference, so both objects point at the
        // same data.
        data.dateData = holder.dateData;
        return data;
    }
}

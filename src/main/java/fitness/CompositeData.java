/*
 * Bundles a daily record, a summary and an hourly array record into one JSON document and back,
 * each under its own encoded key. fromJson2 parses a string into the three holders, and toJson
 * writes back only the ones that are non-null. A section absent on input therefore stays absent on
 * output. The hourly key is the same encoded literal that ModelHolder uses, so either class can
 * read that section.
 */
package fitness;

import app.lifecycle.TextDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CompositeData extends ModelHolder {
    public DateDataHolder dailyData;
    public SummaryData summaryData;
    /**
     * Kept apart from the inherited data field, which this class never fills or writes.
     */
    public IntArrayDataHolder hourlyData;
    public CompositeData() {

    }
    /**
     * Malformed JSON is printed and yields an object with all three fields null. A missing section
     * also leaves its field null, because each holder's fromJson returns null for null input.
     */
    public static CompositeData fromJson2(String json) {
        CompositeData compositeData = new CompositeData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dailyDataObj = jsonObject.optJSONObject(TextDecoder.decode("EnYRchNnZQ==","testflag"));
            JSONObject summaryDataObj = jsonObject.optJSONObject(TextDecoder.decode("B3IRbmQ=","testflag"));
            JSONObject hourlyDataObj = jsonObject.optJSONObject(TextDecoder.decode("EWUHdCBlCm8cZA==","testflag"));
            compositeData.dailyData = DateDataHolder.fromJson(dailyDataObj);
            compositeData.summaryData = SummaryData.fromJson(summaryDataObj);
            compositeData.hourlyData = IntArrayDataHolder.fromJson(hourlyDataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return compositeData;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            if(dailyData != null) {
                object.put(TextDecoder.decode("EnYRchNnZQ==","testflag"), dailyData.toJson());
            }
            if(summaryData != null) {
                object.put(TextDecoder.decode("B3IRbmQ=","testflag"), summaryData.toJson());
            }
            if(hourlyData != null) {
                object.put(TextDecoder.decode("EWUHdCBlCm8cZA==","testflag"), hourlyData.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}

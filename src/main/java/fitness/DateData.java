/*
 * Carries one set of step, distance, time and calorie figures plus their trends, and converts it
 * to and from a flat JSON object with plain keys. The type decides the length of activeDate, and
 * fromJson fills that array by index after the constructor has sized it. toJson writes every field
 * on each call, and writes activeDate as an array even when it is empty.
 */
package fitness;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateData {
    public int
            TYPE;
    public int
            avgStep,
            activeDate[],
            activeAvgStep;
    public double
            activeAvgDis,
            activeAvgCal;
    public long
            activeAvgSecond;
    public double
            dis;
    public long
            time;
    public double
            calorie;
    public int
            stepTrend;
    public double
            disTrend;
    public long
            timeTrend;
    public double
            calorieTrend;

    /**
     * Type 14 gets two activeDate slots and any other type gets one. Every slot starts at zero.
     */
    public DateData(int TYPE) {
        this.TYPE = TYPE;
        if (TYPE == 14) {
            activeDate = new int[2];
        } else {
            activeDate = new int[1];
        }
    }

    public static DateData fromJson(JSONObject object) {
        if (object == null)
            return null;

        // A missing type reads as 0, so activeDate gets a single slot.
        int TYPE = object.optInt("type");
        DateData ret = new DateData(TYPE);
        ret.TYPE = TYPE;
        ret.avgStep = object.optInt("avgStep");
        JSONArray activeDate = object.optJSONArray("activeDate");
        // Entries are copied by index into the type-sized array, so input must hold at most two
        // entries for type 14 and one otherwise. A non-numeric entry stops the copy at that index,
        // which keeps the earlier values and leaves the remaining slots at zero.
        if (activeDate != null && activeDate.length() > 0) {
            try {
                for (int i = 0; i < activeDate.length(); i++)
                    ret.activeDate[i] = activeDate.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ret.activeAvgStep = object.optInt("activeAvgStep");
        // These two default to 0 when the key is missing. The optDouble calls below that pass no
        // default give NaN for a missing key.
        ret.activeAvgDis = object.optDouble("activeAvgDis", 0);
        ret.activeAvgCal = object.optDouble("activeAvgCal", 0);
        // Read as an int and widened to the long field.
        ret.activeAvgSecond = object.optInt("activeAvgSecond");
        ret.dis = object.optDouble("dis");
        ret.time = object.optLong("time");
        ret.calorie = object.optDouble("calorie");
        ret.stepTrend = object.optInt("stepTrend");
        ret.disTrend = object.optDouble("disTrend");
        ret.timeTrend = object.optLong("timeTrend");
        ret.calorieTrend = object.optDouble("calorieTrend");
        return ret;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", TYPE);
            obj.put("avgStep", avgStep);
            JSONArray activeDate = new JSONArray();
            if (this.activeDate != null && this.activeDate.length > 0)
                for (int i : this.activeDate)
                    activeDate.put(i);
            obj.put("activeDate", activeDate);
            obj.put("activeAvgStep", activeAvgStep);
            obj.put("activeAvgDis", activeAvgDis);
            obj.put("activeAvgCal", activeAvgCal);
            obj.put("activeAvgSecond", activeAvgSecond);
            obj.put("dis", dis);
            obj.put("time", time);
            obj.put("calorie", calorie);
            obj.put("stepTrend", stepTrend);
            obj.put("disTrend", disTrend);
            obj.put("timeTrend", timeTrend);
            obj.put("calorieTrend", calorieTrend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return "DateData{" +
                "TYPE=" + TYPE +
                ", avgStep=" + avgStep +
                ", activeDate=" + Arrays.toString(activeDate) +
                ", activeAvgStep=" + activeAvgStep +
                ", activeAvgDis=" + activeAvgDis +
                ", activeAvgCal=" + activeAvgCal +
                ", activeAvgSecond=" + activeAvgSecond +
                ", dis=" + dis +
                ", time=" + time +
                ", calorie=" + calorie +
                ", stepTrend=" + stepTrend +
                ", disTrend=" + disTrend +
                ", timeTrend=" + timeTrend +
                ", calorieTrend=" + calorieTrend +
                '}';
    }
}

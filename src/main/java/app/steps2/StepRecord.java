/*
 * Keeps per-hour step totals with derived calories, distance, duration and speed, plus a small
 * status bitfield. refresh, addSteps and reload recompute the derived values through
 * SpeedCalculator from the step count and the cost time in whole seconds. Records round-trip
 * through JSON and a 32-byte binary layout whose first int is a version, or for SummaryRecord a
 * status word carrying STATUS_SUMMARY.
 */
package app.steps2;

import android.content.Context;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SpeedCalculator;

// StepRecord class:
// control reading and updating at runtime
// no synchronization
public class StepRecord implements Serializable, Cloneable {
    /**
     * -1 means unset, in which case toJson writes an empty object.
     */
    public int hour = -1;
    public int stepCount = 0;
    /**
     * Accumulated walking time in milliseconds; seconds derived from it feed SpeedCalculator.
     */
    public long costMs = 0;
    public double calories = 0;
    public double distance = 0;
    /**
     * Not written by toJson or toBytes. It is read only as the legacy hours value in readJson.
     */
    double time = 0;
    public double speed = 0;
    /**
     * Speed seen at the last accepted calorie update, seeded with 5.0, used by addSteps to reject
     * sudden speed jumps.
     */
    private double lastSpeed = 5.0f;

    /**
     * True when steps were added without time. reload then keeps the stored values unless calories
     * is zero.
     */
    protected boolean costZero = false;

    /**
     * Bit 1 is pending and bit 2 is synced; only these two low bits survive toBytes.
     */
    private int status = STATUS_NORMAL;
    /**
     * Session fields are not written by toJson or toBytes.
     */
    private long sessionStart = 0;
    private int sessionIndex = 0;

    protected static final int STATUS_NORMAL = 0;
    protected static final int STATUS_PENDING = 1;
    protected static final int STATUS_SYNCED = 2;
    /**
     * Flag in the record's first int, which RecordFactory.readRecord tests to route to
     * SummaryRecord.
     */
    protected static final int STATUS_SUMMARY = 0x100;

    public StepRecord(int hour) {
        this.hour = hour;
    }

    public StepRecord(JSONObject jsonObject) {
        readJson(jsonObject);
    }

    protected static StepRecord fromBuffer(ByteBuffer buffer) {
        try {
            // Version 1 holds eight 4-byte values, 32 bytes in all. Any other version returns null
            // with only those 4 bytes consumed.
            int version = buffer.getInt();
            if (version == 1) {
                int hour = buffer.getInt();
                int stepCount = buffer.getInt();
                float calories = buffer.getFloat();
                float distance = buffer.getFloat();
                int costMs = buffer.getInt();
                float speed = buffer.getFloat();
                int flags = buffer.getInt();

                StepRecord newRecord = new StepRecord(hour);
                newRecord.stepCount = stepCount;
                newRecord.calories = calories;
                newRecord.distance = distance;
                newRecord.costMs = costMs;
                newRecord.speed = speed;

                // Bits 0-1 set costZero, and bits 2-3 hold status. Example: flags 5 gives costZero
                // true and status 1 (pending).
                newRecord.costZero = (flags & 0x3) != 0;
                newRecord.status = (flags >> 2) & 0x3;

                return newRecord;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void readJson(JSONObject jsonObject) {
        try {
            if (jsonObject == null || jsonObject.equals("")) {
                return;
            }
            hour = jsonObject.optInt("hour", -1);
            stepCount = jsonObject.optInt("steps", 0);
            calories = jsonObject.optDouble("calories", 0);
            distance = jsonObject.optDouble("distance", 0);
            costMs = jsonObject.optInt("cost_ms", -1);
            costZero = jsonObject.optBoolean("lastCostZero", false);
            status = jsonObject.optInt("lastStatus", STATUS_NORMAL);

            // No cost_ms, so cost falls back to the legacy "time" value in hours. Example: 0.5
            // becomes 1800000 ms.
            if (costMs < 0) {
                // fallback to historical data, stored in hours
                time = jsonObject.optDouble("time", 0);
                costMs = (long) (time * (1000 * 3600));
            }
            if (costMs < 0) {
                costMs = 0;
            }
            speed = jsonObject.optDouble("speed", 0);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            System.runFinalization();
        }
    }

    /**
     * Replaces the totals rather than adding to them, and recomputes every derived value. The
     * returned string is always empty.
     */
    public String refresh(Context context, int stepCount, long costMs) {
        this.stepCount = 0;
        this.costMs = 0;
        calories = 0;
        distance = 0;
        time = 0;
        speed = 0;
        lastSpeed = 5.0f;

        this.stepCount = stepCount;
        this.costMs = costMs;
        SpeedCalculator.TripStats tripStats = SpeedCalculator.getInstance(context).createStats(this.stepCount, (int) (this.costMs / 1000));
        costZero = false;
        calories = tripStats.energy;
        lastSpeed = tripStats.speed;
        distance = tripStats.distance;
        time = tripStats.duration;
        speed = tripStats.speed;
        return "";
    }

    public byte[] toBytes() {
        try {
            // Sized to exactly the eight 4-byte values written below. costMs and the doubles are
            // narrowed to int and float.
            ByteBuffer writeBuffer = ByteBuffer.allocate(8 * 4);
            writeBuffer.putInt(1);
            writeBuffer.putInt(hour);
            writeBuffer.putInt(stepCount);
            writeBuffer.putFloat((float) calories);
            writeBuffer.putFloat((float) distance);
            writeBuffer.putInt((int) costMs);
            writeBuffer.putFloat((float) speed);

            // Example: costZero true with status 3 gives 1 | 12 = 13.
            int flags = (costZero ? 1 : 0) | (status & 0x3) << 2;
            writeBuffer.putInt(flags);
            return writeBuffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        if (hour != -1) {
            try {
                json.put("hour", hour);
                json.put("steps", stepCount);
                json.put("calories", calories);
                json.put("distance", distance);
                json.put("cost_ms", costMs);
                json.put("speed", speed);
                json.put("lastCostZero", costZero);
                json.put("lastStatus", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public void markPending() {
        // ORs the bit in, so an existing synced bit is kept.
        status = status | STATUS_PENDING;
    }

    /**
     * With time, both totals grow and stats are recomputed. With steps but no time, only the count
     * grows and costZero is set. With neither, stats are recomputed only if the last update had
     * time. Returns a diagnostic message for unusual speeds, otherwise an empty string.
     */
    public String addSteps(Context context, int newSteps, long costMs) {
        String msg = "";
        SpeedCalculator.TripStats tripStats = null;

        if (costMs != 0) {
            stepCount += newSteps;
            this.costMs += costMs;
            tripStats = SpeedCalculator.getInstance(context).createStats(stepCount, (int) (this.costMs / 1000));
            costZero = false;
        } else if (newSteps != 0) {
            this.stepCount += newSteps;
            costZero = true;
        } else if (!costZero) {
            tripStats = SpeedCalculator.getInstance(context).createStats(stepCount, (int) (this.costMs / 1000));
        }

        if (tripStats != null) {
            // Calories update only if they already exceed 1 and the speed stays within 5 of
            // lastSpeed, or if energy rises at a speed under 10. Example: calories 20, lastSpeed
            // 5, new speed 12 fails both, so calories are kept.
            if ((calories > 1 && Math.abs(lastSpeed - tripStats.speed) < 5)
                    || (tripStats.energy > calories && tripStats.speed < 10)) {
                calories = tripStats.energy;
                lastSpeed = tripStats.speed;
                if (lastSpeed < 1 || lastSpeed > 15) {
                    msg = String.format(Locale.getDefault(), "speed %.2f when (%d, %d), total (%d,%d)",
                            tripStats.speed, newSteps, costMs, stepCount, this.costMs);
                }
            } else if (newSteps != 0 && stepCount != 0) {
                msg = String.format(Locale.getDefault(), "drop speed %.2f when (%d, %d), total (%d,%d)",
                        tripStats.speed, newSteps, costMs, stepCount, this.costMs);
            }

            // Distance, duration and speed follow the new stats even when calories were kept.
            distance = tripStats.distance;
            time = tripStats.duration;
            speed = tripStats.speed;
        }

        return msg;
    }

    public void clearStatus() {
        status = STATUS_NORMAL;
    }

    @Override
    public StepRecord clone() {
        StepRecord clone = null;
        try {
            // super.clone is a shallow field copy. The fallback copies every field except the
            // session fields.
            clone = (StepRecord) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            clone = new StepRecord(hour);
            clone.stepCount = stepCount;
            clone.costMs = costMs;
            clone.calories = calories;
            clone.distance = distance;
            clone.time = time;
            clone.speed = speed;

            clone.lastSpeed = lastSpeed;
            clone.costZero = costZero;
            clone.status = status;
        }
        return clone;
    }

    public void copyStatus(StepRecord other) {
        status = other.status;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public int getSessionIndex() {
        return sessionIndex;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasStatus() {
        return status != STATUS_NORMAL;
    }

    public boolean isPendingOnly() {
        return status == STATUS_PENDING;
    }

    public void mergeStatus(StepRecord o) {
        // ORs the other record's bits into this one, so no bit set on either side is lost.
        this.status = this.status | o.status;
    }

    public void reload(Context context) {
        // A costZero record with non-zero calories is left as is, because its time total does not
        // cover all of its steps. lastSpeed is not updated here.
        if (!costZero || calories == 0) {
            SpeedCalculator tripCalc = SpeedCalculator.getInstance(context);
            SpeedCalculator.TripStats tripStats = tripCalc.createStats(stepCount, (int) (costMs / 1000));

            calories = tripStats.energy;
            distance = tripStats.distance;
            time = tripStats.duration;
            speed = tripStats.speed;
        }
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setSessionIndex(int sessionIndex) {
        this.sessionIndex = sessionIndex;
    }

    public void setPending() {
        status = STATUS_PENDING;
    }

    public void markSynced() {
        status = status | STATUS_SYNCED;
    }
}

/*
 * A step record that also measures how long it has been running, writes itself to JSON and to a
 * fixed 64-byte binary layout, and serves as a TrackPoint. Timing uses the elapsed-realtime clock:
 * resumeTime marks the start of the span being counted, and setEndTime, setPaused and addSteps
 * fold the time since resumeTime into accumulated. fromJson requires the 0x200 flag on the type
 * value, while fromBuffer2 only strips it. Both readers accept versions 1 and up and finish
 * through clampTotals, which repairs accumulated when the stored value is missing or too small.
 */
package app.steps2;

import android.content.Context;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.track.TrackPoint;

public class TimedRecord extends StepRecord implements TrackPoint {
    public long startTime;
    public long endTime;
    private long timeout;
    /**
     * Elapsed-realtime start of the span not yet added to accumulated. It is -1 while paused and 0
     * in records built by the private constructor; only a value above 0 makes the timing methods
     * add time.
     */
    private long resumeTime = 0;
    private boolean paused = false;
    public boolean marked;
    /**
     * Running time gathered so far, in milliseconds of elapsed realtime, raised on load by
     * clampTotals.
     */
    public long accumulated;

    /**
     * Used by the readers and the fallback clone, which fill the persisted fields themselves.
     * resumeTime stays 0, so no span is counted until setPaused(true) or addSteps while not paused
     * starts one.
     */
    private TimedRecord() {
        super(100);
    }

    /**
     * Starts counting at once: resumeTime is taken now, so accumulated grows on the next
     * setEndTime, addSteps or pause.
     */
    public TimedRecord(long startTime, long timeout) {
        super(sizeFor(startTime));
        this.startTime = startTime;
        this.resumeTime = SystemClock.elapsedRealtime();
        this.timeout = timeout;
    }

    /**
     * Repairs totals after loading. Example: startTime 1000, endTime 4000, accumulated 0 and
     * costMs 5000 give accumulated 3000 from the span, then 5000 because it may not fall below
     * costMs. A stored non-zero accumulated keeps its value unless it is under costMs.
     */
    private void clampTotals() {
        if (accumulated == 0 && endTime > startTime) {
            accumulated = endTime - startTime;
        }
        if (accumulated < costMs) {
            accumulated = costMs;
        }
    }

    public static TimedRecord fromJson(JSONObject json) {
        TimedRecord ret = null;
        try {
            int type = json.getInt(TextDecoder.decode("BWUGcxtvbg==", "testflag"));
            // Entries without the 0x200 flag give null. With the flag set, for example 0x203, the
            // flag is removed, leaving version 3.
            if ((type & 0x200) == 0) {
                return null;
            }
            type = type & (~0x200);
            // strip the 0x200 flag
            if (type >= 1) {
                ret = new TimedRecord();
                ret.hour = json.optInt(TextDecoder.decode("B18dbhZleA==", "testflag"), -1);
                ret.stepCount = json.optInt(TextDecoder.decode("B18HdBdwcw==", "testflag"), 0);
                ret.startTime = json.optLong(TextDecoder.decode("B18HdBNydA==", "testflag"), 0);
                ret.endTime = json.optLong(TextDecoder.decode("B18RbmQ=", "testflag"), 0);
                ret.calories = json.optDouble(TextDecoder.decode("B18XYR5vG2kLcw==", "testflag"), 0);
                ret.distance = json.optDouble(TextDecoder.decode("B18QaQF0CG4NZQ==", "testflag"), 0);
                ret.costMs = json.optInt(TextDecoder.decode("B18XbwF0Nm1z", "testflag"), -1);

                ret.costZero = json.optBoolean(TextDecoder.decode("B18YYQF0Km8ddD1lFG8=", "testflag"), false);
                ret.speed = json.optDouble(TextDecoder.decode("B18HcBdlZA==", "testflag"), 0);
                ret.timeout = json.optLong(TextDecoder.decode("B18HdBNtcA==", "testflag"), 0);
                ret.accumulated = json.optLong(TextDecoder.decode("B18GZRNsNmMBc3Q=", "testflag"), 0);
                ret.clampTotals();
            }
        } catch (JSONException e) {
            // Only the type lookup can throw here, since the other fields use opt getters, so a
            // missing type key ends with null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Gives the time of day of stepTime in milliseconds from DateUtils, raised to at least 100.
     * This is the value the public constructor passes to the superclass, matching the 100 the
     * private constructor passes.
     */
    private static int sizeFor(long stepTime) {
        int timeOfDay = DateUtils.getTimeOfDayMillis(stepTime);
        if (timeOfDay < 100) {
            timeOfDay = 100;
        }
        return timeOfDay;
    }

    /**
     * Reads the layout written by toBytes in the same order. Version 1 stops after costZero,
     * version 2 adds timeout and version 3 adds accumulated, and the missing ones stay 0. Every
     * read happens before the record is built, so a short buffer is caught and yields null rather
     * than a partial record.
     */
    protected static TimedRecord fromBuffer2(ByteBuffer byteBuffer) {
        TimedRecord ret = null;
        try {
            int type = byteBuffer.getInt() & (~0x200);
            if (type >= 1) {
                int hour = byteBuffer.getInt();
                long startTime = byteBuffer.getLong();
                long endTime = byteBuffer.getLong();
                int stepCount = byteBuffer.getInt();
                float calories = byteBuffer.getFloat();
                float distance = byteBuffer.getFloat();
                int costMs = byteBuffer.getInt();
                float speed = byteBuffer.getFloat();
                // Stored as an int, where 1 means true and any other value false.
                int costZero = byteBuffer.getInt();
                long timeout = 0;
                long accumulated = 0;
                if (type >= 2) {
                    timeout = byteBuffer.getLong();
                    if (type >= 3) {
                        accumulated = byteBuffer.getLong();
                    }
                }
                ret = new TimedRecord();
                ret.hour = hour;
                ret.stepCount = stepCount;
                ret.startTime = startTime;
                ret.endTime = endTime;
                ret.calories = calories;
                ret.distance = distance;
                ret.costMs = costMs;
                ret.speed = speed;
                ret.costZero = costZero == 1;
                ret.timeout = timeout;
                ret.accumulated = accumulated;
                ret.clampTotals();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public byte[] toBytes() {
        byte[] ret = null;
        try {
            // Four longs (32 bytes), five ints (20) and three floats (12) fill exactly 64 bytes.
            // Adding a field means growing the buffer and raising the version that fromBuffer2
            // checks.
            ByteBuffer bb = ByteBuffer.allocate(64);
            bb.putInt(0x200 | 3);
            bb.putInt(this.hour);
            bb.putLong(this.startTime);
            bb.putLong(this.endTime);
            bb.putInt(this.stepCount);
            // The double fields are narrowed to float here, so a round trip through bytes can lose
            // precision that toJson keeps.
            bb.putFloat((float) this.calories);
            bb.putFloat((float) this.distance);
            bb.putInt((int) this.costMs);
            bb.putFloat((float) this.speed);
            bb.putInt(this.costZero ? 1 : 0);
            bb.putLong(this.timeout);
            bb.putLong(this.accumulated);
            ret = bb.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Only records whose hour is at least 100 in size write any field. Others give an empty
        // object, which fromJson turns into null because the type key is absent.
        if (this.hour >= 100 || this.hour <= -100) {
            try {
                jo.put(TextDecoder.decode("BWUGcxtvbg==", "testflag"), 0x200 | 3);
                jo.put(TextDecoder.decode("B18dbhZleA==", "testflag"), this.hour);
                jo.put(TextDecoder.decode("B18HdBNydA==", "testflag"), this.startTime);
                jo.put(TextDecoder.decode("B18RbmQ=", "testflag"), this.endTime);
                jo.put(TextDecoder.decode("B18HdBdwcw==", "testflag"), this.stepCount);
                jo.put(TextDecoder.decode("B18XYR5vG2kLcw==", "testflag"), this.calories);
                jo.put(TextDecoder.decode("B18QaQF0CG4NZQ==", "testflag"), this.distance);
                jo.put(TextDecoder.decode("B18XbwF0Nm1z", "testflag"), this.costMs);
                jo.put(TextDecoder.decode("B18HcBdlZA==", "testflag"), this.speed);
                jo.put(TextDecoder.decode("B18YYQF0Km8ddD1lFG8=", "testflag"), this.costZero);
                jo.put(TextDecoder.decode("B18HdBNtcA==", "testflag"), this.timeout);
                jo.put(TextDecoder.decode("B18GZRNsNmMBc3Q=", "testflag"), this.accumulated);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * Clears the step counters but keeps startTime, endTime and the timing state; the argument is
     * stored as the timeout.
     */
    public void reset(long endTime) {
        this.stepCount = 0;
        this.calories = 0;
        this.distance = 0;
        this.costMs = 0;
        this.speed = 0;
        this.setTimeout(endTime);
    }

    @Override
    public TimedRecord clone() {
        try {
            StepRecord record = super.clone();
            if (record instanceof TimedRecord) {
                return (TimedRecord) record;
            }
        } catch (Exception cnse) {
            cnse.printStackTrace();
        }
        TimedRecord clone = new TimedRecord();
        clone.hour = this.hour;
        clone.stepCount = this.stepCount;
        clone.startTime = this.startTime;
        clone.endTime = this.endTime;
        clone.calories = this.calories;
        clone.distance = this.distance;
        clone.costMs = this.costMs;
        clone.speed = this.speed;
        clone.costZero = this.costZero;
        clone.timeout = this.timeout;
        clone.accumulated = this.accumulated;
        clone.clampTotals();
        return clone;
    }

    /**
     * Returns a reference time minus accumulated: resumeTime while it is above 0, otherwise the
     * current elapsed realtime. Example: resumeTime 20000 and accumulated 3000 give 17000.
     */
    public long getElapsed() {
        long elapsed = resumeTime > 0 ? resumeTime : SystemClock.elapsedRealtime();
        return elapsed - accumulated;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isRunning() {
        return !this.paused;
    }

    /**
     * While paused, or in a loaded record, resumeTime is not above 0, so only endTime changes.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        long now = SystemClock.elapsedRealtime();
        // Adds the span since resumeTime and moves resumeTime to now.
        if (this.resumeTime > 0) {
            this.accumulated += (now - this.resumeTime);
            this.resumeTime = now;
        }
    }

    public void setTimeout(long endTime) {
        timeout = endTime;
    }

    /** Places the record on the day (a DailySteps date number) it is stored under. */
    public void setDayStart(long dayStart) {
        // Adds the current time of day of startTime to the millis of the date parsed from the day
        // number, keeping the time of day while changing the date.
        startTime = DateUtils.parseDate(dayStart).getTimeInMillis() + DateUtils.getTimeOfDayMillis(startTime);
    }

    /** The key of the record in its day's segments. */
    public void setSegmentKey(int key) {
        hour = key;
    }

    /**
     * The argument is true to run and false to pause. Pausing folds the running span into
     * accumulated and sets resumeTime to -1, and resuming sets resumeTime to now. Example: running
     * since 10000 and paused at 13000 adds 3000.
     */
    public void setPaused(boolean resumed) {
        paused = !resumed;
        long now = SystemClock.elapsedRealtime();
        if (paused) {
            if (this.resumeTime > 0) {
                accumulated += (now - this.resumeTime);
            }
            now = -1;
        }
        this.resumeTime = now;
    }

    @Override
    public float getSpeed() {
        // Reports accumulated running time in seconds, so 90000 ms gives 90.0.
        return this.accumulated /1000.0f;
    }

    @Override
    public boolean isActive() {
        return this.marked;
    }

    @Override
    public void setActive(boolean mark) {
        this.marked = mark;
    }

    @Override
    public float getDistance() {
        return (float)this.speed;
    }

    @Override
    public int getSequence() {
        return 0;
    }

    @Override
    public float getAltitude() {
        return (float)this.calories;
    }

    @Override
    public float getAccuracy() {
        return (float)this.distance;
    }

    @Override
    public int getIndex() {
        return this.stepCount;
    }

    @Override
    public long getTimestamp() {
        return this.startTime;
    }

    @Override
    public String addSteps(Context context, int stepCount, long current) {
        long now = SystemClock.elapsedRealtime();
        // Nothing is added while paused, and resumeTime is set to now only while not paused.
        if (this.resumeTime > 0) {
            accumulated += (now - this.resumeTime);
        }
        if (!this.paused) {
            this.resumeTime = now;
        }
        return super.addSteps(context, stepCount, current);
    }
}

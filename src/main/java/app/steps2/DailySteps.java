/*
 * Holds one day's step data as hour records and movement-segment records, each keyed by the
 * record's hour field, and keeps cached totals that recalcAllTotals (hour data) and
 * recalcSegmentTotals (segment data) rebuild from the two maps. Data comes in from a JSON array,
 * from a checksummed Base64 byte string, from random sample generation, or from live step events
 * through addStepsForDay and setHourSteps. It goes out through encodeToString, toJsonString and
 * toDebugString. mergeHourRecords and mergeSegments fold another copy of the same day into this
 * one, and resetTime decides whether the local hour data is discarded first. Per-hour status
 * (pending, synced) is moved along by markHourActive, fillActiveHours, activateHours and
 * clearHoursFrom, and none of these recompute totals.
 */
package app.steps2;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.util.CrashReporter;
import app.util.StepUtils;

import app.featureflag.DateUtils;

import randomness.RandomSource;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一天的步数数据：按小时（0-23）的记录，以及运动段的记录。
 */

public class DailySteps implements Serializable ,Cloneable, Comparable<DailySteps> {

    /**
     * Compared directly with other days' dayStart in the merges and in compareTo. The two-argument
     * public constructor stores it through DateUtils.toDateNumberFromMillis, which is the same
     * form addStepsForDay compares against. The other constructors store whatever value they are
     * given.
     */
    public long dayStart;
    /**
     * A newer incoming value in mergeHourRecords wipes the local hour records. Zero means no
     * summary record is written by encodeToString or toJsonString.
     */
    private long resetTime;//清零时间，用来判断数据是否属于同一次清零
    /**
     * Keyed by the record's hour. Most loops here skip null values, but refreshAll does not and
     * relies on catching the resulting exception.
     */
    public HashMap<Integer, StepRecord> hourRecords = new HashMap<>();//按小时的记录
    /**
     * copyActiveSegment stores segments that started outside this day under a negative key.
     * toDebugString prints a key as h:m:s after dividing it by 1000.
     */
    public HashMap<Integer, TimedRecord> segments = new HashMap<>();//表示运动的各个时间段的记录

    public boolean dirty;
    /**
     * Stays -1 unless a constructor that takes a recordId is used.
     */
    public long recordId = -1;
    /**
     * Rebuilt by recalcCaloriesPerHour from the hour records' distance and costMs. A value from
     * setCaloriesPerHour lasts only until the next recalcAllTotals.
     */
    private double caloriesPerHour;
    public ArrayList<Integer> keyOrder = new ArrayList<>();

    private double totalDistance;//每天总距离
    private double totalCalories;//每天总热量
    private int totalSeconds;//总运动时间（秒）
    private int totalSteps;//总步数
    private int totalSegmentSteps;//总运动段的步数
    /**
     * Set by recalcLatestSegmentEnd to the largest getTimeout() over all segments, or 0 when there
     * are none.
     */
    private long latestSegmentEnd;//最新一条运动记录的结束时间
    public float speed;
    /**
     * Holds the string returned by the last StepRecord addSteps or refresh call in setHourSteps.
     * takeResult(0) hands it out once.
     */
    private String lastResult;
    /**
     * Holds the trace built by the last mergeHourRecords call. takeResult with a non-zero index
     * hands it out once.
     */
    private String lastLog;

    /**
     * While open, it is also stored in segments under its hour, so its steps count toward
     * totalSegmentSteps.
     */
    private TimedRecord activeSegment = null;//当前进行中的运动段，结束后置空

    /**
     * Set to true by recalcTotalSteps or markHourActive and never set back to false by this class.
     */
    private boolean hasActivity;//是否有带状态的小时记录

    public boolean isHasActivity() {
        return hasActivity;
    }

    /**
     * Used only by decodeFromString. loadRecords splits the decoded map into summary, segment and
     * hour entries, and dayStart is kept exactly as passed.
     */
    private DailySteps(Context context, long dayStart, HashMap<Integer, StepRecord> records) {
        this.dayStart = dayStart;
        loadRecords(records);
        recalcAllTotals();
        recalcSegmentTotals();
    }

    /**
     * Starts with empty maps, so every cached total is zero.
     */
    public DailySteps(Context context, long dayStart) {
        this.dayStart = DateUtils.toDateNumberFromMillis(dayStart);
        recalcAllTotals();
        recalcSegmentTotals();
    }

    /**
     * Expects the array format that toJsonString produces. A null array gives an empty day.
     */
    public DailySteps(Context context, long recordId, long dayStart, JSONArray jsonArray) {
        this.recordId = recordId;
        this.dayStart = dayStart;
        loadFromJson(jsonArray);
        recalcAllTotals();
        recalcSegmentTotals();
    }

    /**
     * dayStart must be a value DateUtils.parseDate accepts, because generateSampleData uses it to
     * find the day's start in milliseconds.
     */
    public DailySteps(Context context, long recordId, long startTime) {
        this.recordId = recordId;
        this.dayStart = startTime;
        generateSampleData(context);
        recalcAllTotals();
        recalcSegmentTotals();
    }

    /**
     * Fills random hour data, then either raises the day's total to at least step when
     * validatePoint is true, or removes steps to bring an over-target day down when it is false.
     */
    public DailySteps(Context context, long recordId, long currentTimeMillis, boolean validatePoint, int step) {
        this.recordId = recordId;
        this.dayStart = currentTimeMillis;
        generateStepsToTarget(context, validatePoint, step);
        recalcAllTotals();
        recalcSegmentTotals();
    }

    /**
     * Each element is one of three things: a "trainings" wrapper whose data array holds segments,
     * an hour record with hour >= 0, or a SummaryRecord whose timestamp becomes resetTime. Any
     * other record with a negative hour is dropped. A JSONException ends parsing at that element,
     * and everything loaded before it is kept.
     */
    private void loadFromJson(JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(ii);
                    String type = jsonObject.optString("type", "");
                    if ("trainings".equals(type)) {
                        loadSegmentsJson(jsonObject.getJSONArray("data"));
                    } else {
                        StepRecord record = RecordFactory.parseRecord(jsonObject);
                        if (record != null) {
                            if (record.hour >= 0) {
                                hourRecords.put(record.hour, record);
                            } else if (record instanceof SummaryRecord) {
                                this.resetTime = ((SummaryRecord) record).timestamp;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mutates the caller's map: the SummaryRecord entry is removed through the iterator, leaving
     * only hour and segment records. The summary check comes before the TimedRecord check, so an
     * entry is classified by the first test it passes.
     */
    private void loadRecords(HashMap<Integer, StepRecord> records) {
        Iterator<Map.Entry<Integer, StepRecord>> it = records.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, StepRecord> entry = it.next();
            StepRecord value = entry.getValue();
            if (value instanceof SummaryRecord) {
                this.resetTime = ((SummaryRecord) entry.getValue()).timestamp;
                it.remove();
            } else if (value instanceof TimedRecord) {
                segments.put(value.hour, (TimedRecord) value);
            } else if (value != null) {
                hourRecords.put(value.hour, value);
            }
        }
    }

    private void loadSegmentsJson(JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(ii);
                    // The parsed record is typed as StepRecord, so the put below goes through a
                    // raw HashMap to store it in the TimedRecord map.
                    StepRecord record = RecordFactory.parseTimedRecord(jsonObject);
                    if (record != null) {
                        ((HashMap) segments).put(record.hour, record);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The decoded layout is an 8-byte big-endian checksum followed by records that
     * RecordFactory.readRecord reads until the buffer is exhausted. The method returns null in
     * four cases: invalid Base64, fewer than 8 bytes, a checksum mismatch, or leftover bytes that
     * could not be read as a record.
     */
    static public DailySteps decodeFromString(Context context, String values, long dayStart) {

        byte[] decode = null;
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException. The exception
            // is reported and decode stays null, so the method returns null.
            decode = Base64.decode(values, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CrashReporter.getInstance().recordException(context, e);
        }
        if (decode == null || decode.length < 8) {
            return null;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(decode);
        // Reading the stored checksum moves the position to 8, so record parsing starts right
        // after it. The CRC32 covers every byte after those 8, the same range encodeToString
        // hashes.
        long readCheckSum = byteBuffer.getLong();
        Checksum checksum = new CRC32();
        checksum.update(decode, 8, decode.length - 8);
        long value = checksum.getValue();
        if (readCheckSum != value) {
            return null;
        }
        HashMap<Integer, StepRecord> records = new HashMap<>(32);
        while (byteBuffer.position() < byteBuffer.limit()) {
            StepRecord record = RecordFactory.readRecord(byteBuffer);
            if (record == null) {
                break;
            }
            // Records are keyed by hour, so when two records share an hour the later one in the
            // byte stream wins.
            records.put(record.hour, record);
        }
        // If readRecord returned null before the end, the trailing bytes were not understood, and
        // the whole string is rejected rather than partly loaded.
        if (byteBuffer.position() == byteBuffer.limit()) {
            return new DailySteps(context, dayStart, records);
        }
        return null;
    }

    /**
     * Sums distance and costMs over the hour records, then divides the distance by the cost
     * expressed in hours. For example, a total of 1,800,000 ms is 0.5 h, so a distance of 2.0
     * gives 4.0. A total cost of zero gives 0 instead of dividing by zero.
     */
    private void recalcCaloriesPerHour() {
        long totalCost = 0;
        double totalStep = 0;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item == null) {
                continue;
            }
            totalStep += item.distance;
            totalCost += item.costMs;
        }
        // Dividing by the float 1000f makes this floating-point division, so part-hours are kept
        // rather than truncated.
        float i = totalCost / (1000f * 3600);
        if (i == 0) {
            caloriesPerHour = 0;
        } else {
            caloriesPerHour = totalStep / i;
        }
    }

    private void recalcTotalDistance() {
        this.totalDistance = 0;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item != null) {
                this.totalDistance += item.distance;
            }
        }
    }

    private void recalcTotalCalories() {
        this.totalCalories = 0;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item != null) {
                this.totalCalories += item.calories;
            }
        }
    }

    /**
     * Each record's costMs is truncated to whole seconds before summing, so two hours of 1,500 ms
     * each add up to 2 seconds, not 3.
     */
    private void recalcTotalSeconds() {
        this.totalSeconds = 0;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item != null) {
                this.totalSeconds += item.costMs / 1000;
            }
        }
    }

    /**
     * Besides summing steps, this sets hasActivity as soon as any record reports a status.
     */
    private void recalcTotalSteps() {
        this.totalSteps = 0;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item != null) {
                this.totalSteps += item.stepCount;
                if (!hasActivity && item.hasStatus()) {
                    hasActivity = true;
                }
            }
        }
    }

    /**
     * For each of the 24 hours it picks a shift of 0-7 and a multiplier of 1-10, draws seconds
     * below (360>>shift)*multi and steps below (500>>shift)*multi, then clamps the pair so that
     * 0.8*steps falls between 0.4 and 2.5 per second. Example: shift 0, multi 1, 100 seconds and
     * 400 steps gives 320 > 250, so steps become (int)(250/0.8) = 312.
     */
    private void generateSampleData(Context context) {
        hourRecords.clear();
        Random random = RandomSource.getRandom();
        for (int ii = 0; ii < 24; ii++) {
            int shift = random.nextInt(8);
            int multi = random.nextInt(10) + 1;
            StepRecord record = new StepRecord(ii);
            int mime = 360 >> shift;
            int secSum = random.nextInt(mime * multi);
            int stepSum2 = random.nextInt((500 >> shift) * multi);
            float speed = 0.8f * stepSum2;
            if (speed > 2.5F * secSum) {
                stepSum2 = (int) ((2.5F * secSum) / 0.8f);
            } else if (speed < 0.4f * secSum) {
                secSum = (int) (speed / 0.4f);
            }
            record.addSteps(context, stepSum2, secSum * 1000L);
            hourRecords.put(ii, record);
        }

        // time is the day's start in milliseconds, and segment start and end times are offsets
        // from it.
        long time = DateUtils.parseDate(dayStart).getTimeInMillis();
        int current = 0;
        // Walks the day in random gaps of up to 3 hours. current stays within int range because at
        // most 86,400,000 + 10,799,000 ms is reached.
        while (current < 24 * 3600 * 1000) {
            int seconds = random.nextInt(3 * 3600);
            int shift = random.nextInt(8);
            int multi = random.nextInt(10) + 1;
            // A segment is created only when shift is 0-2 and multi is 7-10, which happens in 3/8
            // × 4/10 = 3/20 of the draws. Otherwise the gap is just skipped.
            if (shift > 2 || multi < 7) {
                current += seconds * 1000;
                continue;
            }
            int secSum = seconds / 10;
            TimedRecord segment = new TimedRecord(current + time, 0);
            int mime = (secSum) >> shift;
            int secSum2 = random.nextInt(Math.max(1, mime * multi));
            // The shift applies after the division because >> binds more loosely than / and *.
            // Math.max(1, ...) keeps the nextInt bound positive when a short gap shifts down to
            // zero.
            int stepSum2 = random.nextInt(Math.max(1, ((seconds * 50) / 360 >> shift) * multi));
            float speed = 0.8f * stepSum2;
            if (speed > 2.5F * secSum2) {
                stepSum2 = (int) ((2.5F * secSum2) / 0.8f);
            } else if (speed < 0.4f * secSum2) {
                secSum2 = (int) (speed / 0.4f);
            }
            segment.addSteps(context, stepSum2, secSum2 * 1000L);
            segment.setEndTime(current + seconds * 1000 + time);
            // accumulated is set to the segment's full span, not to the random secSum2 fed into
            // addSteps.
            segment.accumulated = (segment.endTime - segment.startTime);
            segments.put(segment.hour, segment);
            current += seconds * 1000;
        }
    }

    /**
     * Generates hours the same way as generateSampleData while summing their steps into stepSum,
     * and builds a per-hour log that is written only in debug mode. The adjustment that follows
     * depends on validatePoint and on how stepSum compares with step.
     */
    private void generateStepsToTarget(Context context, boolean validatePoint, int step) {
        StringBuffer statusEx = new StringBuffer();
        hourRecords.clear();
        Random random = RandomSource.getRandom();
        int stepSum = 0;
        for (int ii = 0; ii < 24; ii++) {
            int shift = random.nextInt(8);
            int multi = random.nextInt(10) + 1;
            StepRecord record = new StepRecord(ii);
            int mime = 360 >> shift;
            int secSum = random.nextInt(mime * multi);
            int stepSum2 = random.nextInt((500 >> shift) * multi);
            float speed = 0.8f * stepSum2;
            if (speed > 2.5F * secSum) {
                stepSum2 = (int) ((2.5F * secSum) / 0.8f);
            } else if (speed < 0.4f * secSum) {
                secSum = (int) (speed / 0.4f);
            }
            record.addSteps(context, stepSum2, secSum * 1000L);
            hourRecords.put(ii, record);
            stepSum += stepSum2;
            if (ii == 0) {
                statusEx.append("\n");
                statusEx.append("---------日期：");
                statusEx.append(dayStart);
                statusEx.append("---------");
            }
            statusEx.append("\n");
            statusEx.append("小时：" + (ii + 1) + ",步数：" + stepSum2);
            if (ii == 23) {
                statusEx.append("\n");
                statusEx.append("总步数：" + stepSum);
            }
        }
        if (StepUtils.isDebugMode()) {
            Log.d("DebugAnnualReport", statusEx.toString());
        }
        if (validatePoint) {
            //添加合适的随机步数
            if (stepSum < step) {
                //随机挑一个小时数
                int idx = random.nextInt(24);
                StepRecord record = hourRecords.get(idx);
                if (record == null) {
                    record = new StepRecord(idx);
                }
                int add = step - stepSum;
                // The shortfall goes into one random hour with a cost of twice its step count in
                // seconds. For example, stepSum 6,000 against step 8,000 adds 2,000 steps and
                // (int)(1,600/0.4) = 4,000 s.
                record.addSteps(context, add, (int) ((add * 0.8f) / 0.4f) * 1000L);
                if (StepUtils.isDebugMode()) {
                    Log.d("DebugAnnualReport", "generateSteps 添加步数 idx: " + idx + ",step: " + add);
                }
            }
        } else {
            //删除合适的随机步数
            int extraStep = step - stepSum;
            if (StepUtils.isDebugMode()) {
                Log.d("DebugAnnualReport", "generateSteps: 不应该达标,extraStep: " + dayStart + ", " + -extraStep);
            }
            // Only a day already at or above step is trimmed. Up to 24 random hours are zeroed,
            // and the same hour can be drawn more than once, until the removed steps exceed
            // stepSum - step. For example, stepSum 9,000 against step 8,000 keeps zeroing hours
            // until more than 1,000 steps are gone.
            if (extraStep <= 0) {
                int totalStep = 0;
                for (int ii = 0; ii < 24; ii++) {
                    int idx = random.nextInt(24);
                    StepRecord record = hourRecords.get(idx);
                    if (record != null) {
                        totalStep += record.stepCount;
                        if (StepUtils.isDebugMode()) {
                            Log.d("DebugAnnualReport", "generateSteps: 删除的步数：" + record.stepCount + ", " + totalStep);
                        }
                        record.refresh(context, 0, 0);
                        if (totalStep > -extraStep) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds only the hour-based caches. Segment caches are rebuilt separately by
     * recalcSegmentTotals, so code that changes both maps calls both.
     */
    private void recalcAllTotals() {
        recalcTotalSteps();
        recalcTotalSeconds();
        recalcTotalDistance();
        recalcTotalCalories();
        recalcCaloriesPerHour();
    }

    private void recalcSegmentTotals() {
        recalcSegmentSteps();
        recalcLatestSegmentEnd();
    }

    /**
     * Adds the other day's step count and cost into this day's hour by hour, creating any missing
     * hours. A different dayStart returns false with nothing changed. Segments and cached totals
     * are left untouched.
     */
    public boolean mergeFrom(Context context, DailySteps dataList) {
        if (dataList.dayStart != this.dayStart) {
            return false;
        }
        for (Integer integer : dataList.hourRecords.keySet()) {
            StepRecord add = dataList.hourRecords.get(integer);
            StepRecord now = hourRecords.get(integer);
            if (now == null) {
                now = new StepRecord(integer);
                hourRecords.put(integer, now);
            }
            long step = now.stepCount;
            long time = now.costMs;
            if (add != null) {
                step += add.stepCount;
                time = now.costMs + add.costMs;
            }
            now.refresh(context, (int) step, time);
        }
        return true;
    }

    public synchronized boolean mergeHourRecords(DailySteps record, long current) {
        boolean dirty = false;
        if (record == null) {
            return false;
        }
        if (this.dayStart != record.dayStart) {
            return false;
        }
        boolean isCurrent = false;
        boolean isAfterWearing = false;
        StringBuilder debug = new StringBuilder("(");
        // A current equal to dayStart is treated as today. A negative current selects the
        // after-wearing handling, where incoming status is taken as is. Any other value treats the
        // day as past and first runs activateHours.
        if (this.dayStart == current) {
            isCurrent = true;
        } else if (current < 0) {
            isAfterWearing = true;
        } else {
            activateHours();
        }
        boolean needReset = false;
        // An incoming reset that is newer than ours means local hours belong to an older count, so
        // they are dropped and the incoming hours are copied in under the new resetTime.
        if (this.resetTime < record.resetTime) {
            hourRecords.clear();
            this.resetTime = record.resetTime;
            dirty = true;
            needReset = true;
            debug.append("TS, ");
        }
        // After a reset the two resetTimes match, so the incoming hours fill the emptied map. An
        // older incoming resetTime skips this block, and the call returns false.
        if (this.resetTime == record.resetTime) {
            debug.append("[");
            for (Integer integer : record.hourRecords.keySet()) {
                StepRecord item = record.hourRecords.get(integer);
                if (item == null) {
                    continue;
                }
                StepRecord now = this.hourRecords.get(integer);
                if (now == null) {
                    now = item.clone();
                    // A new hour on today's data drops the incoming status, unless this merge has
                    // just reset the day.
                    if (isCurrent && !needReset) {
                        now.clearStatus();
                    }
                    debug.append("N").append(integer).append(",");
                    this.hourRecords.put(integer, now);
                    dirty = true;
                } else if (now.stepCount < item.stepCount) {
                    debug.append("+").append(integer).append(",");
                    StepRecord clone = item.clone();
                    if (isCurrent && !needReset) {
                        clone.copyStatus(now);
                    } else if (!isAfterWearing) {
                        clone.mergeStatus(now);
                    }
                    this.hourRecords.put(integer, clone);
                    dirty = true;
                } else if (isAfterWearing) {
                    //只更新状态，步数不变，不算作修改
                    debug.append("<").append(integer).append(",");
                    now.copyStatus(item);
                } else if (!isCurrent) {
                    debug.append("~").append(integer).append(",");
                    now.mergeStatus(item);
                }
            }
            debug.append("], ");
        }
        // Only step changes trigger recalculation, so status-only updates leave the cached totals
        // and hasActivity as they were.
        if (dirty) {
            recalcAllTotals();
        }
        debug.append(")");
        lastLog = debug.toString();
        return dirty;
    }

    /**
     * Takes an incoming segment when we lack that key, when its getTimeout is later, or when the
     * timeouts are equal and it has more steps. For example, equal timeouts with 300 local against
     * 500 incoming steps keeps a clone of the incoming one. Clones are stored, so the two days
     * never share a segment object.
     */
    public synchronized boolean mergeSegments(DailySteps dataList) {
        boolean dirty = false;
        if (dataList == null) {
            return false;
        }
        if (this.dayStart != dataList.dayStart) {
            return false;
        }
        for (Integer integer : dataList.segments.keySet()) {
            TimedRecord item = dataList.segments.get(integer);
            TimedRecord now = this.segments.get(integer);
            if (item == null) {
                continue;
            }
            if (now == null || (now.getTimeout() < item.getTimeout() || (now.getTimeout() == item.getTimeout() && now.stepCount < item.stepCount))) {
                //取较新的记录，时间相同时取步数较大的
                this.segments.put(integer, item.clone());
                dirty = true;
            }
        }
        if (dirty) {
            recalcSegmentTotals();
        }
        return dirty;
    }

    /**
     * Creates the hour's record if needed and marks it pending. Totals are not recalculated, so
     * hasActivity is set directly here.
     */
    public void markHourActive(long millis) {
        int hour = DateUtils.getHourFromMillis(millis);
        StepRecord now = this.hourRecords.get(hour);
        if (now == null) {
            now = new StepRecord(hour);
            this.hourRecords.put(hour, now);
        }
        now.setPending();
        if (!this.hasActivity) {
            this.hasActivity = true;
        }
    }

    /**
     * Adds each hour's getStatus() shifted left by its hour number. For example, status 1 at hours
     * 0 and 3 gives 1 + 8 = 9.
     */
    public int getActiveHoursMask() {
        int result = 0;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item == null) {
                continue;
            }
            result += item.getStatus() << integer;
        }
        return result;
    }

    /**
     * Example: with hour 8 pending-only and nothing with status in hours 9-11, a current time in
     * hour 11 marks hours 8-11 pending and hour 11 synced. The final clearHoursFrom call then
     * clears status from hours 12-23, and it runs even when nothing was filled.
     */
    public void fillActiveHours(long current) {
        //从当前小时往前找最近一条带状态的记录，仅当它只处于pending时才补齐
        int hStart = -1;
        int hourNow = DateUtils.getHourFromMillis(current);
        for (int ii = hourNow; ii >= 0; ii--) {
            StepRecord item = hourRecords.get(ii);
            if (item != null && item.hasStatus()) {
                if (item.isPendingOnly()) {
                    hStart = ii;
                }
                break;
            }
        }
        if (hStart >= 0) {
            for (int ii = hStart; ii <= hourNow; ii++) {
                StepRecord item = hourRecords.get(ii);
                if (item == null) {
                    item = new StepRecord(ii);
                    this.hourRecords.put(ii, item);
                }
                item.markPending();
                if (ii == hourNow) {
                    item.markSynced();
                }
            }
        }
        clearHoursFrom(hourNow);
    }

    /**
     * A null value throws a NullPointerException that is caught, which stops the remaining
     * reloads. Both total recalculations still run afterwards.
     */
    public void refreshAll(Context context) {
        try {
            for (Integer integer : hourRecords.keySet()) {
                StepRecord item = hourRecords.get(integer);
                item.reload(context);
            }
            for (Integer integer : segments.keySet()) {
                TimedRecord item = segments.get(integer);
                item.reload(context);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        recalcAllTotals();
        recalcSegmentTotals();
    }

    /**
     * The value lasts only until the next recalcAllTotals, which recomputes it from the hour
     * records.
     */
    public void setCaloriesPerHour(double calories) {
        this.caloriesPerHour = calories;
    }

    /**
     * Passes the steps to refresh with a cost of 600 ms per step, so 1,000 steps count as 600,000
     * ms (10 minutes). Segment totals are not touched.
     */
    public void addHourSteps(Context context, int hour, int steps) {
        StepRecord record = this.hourRecords.get(hour);
        if (record == null) {
            record = new StepRecord(hour);
            this.hourRecords.put(hour, record);
        }
        record.refresh(context, steps, steps * 600L);
        recalcAllTotals();
    }

    /**
     * resetTime decides which side wins in mergeHourRecords and whether a summary record is
     * serialized.
     */
    public void setResetTime(long time) {
        this.resetTime = time;
    }

    /**
     * Like the other total setters below, the value lasts only until the next recalcAllTotals.
     */
    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    /**
     * Starts from 0, so when there are no segments, or all timeouts are non-positive, the result
     * is 0.
     */
    public void recalcLatestSegmentEnd() {
        long latestSegmentEnd = 0;
        Iterator<Integer> it = segments.keySet().iterator();
        while (it.hasNext()) {
            Integer integer = it.next();
            TimedRecord record = segments.get(integer);
            if (record == null) {
                continue;
            }
            long temp = record.getTimeout();
            if (temp > latestSegmentEnd) {
                latestSegmentEnd = temp;
            }
        }
        this.latestSegmentEnd = latestSegmentEnd;
    }

    /**
     * Costs 600 ms per step, so 50 steps give 30,000 ms and an end time 30,000 ms after time. A
     * segment already stored under the same hour key is replaced.
     */
    public void addSegment(Context context, long time, int totals) {
        TimedRecord add = new TimedRecord(time, 0);
        long cost = totals * 600L;
        add.addSteps(context, totals, cost);
        add.setEndTime(time + cost);
        add.accumulated = (add.endTime - add.startTime);
        segments.put(add.hour, add);
        recalcSegmentTotals();
    }

    /**
     * activeSegment is stored in segments, so its steps are included in this sum.
     */
    public void recalcSegmentSteps() {
        this.totalSegmentSteps = 0;
        Iterator<Integer> it = segments.keySet().iterator();
        while (it.hasNext()) {
            Integer integer = it.next();
            TimedRecord record = segments.get(integer);
            if (record == null) {
                continue;
            }
            this.totalSegmentSteps += record.stepCount;
        }
    }

    /**
     * Events from another day are rejected by converting eventTime to the same date number form as
     * dayStart. Steps go both to the hour record and to the running segment, if any. Since
     * setHourSteps always returns true, the result is true whenever the day matches.
     */
    public boolean addStepsForDay(Context context, long eventTime, int steps, long accumulated) {
        if (DateUtils.toDateNumberFromMillis(eventTime) != this.dayStart) {
            return false;
        }
        int hour = DateUtils.getHourFromMillis(eventTime);
        boolean set = setHourSteps(context, hour, steps, accumulated, true);
        if (activeSegment != null && activeSegment.isRunning()) {
            activeSegment.addSteps(context, steps, accumulated);
        }
        recalcSegmentTotals();
        return set;
    }

    /**
     * Does nothing while a segment is already open. A lastTime of 0 means the current time. The
     * new segment replaces any segment already stored under the same hour key.
     */
    public void startSegment(long lastTime) {
        if (activeSegment == null) {
            if (lastTime == 0) {
                lastTime = System.currentTimeMillis();
            }
            activeSegment = new TimedRecord(lastTime, 0);
            segments.put(this.activeSegment.hour, this.activeSegment);
        }
    }

    /**
     * Hours without a record are skipped, and the scan stops at the highest existing hour that is
     * either pending-only or has any status. For example, with hour 20 pending-only and hours
     * 21-23 absent, hours 20-23 all become pending.
     */
    public void activateHours() {
        //从最后一个小时往前找最近一条带状态的记录，仅当它只处于pending时，把它到23点都标为pending
        int hStart = -1;
        for (int ii = 23; ii >= 0; ii--) {
            StepRecord item = hourRecords.get(ii);
            if (item == null) {
                continue;
            }
            if (item.isPendingOnly()) {
                hStart = ii;
                break;
            }
            if (item.hasStatus()) {
                break;
            }
        }
        if (hStart >= 0) {
            for (int ii = hStart; ii < 24; ii++) {
                StepRecord item = hourRecords.get(ii);
                if (item == null) {
                    item = new StepRecord(ii);
                    this.hourRecords.put(ii, item);
                }
                item.markPending();
            }
        }
    }

    /**
     * Stamps the current time as the end. A segment that never got steps is removed from segments
     * so it is not serialized. Cached segment totals are not recalculated here.
     */
    public void endSegment() {
        if (activeSegment != null) {
            activeSegment.setEndTime(System.currentTimeMillis());
            if (activeSegment.stepCount == 0) {
                segments.remove(activeSegment.hour);
            }
            activeSegment = null;
        }
    }

    /**
     * Cached totals keep their old values until the next recalcAllTotals.
     */
    public void clearHours() {
        hourRecords.clear();
    }

    /**
     * The buffer is sized up front, with the summary record placed after the hours and before the
     * segments. For example, 3 hours, a reset and 1 segment give 8 + 96 + 32 + 64 = 200 bytes.
     * Null entries and records of the wrong length are counted in the size but not written, which
     * leaves the buffer short, so null is returned.
     */
    public String encodeToString() {
        //前8字节为CRC32校验和，每条小时记录32字节，每条运动记录64字节
        int recordLen = hourRecords.size() * 32;
        if (resetTime != 0) {
            recordLen += 32;
        }
        recordLen += segments.size() * 64;
        byte[] bytes = new byte[8 + recordLen];

        int current = 8;
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item == null) {
                continue;
            }
            byte[] itemArray = item.toBytes();
            if (itemArray != null && itemArray.length == 32) {
                System.arraycopy(itemArray, 0, bytes, current, itemArray.length);
                current += itemArray.length;
            }
        }
        if (resetTime != 0) {
            byte[] itemArray = new SummaryRecord(resetTime).toBytes();
            if (itemArray != null && itemArray.length == 32) {
                System.arraycopy(itemArray, 0, bytes, current, itemArray.length);
                current += itemArray.length;
            }
        }
        for (Integer integer : segments.keySet()) {
            TimedRecord item = segments.get(integer);
            if (item == null) {
                continue;
            }
            byte[] itemArray = item.toBytes();
            if (itemArray != null && itemArray.length == 64) {
                System.arraycopy(itemArray, 0, bytes, current, itemArray.length);
                current += itemArray.length;
            }
        }
        if (current == bytes.length) {
            Checksum checksum = new CRC32();
            checksum.update(bytes, 8, bytes.length - 8);
            long checkSum = checksum.getValue();
            // The CRC32 goes big-endian into the first 8 bytes, which is the layout
            // decodeFromString checks. Flag 0 is Base64.DEFAULT.
            ByteBuffer.wrap(bytes).putLong(checkSum);
            return Base64.encodeToString(bytes, 0);
        }
        return null;
    }

    /**
     * Hours before hourNow, and hours that have no status, are left unchanged.
     */
    public void clearHoursFrom(int hourNow) {
        //从当前小时起：当前小时标记为已同步，之后的小时清除状态
        for (int ii = hourNow; ii < 24; ii++) {
            StepRecord item = hourRecords.get(ii);
            if (item == null) {
                continue;
            }
            if (item.hasStatus()) {
                if (ii == hourNow) {
                    item.markSynced();
                } else {
                    item.clearStatus();
                }
            }
        }
    }

    /**
     * Prints "dayStart, T total:", then "hour:steps,seconds,status;" for each hour that is not all
     * zeros, then each non-empty segment as "[h:m:s]:steps,seconds;". For example, a segment key
     * of 3,723,000 prints [1:2:3].
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(this.dayStart);
        sb.append(", T ");
        sb.append(getTotalSteps());
        sb.append(":");
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item == null) {
                continue;
            }
            if (item.stepCount == 0 && item.costMs == 0 && item.getStatus() == 0) {
                continue;
            }
            sb.append(integer);
            sb.append(":");
            sb.append(item.stepCount);
            sb.append(",");
            sb.append((int) (item.costMs / 1000));
            sb.append(",");
            sb.append(item.getStatus());
            sb.append(";");
        }
        for (Integer integer : segments.keySet()) {
            TimedRecord item = segments.get(integer);
            if (item == null) {
                continue;
            }
            if (item.stepCount == 0 && item.costMs == 0) {
                continue;
            }
            int seconds = integer / 1000;
            int h = (int) (seconds / 3600);
            int m = (int) ((seconds - h * 3600) / 60);
            int s = (int) ((seconds - h * 3600 - m * 60));
            sb.append(String.format(Locale.getDefault(), "[%d:%d:%d]", h, m, s));
            sb.append(":");
            sb.append(item.stepCount);
            sb.append(",");
            sb.append((int) (item.costMs / 1000));
            sb.append(";");
        }
        if (resetTime != 0) {
            sb.append("reset at ");
            sb.append(resetTime);
        }
        boolean empty = sb.length() <= 9;
        if (empty) {
            sb.append("empty");
        }
        return sb.toString();
    }

    /**
     * Converts the timestamp to its hour and runs clearHoursFrom from that hour.
     */
    public void clearFrom(long time) {
        int hour = DateUtils.getHourFromMillis(time);
        clearHoursFrom(hour);
    }

    /**
     * When incremental is true, steps are added to the hour. Otherwise refresh is called with
     * them. The string returned is kept in lastResult for takeResult, and the result is always
     * true.
     */
    public boolean setHourSteps(Context context, int hour, int steps, long accumulated, boolean incremental) {
        StepRecord item = hourRecords.get(hour);
        if (item == null) {
            item = new StepRecord(hour);
            this.hourRecords.put(hour, item);
        }
        lastResult = incremental ? item.addSteps(context, steps, accumulated) : item.refresh(context, steps, accumulated);
        recalcAllTotals();
        return true;
    }

    /**
     * Compares the cached totals and resetTime first, then hour records by step count and status,
     * and treats a missing hour as equal to one with zero steps and zero status. The segment pass
     * walks the other day's keys and compares only step counts. dayStart is not part of the
     * comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DailySteps)) {
            return false;
        }
        DailySteps dataList = (DailySteps) obj;
        if (obj == this) {
            return true;
        } else if (this.totalSteps != dataList.totalSteps ||
                this.totalSegmentSteps != dataList.getTotalSegmentSteps() ||
                this.latestSegmentEnd != dataList.getLatestSegmentEnd()) {
            return false;
        }
        if (this.resetTime != dataList.resetTime) {
            return false;
        }
        HashSet<Integer> indexes = new HashSet<>(hourRecords.keySet());
        indexes.addAll(dataList.hourRecords.keySet());

        boolean full = false;
        for (Integer integer : indexes) {
            StepRecord receive = hourRecords.get(integer);
            StepRecord loaded = dataList.hourRecords.get(integer);
            if (receive != null && loaded != null) {
                if (receive.stepCount != loaded.stepCount || receive.getStatus() != loaded.getStatus()) {
                    full = true;
                    break;
                }
            } else if (receive != null) {
                if (receive.stepCount != 0 || receive.getStatus() != 0) {
                    full = true;
                    break;
                }
            } else if (loaded != null) {
                if (loaded.stepCount != 0 || loaded.getStatus() != 0) {
                    full = true;
                    break;
                }
            }
        }
        if (full) {
            return false;
        }

        indexes.clear();
        indexes.addAll(dataList.segments.keySet());

        for (Integer integer : indexes) {
            TimedRecord receive = segments.get(integer);
            TimedRecord loaded = dataList.segments.get(integer);
            if (receive != null && loaded != null) {
                if (receive.stepCount != loaded.stepCount) {
                    full = true;
                    break;
                }
            } else if (receive != null) {
                if (receive.stepCount != 0) {
                    full = true;
                    break;
                }
            } else if (loaded != null) {
                if (loaded.stepCount != 0) {
                    full = true;
                    break;
                }
            }
        }
        if (full) {
            return false;
        }
        return true;
    }

    @Override
    public DailySteps clone() {
        DailySteps clone = null;
        try {
            // super.clone copies activeSegment by reference. It is pointed at the clone's own
            // copy in clone.segments below.
            clone = (DailySteps) super.clone();
            // Record maps are rebuilt with cloned records, null values are dropped, and the totals
            // are recomputed for the copy.
            clone.hourRecords = new HashMap<>(hourRecords.size());
            for (Integer integer : hourRecords.keySet()) {
                StepRecord item = hourRecords.get(integer);
                if (item == null) {
                    continue;
                }
                clone.hourRecords.put(integer, item.clone());
            }
            clone.segments = new HashMap<>(segments.size());
            for (Integer integer : segments.keySet()) {
                TimedRecord item = segments.get(integer);
                if (item == null) {
                    continue;
                }
                clone.segments.put(integer, item.clone());
            }
            clone.activeSegment = activeSegment == null ? null : clone.segments.get(activeSegment.hour);
            clone.recalcAllTotals();
            clone.recalcSegmentTotals();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback builds an empty day with recordId -1. It then merges with current -1,
            // which takes the after-wearing path, so our hours and statuses are copied across,
            // followed by our segments.
            clone = new DailySteps(null, -1L, dayStart, null);
            clone.mergeHourRecords(this, -1);
            clone.mergeSegments(this);
        }
        return clone;
    }

    /**
     * Takes a clone of the other day's open segment. Its key is positive when its start lies
     * between this day's start and DateUtils.addDaysToMillis(dayStart, 1), and negative otherwise.
     * The clone's timeout is set to now, and reset(now) is called on the source's open segment.
     * Any segment previously held in activeSegment here is simply replaced.
     */
    public void copyActiveSegment(DailySteps loadSteps) {
        if (loadSteps.activeSegment != null) {
            this.activeSegment = loadSteps.activeSegment.clone();
            long currentTime = System.currentTimeMillis();
            long dayStartTime = DateUtils.parseDate(this.dayStart).getTimeInMillis();
            int hour = this.activeSegment.hour > 0 ? this.activeSegment.hour : -this.activeSegment.hour;
            if (this.activeSegment.startTime >= dayStartTime && this.activeSegment.startTime <= DateUtils.addDaysToMillis(this.dayStart, 1)) {
                //开始时间在当天内，用正的键
                this.activeSegment.hour = hour;
            } else {
                //开始时间不在当天内，用负的键
                this.activeSegment.hour = -hour;
            }
            this.segments.put(activeSegment.hour, activeSegment);
            this.activeSegment.setTimeout(currentTime);
            loadSteps.activeSegment.reset(currentTime);
        }
    }

    public String toJsonString() {
        JSONArray sub = new JSONArray();
        for (Integer integer : hourRecords.keySet()) {
            StepRecord item = hourRecords.get(integer);
            if (item == null) {
                continue;
            }
            // Hours are skipped when they have no status and either non-positive steps or
            // non-positive cost.
            if ((item.stepCount <= 0 || item.costMs <= 0) && item.getStatus() == 0) {
                continue;
            }
            JSONObject jsonObject = item.toJson();
            sub.put(jsonObject);
        }
        JSONArray array = new JSONArray();
        // Every segment is written, including ones with zero steps, and all of them go inside a
        // single "trainings" object that loadFromJson unpacks.
        for (Integer integer : segments.keySet()) {
            TimedRecord item = segments.get(integer);
            if (item == null) {
                continue;
            }
            JSONObject jsonObject = item.toJson();
            array.put(jsonObject);
        }
        if (array.length() > 0) {
            JSONObject record = new JSONObject();
            try {
                record.put("type", "trainings");
                record.put("data", array);
                sub.put(record);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (resetTime != 0) {
            sub.put(new SummaryRecord(resetTime).toJson());
        }
        return sub.toString();
    }

    public TimedRecord getActiveSegment() {
        return activeSegment;
    }

    public double getCaloriesPerHour() {
        return caloriesPerHour;
    }

    public String takeLastResult() {
        return takeResult(0);
    }

    /**
     * Index 0 returns lastResult and any other index returns lastLog. Each read clears the value,
     * so an immediate second call returns null.
     */
    public String takeResult(int index) {
        String log;
        if (index == 0) {
            log = lastResult;
            lastResult = null;
        } else {
            log = lastLog;
            lastLog = null;
        }
        return log;
    }

    public long getResetTime() {
        return resetTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    //保留一位小数的距离
    public float getRoundedDistance() {
        // Rounds half up to one decimal, so 2.25 becomes 2.3 and 2.24 becomes 2.2.
        return BigDecimal.valueOf(getTotalDistance()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public long getLatestSegmentEnd() {
        return latestSegmentEnd;
    }

    public int getTotalSegmentSteps() {
        return totalSegmentSteps;
    }

    public boolean hasAnyData() {
        // Reads only cached fields, so changes made to the maps without a recalculation are not
        // seen.
        return totalSteps > 0 || resetTime != 0 || totalSegmentSteps > 0 || latestSegmentEnd != 0;
    }

    /** Days sort by date (StepInsightManager sorts its list of days). */
    @Override
    public int compareTo(DailySteps other) {
        // Only dayStart is compared, so two different instances for the same day compare as 0 even
        // when equals returns false.
        return Long.compare(dayStart, other.dayStart);
    }

}

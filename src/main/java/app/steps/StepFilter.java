/*
 * Converts raw sensor events into StepEvent objects along two paths. Step counter and step
 * detector events go through toDetectorEvent, optionally cross-checked in filterEvent.
 * Accelerometer events go through detectPeak, which averages the three axes, finds direction
 * changes and counts a step only after enough large, well-spaced peaks. The paths share
 * lastTimestamp, so interval values measure time since whichever event last moved it. Peak history
 * and a text log are kept for diagnostics and are emptied by dumpPeaks and drainLog.
 */
package app.steps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import app.diagnostics.StepDiagnostics;

/*
 * Turns step detector, step counter and accelerometer events into step events.
 */
public class StepFilter {

    /**
     * Only read when centerOffset is initialised, giving 480 / 2 = 240, so changing it afterwards
     * has no effect on detection.
     */
    private int sensorRange = 480;
    // peaks farther apart than this restart the peak count
    public long resetIntervalMs = 3000;
    // a peak closer than the min gap restarts the peak count, a step needs more than the max gap
    public long minStepGapMs = 100;
    public long maxStepGapMs = 300;
    // peaks needed before a step is counted
    public int minPeakCount = 3;
    // idle time unit for steps reported without a raw value
    public long idleThresholdMs = 500;
    // steps reported after an idle time
    public int fastStepCount = 7;
    /**
     * Doubled when used: with the default 5, an event after more than eight idle units reports 10
     * steps.
     */
    public int slowStepCount = 5;
    // a direction change of the smoothed accelerometer signal
    public static class StepPeak {
        public float value;
        /**
         * detectPeak stores its axis index here: 0 when the signal turned upward after a low
         * point, 1 when it turned downward after a high point.
         */
        public int sign;
        public long timestamp;
        public StepPeak(float value, int sign, long timestamp) {
            this.value = value;this.sign = sign;this.timestamp = (int)timestamp;
        }
        /**
         * Renders the peak as (value,sign,offset), with the value at one decimal and the offset in
         * ms from genesisTime; value 226.94, sign 1, timestamp 10400 and genesis 10000 give
         * (226.9,1,400).
         */
        public String format(long genesisTime) {
            return String.format(Locale.ENGLISH,"(%.1f,%d,%d)",
                    value, sign, timestamp - genesisTime);
        }
    }
    public static class PeakHistory {
        /**
         * Left by addPeak at the timestamp of the oldest peak kept, which serialize uses as the
         * zero point for every offset.
         */
        long lastTime = -1;
        LinkedList<StepPeak> peaks = new LinkedList<>();
        private static final int maxSize = 32;
        // drops peaks older than 1500 ms and, beyond that, the oldest ones over maxSize
        public void addPeak(StepPeak peak) {
            peaks.addLast(peak);
            int excess = peaks.size() - maxSize;
            // Walks from the oldest entry; the first peak within 1500 ms of the new one ends the
            // walk unless excess still asks for removals, so peaks are only taken from the front.
            for (Iterator<StepPeak> iter1 = peaks.iterator();iter1.hasNext();) {
                StepPeak p = iter1.next();
                lastTime = p.timestamp;
                if (peak.timestamp - lastTime <= 1500) {
                    if (excess <= 0)
                        return;
                    excess--;
                }
                iter1.remove();
            }
        }
        public String serialize(Context ctx) {
            StringBuilder sb = new StringBuilder( 512 );
            try {
                for (StepPeak p : peaks) {
                    sb.append(p.format(lastTime));
                    sb.append(",");
                }
                // Removes the trailing comma; an empty history yields an empty string.
                if (sb.length()>0)sb.setLength(sb.length()-1);
            } catch (Exception ignore) {}
            return sb.toString();
        }
    }
    /**
     * Wall-clock time of the last counted step or count reset; detectPeak measures peak gaps from
     * here, and intermediate peaks do not move it.
     */
    private long lastPeakTime = System.currentTimeMillis();
    /**
     * Wall-clock time of the previous counter or detector event, used by toDetectorEvent to
     * measure idle time; the first event measures from construction.
     */
    private long lastTickTime = System.currentTimeMillis();
    private long unusedTime = -1;
    /**
     * Qualifying peaks since the last reset; it is not cleared when a step is counted, so once
     * above minPeakCount each later qualifying peak spaced beyond maxStepGapMs counts a step.
     */
    private int pendingCount = 0;
    // internal values
    private int  lastValue = -1;
    /**
     * Optional earlier counter total from the constructor; -1 means none.
     */
    private int  initialValue = -1;
    /**
     * Sensor time in ms of the previous event, shared by toCounterEvent, toDetectorEvent,
     * detectPeak and updateStepDelta; -1 makes the next counter or detector event start with a
     * zero interval.
     */
    private long lastTimestamp = -1;
    private long accumulatedDelta = 0;
    private int  pendingSteps = 0;
    // for peak detector
    private boolean includeRawValue = false;
    /**
     * 240 with the default range; detectPeak adds it to each scaled axis, so the average is 240
     * minus four times the mean axis reading.
     */
    private float centerOffset = sensorRange/2;
    /**
     * Minimum high-to-low amplitude for a peak to count; a step also needs the amplitude below
     * this plus 5, so between 2.96 and 7.96 by default.
     */
    private float peakThreshold = 2.96f;
    /**
     * Scaled from centerOffset; detectPeak uses the second entry, about -4.0 with the default
     * range, as the per-axis scale.
     */
    private float[] thresholds = {
            -(centerOffset * 0.05098581f),
            -(centerOffset * 0.016666668f)};
    /**
     * Index 0 holds the amplitude of the previous direction change, which the next one must exceed
     * by more than two thirds.
     */
    private float[] lastAmplitudes = new float[3*2];
    private float[] lastSigns = new float[3*2];
    /**
     * history[0][0] holds the latest low point and history[1][0] the latest high point of the
     * averaged signal.
     */
    private float[][] history = {new float[3*2],new float[3*2]};
    /**
     * smoothed[0] is the previous averaged sample, compared with the new one to get the direction.
     */
    private float smoothed[] = new float[3*2];
    /**
     * Created on the first direction change and dropped by dumpPeaks, so each dump covers the
     * peaks since the previous one.
     */
    private PeakHistory peakHistory = null;

    private boolean enabled = true;

    /**
     * For a step counter returns the cumulative reading truncated to int, for a step detector the
     * length of the values array, and -1 for any other sensor type.
     */
    public int extractStepValue(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_COUNTER:
                return (int) event.values[0];
            case Sensor.TYPE_STEP_DETECTOR:
                return event.values.length;
            default:
                return -1;
        }
    }
    public StepFilter(int intialValue) {
        this.initialValue = intialValue;
    }

    /**
     * Hands out the recorded peaks once and clears them; returns an empty string when nothing was
     * recorded since the last call.
     */
    public String dumpPeaks(Context ctx) {
        if (null != peakHistory) {
            String ret = peakHistory.serialize(ctx);
            peakHistory = null;
            return ret;
        }
        return "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    // codes for debug follow
    private StringBuilder logBuffer = new StringBuilder();
    /**
     * Characters discarded from logBuffer since the last drainLog, written into the marker line
     * after each clear.
     */
    long logTrimmedLength =0;
    /**
     * Running step total plus the sensor time of its last update; filterEvent keeps one per stream
     * and resets both totals together.
     */
    static class Accumulator {
        long total;
        long lastTime;
        public void accumulate(int delta, long timestamp) {
            lastTime = timestamp;
            total += delta;
        }
    }
    Accumulator counterFilter = new Accumulator();
    Accumulator detectorFilter = new Accumulator();

    /**
     * Once the buffer holds 20480 characters it is cleared and restarted with a marker carrying
     * the running discarded length, which keeps memory bounded; each entry starts with wall-clock
     * time.
     */
    private void appendLog(String info) {
        int logBufferLen = logBuffer.length();
        if (logBuffer.length() >= 20480) {
            logBuffer.setLength(0);
            logTrimmedLength += logBufferLen;
            logBuffer.append("ClearFilterLog Len").append(logTrimmedLength);
        }
        logBuffer.append(System.currentTimeMillis())
                .append(":")
                .append(info)
                .append("\n");
    }
    /**
     * Returns everything logged since the last drain and clears both the buffer and the discarded
     * count.
     */
    public String drainLog() {
        logTrimmedLength = 0;
        String log =  logBuffer.toString();
        logBuffer.setLength(0);
        return log;
    }

    /**
     * Returns the time the given steps took, folding in earlier steps whose gap fell outside the
     * accepted range. A gap counts when it is positive and between steps*100 and steps*1500 ms;
     * otherwise the steps wait in pendingSteps and 0 is returned. A later valid gap is credited
     * once per waiting step: with 2 pending, a 600 ms gap for 1 step returns 600 + 600 * 2 = 1800.
     */
    private synchronized int updateStepDelta(int steps, long timestamp) {
        long delta_ts = timestamp - lastTimestamp;
        if (delta_ts > 0 && delta_ts <= steps*1500 && delta_ts >= steps*100) {
            accumulatedDelta += delta_ts;
            if (pendingSteps> 0) {
                accumulatedDelta += (delta_ts/steps) * pendingSteps;
                pendingSteps = 0;
            }
        } else {
            pendingSteps += steps;
        }
        // Advanced on every call, valid or not, so the next gap is measured from this event.
        lastTimestamp = timestamp;
        int ret = (int)accumulatedDelta;
        // The sum is handed out once and the next call starts again from zero.
        if (accumulatedDelta > 0) accumulatedDelta = 0;
        return ret;
    }
    /**
     * rawValue stays -1 unless includeRawValue is set and the event came from the step counter.
     */
    static public class StepEvent {
        public int steps;
        public int intervalMs;
        public int rawValue = -1;
        public int flags;
        public int peakCount;
    }
    /**
     * Handles only step detector events and returns null for others; steps is the number of values
     * and intervalMs the time since lastTimestamp, which it moves forward.
     */
    private StepEvent toCounterEvent(android.hardware.Sensor sensor, SensorEvent event) {
        StepEvent ret = null;
        int type = sensor.getType();
        if (type == Sensor.TYPE_STEP_DETECTOR) {
            long timestamp = event.timestamp/1000000;
            if (lastTimestamp<0) lastTimestamp = timestamp;
            long intervalMs = timestamp - lastTimestamp;
            lastTimestamp = timestamp;
            ret = new StepEvent();
            ret.intervalMs = (int)intervalMs;
            ret.steps = event.values.length;
            Log.d("TEST",ret.steps + " at " + timestamp);
        }
        return ret;
    }
    /**
     * Builds a StepEvent for step counter or step detector events and returns null for any other
     * type. Counter steps are the difference from the previous reading; detector steps are the
     * values count. Unless a raw value is attached, that count is then replaced by an estimate
     * from wall-clock idle time.
     */
    public StepEvent toDetectorEvent(android.hardware.Sensor sensor, SensorEvent event) {
        StepEvent ret = null;
        int type = sensor.getType();
        if (type == Sensor.TYPE_STEP_DETECTOR || type == Sensor.TYPE_STEP_COUNTER) {
            long idleTime = System.currentTimeMillis() - lastTickTime;
            lastTickTime = System.currentTimeMillis();
            long timestamp = event.timestamp / 1000_000;
            if (lastTimestamp < 0) lastTimestamp = timestamp;
            long intervalMs = timestamp - lastTimestamp;
            lastTimestamp = timestamp;
            ret = new StepEvent();
            ret.intervalMs = (int) intervalMs;
            if (type == Sensor.TYPE_STEP_COUNTER) {
                int value = (int) event.values[0];
                // Example: initialValue 100 and a first reading of 130 report 30 steps, while
                // initialValue 200 and a reading of 130 report 0.
                if (lastValue == -1) {
                    if (initialValue > -1) {
                        // the initial total is only used when below the first reading
                        if (initialValue < value) {
                            lastValue = initialValue;
                        } else {
                            lastValue = value;
                        }
                    } else {
                        lastValue = value;
                    }
                }
                ret.steps = value - lastValue;
                lastValue = value;
                if (includeRawValue) ret.rawValue = value;
            } else {
                ret.steps = event.values.length;
            }
            Log.d("TEST",ret.steps + " at " + timestamp);
            // without a raw value the reported steps follow the idle time
            if (ret.rawValue < 0) {
                // With the default 500 ms unit, idle over 4000 ms reports 10 steps, over 1500 ms
                // reports 7, and anything shorter reports 1.
                if (idleTime > idleThresholdMs * 8) {
                    ret.steps = slowStepCount * 2;
                } else {
                    if (idleTime > idleThresholdMs * 3) {
                        ret.steps = fastStepCount * 1;
                    } else {
                        ret.steps = 1;
                    }
                    lastTickTime = System.currentTimeMillis();
                }
            }
        }
        return ret;
    }
    /**
     * With filter off every event goes through toDetectorEvent. With filter on, step detector
     * events only feed counterFilter and return null, while step counter events go through
     * toDetectorEvent, feed detectorFilter and may be dropped when their running total runs ahead
     * of counterFilter.
     */
    public StepEvent filterEvent(android.hardware.Sensor sensor, SensorEvent event, boolean filter) {
        StepEvent ret = null;
        int type = sensor.getType();
        long timestamp = event.timestamp / 1000_000; // ms
        if (filter && type == Sensor.TYPE_STEP_DETECTOR) {
            StepEvent counterEvt = toCounterEvent(sensor, event);
            if (null != counterEvt) {
                counterFilter.accumulate(counterEvt.steps, timestamp);
                appendLog("Filter 18 In: "
                        + counterFilter.total + ", "
                        + counterFilter.lastTime);
            }
        } else {
            ret = toDetectorEvent(sensor, event);
            if (filter && null != ret) {
                detectorFilter.accumulate(ret.steps, timestamp);
                appendLog("Filter 19 In: "
                        + detectorFilter.total +", "
                        + detectorFilter.lastTime
                        + ", total " + event.values[0]
                        +", when filter has: "
                        + counterFilter.total + ", "
                        + counterFilter.lastTime );
                if (ret.steps> 0) {
                    // dropped while the detector stream is recent and well ahead of the other stream
                    if (detectorFilter.lastTime + 1500 > counterFilter.lastTime
                            && counterFilter.lastTime > 0
                            && detectorFilter.total > counterFilter.total +10) {
                        ret = null;
                    }
                    // Totals restart after a drop or whenever this stream is at least as recent as
                    // the other, so each comparison covers only the steps since then.
                    if (null == ret || detectorFilter.lastTime >= counterFilter.lastTime) {
                        detectorFilter.total = 0;
                        counterFilter.total = 0;
                    }
                }
            }
        }
        return ret;
    }
    public void setPeakThreshold(float threshold) {
        peakThreshold = threshold;
        StepDiagnostics.setThreshold(peakThreshold);
    }
    /**
     * Turns the flag off for the step counter or step detector type and on for any other type.
     */
    public void setTypeEnabled(int type) {
        enabled = type!= Sensor.TYPE_STEP_COUNTER &&
                      type!= Sensor.TYPE_STEP_DETECTOR;
    }

    public void setIncludeRawValue(boolean b) {
        includeRawValue = b;
    }

    /**
     * Only accelerometer events are processed; others return null. The three axes are scaled and
     * averaged, and a peak is a change of direction against the previous average. A peak moves
     * toward a step only if its high-to-low amplitude exceeds peakThreshold and two thirds of the
     * previous amplitude.
     */
    public StepEvent detectPeak(android.hardware.Sensor sensor, SensorEvent event) {
        StepEvent ret = null;
        int type = sensor.getType();
        boolean stepChange = false;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // accelerometer sensor works here
            long timestamp = event.timestamp / 1000_000;
            if (lastTimestamp < 0) lastTimestamp = timestamp;
            float val = 0.f;
            // With the defaults each axis adds 240 - 4 * reading, so axes (0, 0, 9.8) average to
            // (720 - 39.2) / 3 = 226.93.
            for (int i = 0; i < 3; i++) {
                val += centerOffset + event.values[i] * thresholds[1];
            }
            val /= 3;
            float sign = val>smoothed[0]?1:val<smoothed[0]?-1:0;
            if (sign == -lastSigns[0]/*direction changed from previous */) {
                // smoothed[0] is the turning point: a low when the signal now rises (index 0), a
                // high when it now falls (index 1).
                int axis = (sign > 0) ? 0 : 1;
                history[axis][0] = smoothed[0];
                if (null == peakHistory) peakHistory = new PeakHistory();
                peakHistory.addPeak(new StepPeak(smoothed[0],axis,timestamp));
                // Distance between the latest low and high; a high of 230 and a new low of 225
                // give 5, above the default 2.96.
                float amp = Math.abs(history[axis][0] - history[1 - axis][0]);
                StepDiagnostics.recordAmplitude(amp);
                if (amp > peakThreshold) {
                    // With a previous amplitude of 6, this peak needs more than 4.
                    stepChange = amp > lastAmplitudes[0] * 2/3;
                    if (stepChange) {
                        long currentTime = System.currentTimeMillis();
                        pendingCount ++;
                        // More than resetIntervalMs since the last step or reset restarts the
                        // count; returning here skips the updates at the end, so lastSigns,
                        // smoothed and lastAmplitudes keep their previous values.
                        if (currentTime - lastPeakTime > resetIntervalMs) {
                            pendingCount = 0;
                            lastPeakTime = System.currentTimeMillis();
                            StepDiagnostics.onPeakTimeout();
                            return null;
                        }
                        // Within minStepGapMs of the last step the count restarts, and as that gap
                        // is also under maxStepGapMs no step follows.
                        if (currentTime - lastPeakTime < minStepGapMs){
                            StepDiagnostics.onGapBelowMin();
                            pendingCount = 0;
                        }
                        // A step needs a gap over maxStepGapMs, an amplitude under peakThreshold +
                        // 5 and pendingCount above minPeakCount: with the defaults over 300 ms,
                        // under 7.96 and at least 4 peaks.
                        if (currentTime - lastPeakTime > maxStepGapMs) {
                            if (amp < peakThreshold + 5) {
                                if (pendingCount > minPeakCount) {
                                    lastPeakTime = System.currentTimeMillis();
                                    // Sensor-time interval for this step, which may include
                                    // earlier steps that updateStepDelta held back.
                                    int delta = updateStepDelta(1,timestamp);
                                    ret = new StepEvent();
                                    ret.steps = 1;
                                    ret.intervalMs = delta;
                                    StepDiagnostics.onStep(delta);
                                } else {
                                    StepDiagnostics.onTooFewPeaks();
                                }
                            } else {
                                StepDiagnostics.onAmplitudeTooHigh();
                            }
                        } else {
                            StepDiagnostics.onGapBelowMax();
                        }
                    } else {
                        StepDiagnostics.onAmplitudeDrop();
                    }
                } else {
                    StepDiagnostics.onBelowThreshold();
                }
                // Stored after every direction change, qualified or not, except on the reset path.
                lastAmplitudes[0] = amp;
            }
            // Updated for each accelerometer sample except on the reset path, so direction is
            // judged against the previous sample.
            lastSigns[0] = sign;
            smoothed[0] = val;
        }
        return ret;
    }
}

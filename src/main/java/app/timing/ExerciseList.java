/*
 * Tracks progress through a workout's timed items, storing each item's minutes as seconds along
 * with its start second and type, and moves the current item on as time passes. update walks
 * forward over every item whose full duration has elapsed and banks that stride-weighted time in
 * accumulated. It keeps the partial item in currentRate and runs callback when the item changes;
 * step does the same banking for a manual move of one item. prepareStrategies builds three helper
 * timers that share limit, and the upper bits of mode choose which of them, or the list itself, is
 * active. createExercise rebuilds a list from saved values, and copy makes a detached snapshot for
 * deltaFrom.
 */
package app.timing;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

import app.track.Workout;
import app.track.Workout2;
import app.web.NotificationHelper;
import app.workout2.WorkoutSession;

public class ExerciseList extends BaseTimer implements WorkoutSession.SegmentListener {

    /**
     * Set by reset and by the default branch of createExercise; isStarted needs it nonzero and
     * getSecondsSinceStart counts from it.
     */
    private long startTime2 = 0;
    /**
     * Set once, when step moves forward or update lands on an item whose type is not 0;
     * getElapsedSeconds measures from it.
     */
    private long firstStart = 0;
    private boolean forcedState = false;
    /**
     * Stride-weighted time of the items already finished; getScaledTotal adds currentRate and
     * multiplies by 10.
     */
    private float accumulated = 0.0f;
    /**
     * Stride-weighted time spent inside the current item, recomputed on each update.
     */
    private float currentRate = 0.0f;
    /**
     * Raw milliseconds banked from finished items, with lastDelta holding the milliseconds in the
     * current one.
     */
    private float elapsedMs = 0.0f;
    private float lastDelta = 0.0f;
    public boolean paused;
    public boolean autoAdvance;
    /**
     * Upper bits 32768, 16384 or 8192 pick strategy 0, 1 or 2, any other value the list itself;
     * the low 12 bits are handed to start in createExercise. The default selects the first
     * strategy.
     */
    private int mode = 32768;
    /**
     * The getters cast by index, so the order PlanItem, MinuteTimer, HoldTimer must hold and the
     * size must be 3.
     */
    private ArrayList<BaseTimer> strategies = new ArrayList<>();
    private boolean holdAtEnd = false;
    /** Run when the list moves on to another item. */
    private Runnable callback;
    /** Rebuilt from the saved state after the app was gone. */
    private boolean recovered;
    public final Workout schedule;
    public final int totalDuration;
    /**
     * The three lists run in parallel, one entry per item: duration in seconds, start second, item
     * type.
     */
    private final ArrayList<Integer> durationList;
    private final ArrayList<Integer> startList;
    private final ArrayList<Integer> rateList;

    /**
     * E.g. items of 5 min type 1 and 10 min type 2 give durations 300, 600, starts 0, 300, types
     * 1, 2 and totalDuration 900.
     */
    public ExerciseList(Workout sch) {
        super(sch.getItems().size());
        schedule = sch;
        java.util.List<Workout.WorkoutItem> items = sch.getItems();
        durationList = new ArrayList<>(maxCount);
        startList = new ArrayList<>(maxCount);
        rateList = new ArrayList<>(maxCount);
        int cursor = 0;
        Iterator<Workout.WorkoutItem> it = items.iterator();
        while (it.hasNext()) {
            Workout.WorkoutItem item = it.next();
            int totalSec = item.time * 60;
            durationList.add(Integer.valueOf(totalSec));
            startList.add(Integer.valueOf(cursor));
            rateList.add(Integer.valueOf(item.type));
            cursor += totalSec;
        }
        totalDuration = cursor;
    }

    /**
     * The lists are copied so the snapshot cannot change with the source; strategies stay empty,
     * so the strategy getters of a copy return null.
     */
    private ExerciseList(ExerciseList source) {
        super(source.maxCount);
        forcedState = false;
        accumulated = 0.0f;
        currentRate = 0.0f;
        elapsedMs = 0.0f;
        lastDelta = 0.0f;
        mode = 32768;
        strategies = new ArrayList<>();
        holdAtEnd = false;
        schedule = source.schedule;
        totalDuration = source.totalDuration;
        durationList = new ArrayList<>(source.durationList);
        startList = new ArrayList<>(source.startList);
        rateList = new ArrayList<>(source.rateList);
        mode = source.mode;
        copyState(source);
        // Must follow copyState, which clears detached.
        detached = true;
    }

    private long remainingInSegment() {
        // At count == maxCount the list is past its last item, so nothing remains.
        if (count == maxCount) {
            return 0;
        }
        // Item duration in ms minus the time into it, e.g. a 300 s item with 120000 ms elapsed
        // leaves 180000.
        int segMs = 1000 * durationList.get(count).intValue();
        return segMs - getElapsed();
    }

    public static ExerciseList createExercise(float totalDistance, long originLimit, long modeFlags, long ms, long elapsedTime, Workout sch, PlanItem planItem) {
        ExerciseList result = new ExerciseList(sch);
        result.limit = originLimit;
        long now = SystemClock.elapsedRealtime();
        result.mode = (int) modeFlags;
        // Inverse of getScaledTotal's factor of 10, e.g. 12345 restores 1234.5.
        result.accumulated = elapsedTime * 1.0f / 10.0f;
        // Must come before the switch, which reads the prepared strategies by index.
        result.prepareStrategies(planItem);
        BaseTimer strategy = null;
        int modeVal = (int) modeFlags;
        int elapsedMs = modeVal & 4095;
        // The upper bits of the mode select which timer is active
        switch (modeVal & ~0xfff) {
            case 8192:
                strategy = result.strategies.get(2);
                break;
            case 16384:
                strategy = result.strategies.get(1);
                break;
            case 32768:
                strategy = result.strategies.get(0);
                break;
            default:
                strategy = result;
                // Backdates the start by the schedule's getSpeed value times 1000 ms.
                result.startTime2 = ((long) (now - (sch.getSpeed() * 1000.0f)));
                result.elapsedMs = 1000 * ms;
                break;
        }
        strategy.start(elapsedMs, ms, now);
        // The item type at the current bucket, used as the split index.
        int startAt = result.indexOf(result.currentBucket());
        float distance = NotificationHelper.speedToDistance(result.getScaledTotal(), totalDistance);
        sch.getInfo().addKcalSplit(startAt, distance);
        return result;
    }

    public int getRemainingSeconds() {
        // Truncates, so 180999 ms reports 180 s.
        return (int) (remainingInSegment() * 0.001f);
    }

    public int getDurationAt(int position) {
        if (position >= 0 && position < maxCount) {
            return durationList.get(position).intValue();
        }
        return 0;
    }

    public int getElapsedSeconds() {
        long elapsedTime;
        if (firstStart != 0) {
            elapsedTime = (getReferenceTime() - firstStart) - pausedTotal;
        } else {
            elapsedTime = 0;
        }
        // The cast applies before the division, so the milliseconds are narrowed to int and then
        // divided.
        return (int) elapsedTime / 1000;
    }

    public int getMode2() {
        return mode;
    }

    public BaseTimer getActiveStrategy() {
        // Same selection as createExercise, but ts 0 makes the getters return the timer without
        // resetting it; on a copy they return null.
        switch (~0xfff & getMode2()) {
            case 8192:
                return getFinalStrategy(0);
            case 16384:
                return getSecondStrategy(0);
            case 32768:
                return getFirstStrategy(0);
            default:
                return this;
        }
    }

    public MinuteTimer getSecondStrategy(long ts) {
        if (strategies.size() != 3) {
            return null;
        }
        MinuteTimer result = (MinuteTimer) strategies.get(1);
        // A positive timestamp resets the timer and makes its state the list's mode.
        if (ts > 0) {
            result.reset(ts);
            mode = result.getState();
        }
        return result;
    }

    public int getSecondsSinceStart() {
        return (int) (getReferenceTime() - startTime2 - pausedTotal) / 1000;
    }

    public ArrayList<Integer> getDurations() {
        return durationList;
    }

    public long getStartTime() {
        return limit;
    }

    public long getScaledTotal() {
        // The float total is scaled by 10 and truncated to a long.
        return (long) ((accumulated + currentRate) * 10.0f);
    }

    public float getProgress() {
        // Share of the schedule's goal reached: target 0 is distance in km, 1 time in minutes, 2
        // calories. An open workout (3) or a goal of 0 gives 0.
        float goal = schedule.getGoal();
        if (goal <= 0) {
            return 0;
        }
        switch (schedule.getTarget()) {
            case 0:
                return schedule.getAccuracy() / 1000.0f / goal;
            case 1:
                return schedule.getSpeed() / (goal * 60.0f);
            case 2:
                return schedule.getAltitude() / goal;
            default:
                return 0;
        }
    }

    /** Current speed in m/s, which the workout pages turn into a pace. */
    public float getPace() {
        return WorkoutSession.getOrCreateInstance().getSpeed();
    }

    /** An open workout (target 3, or no goal) never ends by itself. */
    public boolean isUnlimited() {
        return schedule.getTarget() == 3 || schedule.getGoal() <= 0;
    }

    /** Share of the goal still to go, from 1 down to 0. */
    public float getRemaining() {
        return Math.max(0.0f, 1.0f - getProgress());
    }

    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public int getLeftover() {
        int elapsedSec = getSeconds();
        if (count == maxCount) {
            return 0;
        }
        // Seconds of the workout left after the current item's start, less time already spent,
        // e.g. total 900, item start 300, 120 s in gives 480.
        return (totalDuration - elapsedSec) - startList.get(count).intValue();
    }

    public PlanItem getFirstStrategy(long ts) {
        if (strategies.size() != 3) {
            return null;
        }
        PlanItem result = (PlanItem) strategies.get(0);
        if (ts > 0) {
            result.reset(ts);
            mode = result.getState();
        }
        return result;
    }

    public boolean canStep(boolean forward) {
        // Forward is allowed up to count == maxCount, the finished position past the last item.
        if (forward && count < maxCount) {
            return true;
        }
        if (!forward && count > 0) {
            return true;
        }
        return false;
    }

    public boolean isHoldAtEnd() {
        return holdAtEnd;
    }

    public int step(boolean forward) {
        long now = SystemClock.elapsedRealtime();
        this.now = now;
        // Time in the current item, banked below at that item's type stride before count changes.
        long elapsedTime = (getReferenceTime() - offset) - pausedTotal;
        if (forward && count < maxCount) {
            int segmentIdx = indexOf(count);
            accumulated += Workout.WorkoutItem.getStrideLength(segmentIdx) * ((float) elapsedTime);
            currentRate = 0.0f;
            elapsedMs += (float) elapsedTime;
            lastDelta = 0.0f;
            count++;
            // Restarts the item clock so time in the new item begins at zero.
            offset = now - pausedTotal;
            if (count == maxCount && !holdAtEnd) {
                // Only a forward step reaches maxCount; stepping back does not clear deadline.
                markFinished();
            }
            if (firstStart == 0) {
                firstStart = offset;
            }
        } else if (!forward && count > 0) {
            int segmentIdx2 = indexOf(count);
            accumulated += Workout.WorkoutItem.getStrideLength(segmentIdx2) * ((float) elapsedTime);
            currentRate = 0.0f;
            elapsedMs += (float) elapsedTime;
            lastDelta = 0.0f;
            count--;
            offset = now - pausedTotal;
        }
        return count;
    }

    public void prepareStrategies(PlanItem seconds) {
        strategies.clear();
        PlanItem first = seconds;
        // A null plan is replaced by one with no chapters, so slot 0 always exists.
        if (seconds == null) {
            java.util.ArrayList<Chapter> chapters = new ArrayList<>();
            PlanItem emptyChapters = new PlanItem(chapters);
            first = emptyChapters;
        }
        first.setLimit(limit);
        strategies.add(first);
        BaseTimer tm = new MinuteTimer();
        tm.setLimit(limit);
        strategies.add(tm);
        BaseTimer rem = new HoldTimer();
        rem.setLimit(limit);
        strategies.add(rem);
    }

    public void setHoldAtEnd(boolean value) {
        holdAtEnd = value;
    }

    /**
     * limit is set first so applyBase pushes it to every strategy and the schedule;
     * getFirstStrategy runs last, so mode ends as the PlanItem's state.
     */
    public void restart(long now, long fullTime) {
        limit = fullTime;
        reset(now);
        applyBase();
        getFirstStrategy(now);
    }

    public void markFinished() {
        // Keeps the first finish time; later calls leave it.
        if (deadline == 0) {
            deadline = SystemClock.elapsedRealtime();
        }
    }

    public void applyBase() {
        if (strategies.size() == 3) {
            Iterator<BaseTimer> it = strategies.iterator();
            while (it.hasNext()) {
                BaseTimer s = it.next();
                s.setLimit(limit);
            }
        }
        schedule.setDate(limit);
    }

    @Override
    public int indexOf(int pos) {
        // Returns the item's type, or -1 outside 0..maxCount-1.
        if (pos >= 0 && pos < maxCount) {
            return rateList.get(pos).intValue();
        }
        return -1;
    }

    @Override
    public void onSnapshot(Workout2 snapshot) {
        schedule.setInfo(snapshot);
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public boolean isStarted() {
        return startTime2 != 0 && limit > 0 && offset != 0;
    }

    @Override
    public int pause() {
        int saved = super.pause();
        // mode takes the timer's state as it is after pausing.
        mode = getState();
        return saved;
    }

    @Override
    public void reset(long ts) {
        super.reset(ts);
        forcedState = false;
        startTime2 = ts;
        mode = getState();
    }

    @Override
    public int update(long now) {
        this.now = now;
        long ref = getReferenceTime();
        long elapsedTime = (ref - offset) - pausedTotal;
        long timeOffset = elapsedTime;
        long thisOffset = offset;
        int prevIdx = count;
        int updIdx = count;
        float banked = 0.0f;
        // Consumes whole items that fit into the elapsed time, e.g. durations 300, 600 s, count 0,
        // 420000 ms elapsed: item 0 is banked, leaving updIdx 1 and timeOffset 120000, and 600000
        // stops the loop.
        while (updIdx < maxCount) {
            long pos = 1000 * durationList.get(updIdx).intValue();
            if (timeOffset < pos) {
                break;
            }
            banked += Workout.WorkoutItem.getStrideLength(indexOf(updIdx)) * ((float) pos);
            updIdx++;
            thisOffset += pos;
            timeOffset -= pos;
        }
        if (updIdx < maxCount) {
            int segIdx = indexOf(updIdx);
            float strideLen = Workout.WorkoutItem.getStrideLength(segIdx);
            currentRate = strideLen * ((float) timeOffset);
            lastDelta = (float) timeOffset;
        } else if (!holdAtEnd) {
            currentRate = 0.0f;
            lastDelta = 0.0f;
        } else {
            // When holding at the end, time keeps accruing at the stride of the last item's type.
            int segIdx2 = indexOf(maxCount - 1);
            float strideLen2 = Workout.WorkoutItem.getStrideLength(segIdx2);
            currentRate = strideLen2 * ((float) timeOffset);
            lastDelta = (float) timeOffset;
        }
        // Skipped when the list was already past its end, so nothing is banked twice.
        if (prevIdx != updIdx && prevIdx < maxCount) {
            // Banks the time completed before the current segment at the stride of each segment
            // passed.
            float frac = (float) (elapsedTime - timeOffset);
            accumulated += banked;
            elapsedMs += frac;
        }
        offset = thisOffset;
        count = updIdx;
        // Runs after count is updated, so the callback sees the new item.
        if (prevIdx != updIdx && callback != null) {
            callback.run();
        }
        // At maxCount indexOf gives -1, which also sets firstStart.
        if (firstStart == 0 && indexOf(updIdx) != 0) {
            firstStart = offset;
        }
        if (count == maxCount && !holdAtEnd) {
            markFinished();
        }
        return count;
    }

    public boolean lockState(Boolean lock) {
        // Null only reads the flag; a value sets it and returns it.
        if (lock == null) {
            return forcedState;
        }
        forcedState = lock.booleanValue();
        return forcedState;
    }

    @Override
    public String toString() {
        String prefix;
        BaseTimer active = getActiveStrategy();
        // Joins decoded labels with count and lastDelta in seconds, adding the active strategy
        // when it is not the list itself.
        String result = app.lifecycle.TextDecoder.decode("GmQMIA==", "testflag") + count + app.lifecycle.TextDecoder.decode("XyAAaR9lIA==", "testflag") + (lastDelta / 1000.0f);
        if (active != this) {
            prefix = app.lifecycle.TextDecoder.decode("XyAabwUg", "testflag");
            result = (result + prefix) + active;
        }
        prefix = app.lifecycle.TextDecoder.decode("JWEYaRYg", "testflag");
        String suffix = app.lifecycle.TextDecoder.decode("XyAHZQFzAG8AIBR0B3QacyA=", "testflag");
        return ((prefix + isStarted() + suffix) + result);
    }

    public void copyState(ExerciseList other) {
        // copyFrom brings over the base timer fields; the fields below belong to this class.
        copyFrom(other);
        startTime2 = other.startTime2;
        accumulated = other.accumulated;
        currentRate = other.currentRate;
        elapsedMs = other.elapsedMs;
        lastDelta = other.lastDelta;
        detached = false;
    }

    public void syncMode() {
        if (strategies.size() == 3) {
            // mode follows the HoldTimer's state.
            mode = ((HoldTimer) strategies.get(2)).getState();
        }
    }

    public ExerciseList copy() {
        return new ExerciseList(this);
    }

    public HoldTimer getFinalStrategy(long ts) {
        if (strategies.size() != 3) {
            return null;
        }
        HoldTimer result = (HoldTimer) strategies.get(2);
        if (ts > 0) {
            result.reset(ts);
            mode = result.getState();
        }
        return result;
    }

    public long[] getTimeline() {
        // Layout: limit, active state, active seconds, scaled total; the -1 entries remain when
        // strategies are not prepared, as on a copy.
        long[] data = {0, -1, -1, -1};
        if (strategies == null) {
            return data;
        }
        if (strategies.size() != 3) {
            return data;
        }
        data[0] = getStartTime();
        BaseTimer active = null;
        switch (~0xfff & mode) {
            case 8192:
                active = strategies.get(2);
                break;
            case 16384:
                active = strategies.get(1);
                break;
            case 32768:
                active = strategies.get(0);
                break;
            default:
                active = this;
                break;
        }
        data[1] = active.getState();
        data[2] = active.getSeconds();
        // The total is reported only once isStarted holds, otherwise 0.
        if (isStarted()) {
            data[3] = getScaledTotal();
        } else {
            data[3] = 0;
        }
        return data;
    }

    public float[] deltaFrom(ExerciseList other) {
        // If the item, banked ms or banked total differ, returns four values: current item
        // seconds, banked ms change less other's partial in seconds, current partial times 10,
        // banked change less other's partial times 10. Otherwise returns two values, the changes
        // of the partial seconds and partial total, so callers must check the length.
        if (count != other.count || elapsedMs != other.elapsedMs || accumulated != other.accumulated) {
            return new float[]{
                    lastDelta / 1000.0f,
                    (elapsedMs - other.elapsedMs - other.lastDelta) / 1000.0f,
                    currentRate * 10.0f,
                    (accumulated - other.accumulated - other.currentRate) * 10.0f
            };
        }
        return new float[]{
                (lastDelta - other.lastDelta) / 1000.0f,
                (currentRate - other.currentRate) * 10.0f
        };
    }

}

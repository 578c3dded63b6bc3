package track;

import android.os.SystemClock;

import java.util.ArrayList;

import app.track.ActivityTimer;
import app.track.IntervalTimer;
import app.track.RoutePlayer;
import app.track.WalkTimer;
import app.track.Workout;
import app.track.Workout2;
import app.workout2.WorkoutSession;

/**
 * A running workout as one timer over the stages of its Workout (one stage per item, item time in
 * seconds), with the warm-up (IntervalTimer), the countdown (WalkTimer) and a guided route
 * (RoutePlayer) as sub-timers that run before it. The tracker reports figures through
 * SegmentListener, which keeps workout.info current.
 */
public class ActivitySession extends ActivityTimer implements WorkoutSession.SegmentListener {
    public final Workout workout;
    public final int stageCount;
    /** Cumulative stage ends in ms. */
    private final long[] stageEnds;
    private WalkTimer walkTimer;
    private IntervalTimer intervalTimer;
    private RoutePlayer routePlayer;

    public ActivitySession(Workout workout, RoutePlayer routePlayer) {
        super(Math.max(1, workout.getItems().size()));
        this.workout = workout;
        this.routePlayer = routePlayer;
        ArrayList<Workout.WorkoutItem> items = workout.getItems();
        stageCount = items.size();
        stageEnds = new long[stageCount];
        long end = 0;
        for (int i = 0; i < stageCount; i++) {
            end += items.get(i).time * 1000L;
            stageEnds[i] = end;
        }
    }

    /** Rebuilds a session from the values of getStepCounts(), paused at this moment. */
    public static ActivitySession create(long startStamp, long lapCount, long seconds, long endStamp,
                                         Workout workout, RoutePlayer routePlayer) {
        ActivitySession session = new ActivitySession(workout, routePlayer);
        session.startTime = startStamp;
        session.restore((int) lapCount, seconds, SystemClock.elapsedRealtime());
        return session;
    }

    @Override
    protected int getExtraFlags() {
        return 0;
    }

    @Override
    public int update(long timestamp) {
        lastTimestamp = timestamp;
        if (count >= limit) {
            return count;
        }
        long elapsed = getElapsedMillis();
        while (count < stageCount && elapsed >= stageEnds[count]) {
            count++;
        }
        if (count >= limit) {
            endTime = baseTime + pausedDuration + stageEnds[stageCount - 1];
        }
        return count;
    }

    public ActivitySession copy() {
        ActivitySession copy = new ActivitySession(workout, routePlayer);
        copy.copyFrom(this);
        copy.frozen = true;
        return copy;
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        workout.setDate(startTime);
        workout.setStartStamp(startTime);
    }

    /** The sub-timer that is still running, else the session itself. */
    public ActivityTimer getActiveTimer() {
        if (intervalTimer != null && !intervalTimer.isComplete()) {
            return intervalTimer;
        }
        if (walkTimer != null && !walkTimer.isComplete()) {
            return walkTimer;
        }
        if (routePlayer != null && routePlayer.hasStarted() && !routePlayer.isComplete()) {
            return routePlayer;
        }
        return this;
    }

    /** The active timer's status flags: its lap count with the bit that names its kind. */
    public int getMode() {
        ActivityTimer timer = getActiveTimer();
        return timer == this ? getStatusFlags() : timer.getStatusFlags();
    }

    /** The countdown; a non-zero time (re)starts it from that moment. */
    public WalkTimer getWalkTimer(long time) {
        if (time != 0) {
            walkTimer = new WalkTimer();
            walkTimer.reset(time);
            walkTimer.update(time);
        }
        return walkTimer;
    }

    /** The warm-up; a non-zero time (re)starts it from that moment. */
    public IntervalTimer getIntervalTimer(long time) {
        if (time != 0) {
            intervalTimer = new IntervalTimer();
            intervalTimer.reset(time);
            intervalTimer.update(time);
        }
        return intervalTimer;
    }

    /** The guided route; a non-zero time starts it from that moment. */
    public RoutePlayer getRoutePlayer(long time) {
        if (time != 0 && routePlayer != null) {
            routePlayer.reset(time);
            routePlayer.setStartTime(startTime);
            routePlayer.update(time);
        }
        return routePlayer;
    }

    /** Stages not yet completed. */
    public int getPendingCount() {
        return limit - count;
    }

    /** The item type (bucket 0..6) of a stage, or -1 past the last stage. */
    public int stageIndex(int stage) {
        ArrayList<Workout.WorkoutItem> items = workout.getItems();
        return stage >= 0 && stage < items.size() ? items.get(stage).type : -1;
    }

    /** Seconds spent in the current stage. */
    public float getLapTime() {
        long start = count > 0 && count <= stageCount ? stageEnds[count - 1] : 0;
        return Math.max(0, getElapsedMillis() - start) / 1000f;
    }

    public void setActive(boolean active) {
        workout.setActive(active);
    }

    /** Seconds of the workout so far, for the spoken summary. */
    public int getSkippedCount() {
        return getSecondsElapsed();
    }

    public int getElapsedSeconds() {
        return getSecondsElapsed();
    }

    public long getTotalDuration() {
        return stageCount > 0 ? stageEnds[stageCount - 1] / 1000 : 0;
    }

    /**
     * Share of the goal reached: target 0 is distance in km, 1 time in minutes, 2 calories;
     * an open workout (3) has no goal.
     */
    public float getProgress() {
        float goal = workout.getGoal();
        if (goal <= 0) {
            return 0;
        }
        switch (workout.getTarget()) {
            case 0:
                return workout.getAccuracy() / 1000f / goal;
            case 1:
                return workout.getSpeed() / (goal * 60f);
            case 2:
                return workout.getAltitude() / goal;
            default:
                return 0;
        }
    }

    /** Whether the session has run before, so a countdown resumes it instead of restarting it. */
    public boolean canFinish(Object unused) {
        return baseTime != 0;
    }

    public boolean isDone() {
        return workout.isCleared();
    }

    public long getStartStamp() {
        return startTime;
    }

    /** Wall-clock time of the last update. */
    public long getEndStamp() {
        return startTime + getElapsedMillis();
    }

    /** The values that create() restores: start stamp, lap count, seconds, end stamp. */
    public long[] getStepCounts() {
        return new long[]{getStartStamp(), getLapCount(), getSecondsElapsed(), getEndStamp()};
    }

    @Override
    public int currentBucket() {
        return getLapCount();
    }

    @Override
    public int indexOf(int bucket) {
        return stageIndex(bucket);
    }

    @Override
    public void onSnapshot(Workout2 snapshot) {
        workout.setInfo(snapshot);
    }

    @Override
    public String toString() {
        return "session " + startTime + ", stage " + count + "/" + stageCount + ", " + getElapsedMillis()
                + " ms, " + workout;
    }
}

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
    /** Run when the session moves on to another stage. */
    private Runnable callback;
    /** Rebuilt from the saved state after the app was gone. */
    private boolean recovered;
    /** Whether the pause page and the map were up when the workout screen went to the background. */
    public boolean pauseShown;
    public boolean mapShown;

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
        int before = count;
        while (count < stageCount && elapsed >= stageEnds[count]) {
            count++;
        }
        if (count != before && callback != null) {
            callback.run();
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

    /**
     * The countdown; a non-zero time (re)starts it from that moment. The same timer object is
     * kept, so that the countdown page holding it sees the restart.
     */
    public WalkTimer getWalkTimer(long time) {
        if (time != 0) {
            if (walkTimer == null) {
                walkTimer = new WalkTimer();
            }
            walkTimer.setStartTime(startTime);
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

    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /** A new session gets its countdown, not started yet, so that the countdown page can hold it. */
    public void prepare() {
        if (walkTimer == null) {
            walkTimer = new WalkTimer();
        }
    }

    /** Starts the countdown now; the session itself starts when the countdown completes. */
    public void beginCountDown() {
        getWalkTimer(SystemClock.elapsedRealtime());
    }

    /** Ends the warm-up early: the session starts at this moment. */
    public void finishWarmUp(long elapsedRealtime, long now) {
        intervalTimer = null;
        setStartTime(now);
        reset(elapsedRealtime);
    }

    /** Current speed in m/s, which the workout pages turn into a pace. */
    public float getPace() {
        return WorkoutSession.getOrCreateInstance().getSpeed();
    }

    /** Seconds of the workout so far. */
    public int getElapsed() {
        return getSecondsElapsed();
    }

    /** An open workout (target 3, or no goal) never ends by itself. */
    public boolean isUnlimited() {
        return workout.getTarget() == 3 || workout.getGoal() <= 0;
    }

    /** Share of the goal still to go, from 1 down to 0. */
    public float getRemaining() {
        return Math.max(0f, 1f - getProgress());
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
        return "session " + startTime + (recovered ? " (recovered)" : "") + ", stage " + count + "/" + stageCount
                + ", " + getElapsedMillis() + " ms, " + workout;
    }
}

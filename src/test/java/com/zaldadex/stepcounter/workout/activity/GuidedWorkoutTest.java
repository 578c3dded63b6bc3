/*
 * Runs plan day 1 to its end. The test builds an ExerciseList on a copy of the plan's first
 * workout, registers it as the WorkoutSession listener, saves the workout and opens
 * WorkoutActivity, which re-enters the running session. With the screen stopped, the main looper
 * is advanced past the countdown and all walks. The test then checks that nothing is left, that
 * the service posted its completion notification and that the stored workout holds the total
 * duration. The service is created and bound first, so the activity and session work with that
 * instance.
 */
package com.zaldadex.stepcounter.workout.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.timing.ExerciseList;
import app.track.Workout;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutSession;
import app.workout2.WorkoutUtils;
import com.zaldadex.stepcounter.service.WorkOutService;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: a started plan workout counts down, runs its walks on the clock, ends with the workout-complete notice and is stored with its time. */
@RunWith(RobolectricTestRunner.class)
public class GuidedWorkoutTest {

    @Test
    public void planDayRunsToItsEnd() {
        Application app = RuntimeEnvironment.getApplication();
        // The plan goal is set to 11 before the plan workouts are read below.
        WorkoutUtils.setPlanGoal(app, 11);
        // No spoken time summary: the voice log's key is stripped (WorkoutUtils.java:1211), so one would fail.
        WorkoutUtils.setVoiceTimeInterval(app, 0, false);
        WorkoutSession.clearInstance(); // as the plan screen does before it starts a workout
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutService.class), service.onBind(null));

        // Day 1 as the workout screen starts it, countdown first. A fresh screen cannot build it here:
        // its warm-up routine is an asset read under a hidden name (NotificationHelper.java:1166), so the
        // test re-enters the running workout, as the notification and ContinueWorkoutActivity do.
        Workout day = WorkoutUtils.getWorkoutsForPlan(app).get(0).clone();
        ExerciseList session = new ExerciseList(day);
        // The session is prepared before it becomes the listener and before the activity opens, so
        // WorkoutActivity finds a session already under way.
        session.prepareStrategies(null);
        session.setLimit(System.currentTimeMillis());
        session.applyBase();
        session.getFinalStrategy(SystemClock.elapsedRealtime());
        WorkoutSession.getOrCreateInstance().setListener(session);
        // The day is saved before it runs, so loadWorkout at the end finds it by its target, type,
        // goal and timestamp.
        WorkoutUtils.saveWorkout(app, day);

        ActivityController<WorkoutActivity> controller =
                Robolectric.buildActivity(WorkoutActivity.class, new Intent(app, WorkoutActivity.class)).setup();
        assertEquals(8192, controller.get().mSession.getMode2()); // the countdown shows
        // The screen goes off (the walk page's progress view parses hidden colours, ProgressRectFrameLayout.java:42).
        controller.pause().stop();
        // totalDuration is taken in seconds here. For the 900 s day, the looper advances 905 s.
        ShadowLooper.idleMainLooper(session.totalDuration + 5, TimeUnit.SECONDS); // the countdown, then the walks

        // A leftover of 0 means the session's time was used up completely.
        assertEquals(0, session.getLeftover());
        // With the screen off, the end of the day shows as the service's "workout complete" notification.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals(app.getString(R.string.workout_complete_subject), done.extras.getString(Notification.EXTRA_TITLE));
        // The stored day keeps the 900 s it ran (Workout.getSpeed is its time in seconds).
        Workout stored = WorkoutDbUtils.loadWorkout(app, day.getWorkoutTarget(), day.getTypeValue(), day.getGoalMillis(), day.getTimestamp());
        // The delta of 0 means the stored time must equal totalDuration exactly.
        assertEquals(session.totalDuration, stored.getSpeed(), 0f);
    }
}

/*
 * Compares two ExerciseList runs of the same three-walk plan day, one updated every minute up to
 * 11 minutes and one updated once at 11 minutes. The scaled totals must be equal, so a single late
 * update has to count each walk it passes at that walk's own rate rather than at the current one.
 */
package com.zaldadex.stepcounter.workout.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.timing.ExerciseList;
import app.track.Workout;

/** A late tick of a plan workout counts each passed walk at its own stride. */
@RunWith(RobolectricTestRunner.class)
public class GuidedWorkoutLateTickTest {

    @Test
    public void lateTickCountsEachPassedWalkLikeRegularTicks() throws Exception {
        // A slow, a fast and a cool-down walk of 5 minutes each.
        Workout day = Workout.fromItemsJson(new JSONObject("{\"items\": [{\"type\": 1, \"tip\": 0, \"time\": 5},"
                + " {\"type\": 2, \"tip\": 0, \"time\": 5}, {\"type\": 3, \"tip\": 0, \"time\": 5}]}"), 11, 1, 1);
        long t0 = SystemClock.elapsedRealtime();
        ExerciseList regular = new ExerciseList(day);
        regular.start(0, 0, t0);
        regular.pause(); // lets the clock run from t0
        // Eleven ticks at 1 to 11 minutes: the first walk ends at 5 minutes and the second at 10,
        // and the last tick lands 1 minute into the cool-down.
        for (long t = t0 + 60_000; t <= t0 + 660_000; t += 60_000) {
            regular.update(t);
        }
        ExerciseList late = new ExerciseList(day);
        late.start(0, 0, t0);
        late.pause();
        late.update(t0 + 660_000); // one tick after 11 minutes away, past both first walks
        // Equal totals mean the late update split its 11 minutes as 5, 5 and 1 across the three
        // walks.
        assertEquals(regular.getScaledTotal(), late.getScaledTotal());
    }
}

/*
 * Builds two chapters, a 30 s and a 20 s exercise, both with rest 0. It drives a SequenceTimer
 * with explicit timestamps and checks the phase code, index, title and time left at each step.
 */
package app.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The stretching routine's clock: a 13 s lead-in, the exercise, then a rest (10 s unless set) before the next one. */
@RunWith(RobolectricTestRunner.class)
public class StretchRoutineTimingTest {

    /**
     * seconds goes into baseValue and rest into sortOrder. A rest of 0 keeps the 10 s default, as
     * the check at 50 s shows.
     */
    private static Chapter exercise(String name, int seconds, int rest) {
        Chapter c = new Chapter();
        c.subtitle = name;
        c.baseValue = seconds;
        c.sortOrder = rest;
        c.setLines(new ArrayList<>(Arrays.asList(name)));
        c.setFixedDuration(1000);
        return c;
    }

    @Test
    public void phasesFollowLeadInExerciseAndRest() {
        Chapter neck = exercise("Neck", 30, 0);
        Chapter back = exercise("Back", 20, 0);
        SequenceTimer timer = new SequenceTimer(Arrays.asList(neck, back));
        assertEquals(Arrays.asList(30, 20), timer.getTimes());

        long t0 = SystemClock.elapsedRealtime();
        timer.start(0, 0, t0);
        timer.pause(); // lets the clock run from t0

        // First exercise, in seconds from t0: 0–13 lead-in (phase 0), 13–43 exercise (1) and 43–53
        // rest (2). Then 53–66 is the second exercise's lead-in (3).
        assertEquals(0, timer.update(t0 + 5_000));    // lead-in of the first exercise
        assertEquals(1, timer.update(t0 + 20_000));   // the exercise itself
        assertEquals("Neck", timer.getCurrentTitle());
        assertEquals(23, timer.getRemainder());       // whole seconds left of the exercise (43 - 20)
        assertEquals(2, timer.update(t0 + 50_000));   // default 10 s rest
        assertEquals(3, timer.update(t0 + 60_000));   // lead-in of the second exercise
        assertEquals(1, timer.getIndex());
        assertSame(back, timer.getCurrentItem());
        // At 60 s, 86 − 60 = 26 s of the whole routine remain, given in milliseconds.
        assertEquals(26_000, timer.getRemaining());   // 13 + 30 + 10 + 13 + 20 = 86 s in all
    }
}

/*
 * Starts CounterService and sends it the set-steps broadcast for one day and hour, with a step
 * count and a time stamp. It then polls StepRecordDao for that day's record and checks that the
 * first segment holds the count sent.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.featureflag.StepRecordDao;
import app.steps2.DailySteps;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.service.CounterService;

/**
 * Job: a training entry added on the debug screen is stored by the counter. The screen itself cannot be
 * created here (its onCreate formats a date with a pattern read through the TextDecoder stand-in), so the test
 * sends the set-steps broadcast as DebugAddStepActivity.sendSetStepsBroadcast builds it for a training entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugAddStepTest {

    @Test
    public void addedTrainingStepsAreStoredForTheChosenDay() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and started before the broadcast is sent, since the test relies
        // on it receiving that broadcast.
        Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        Calendar calendar = Calendar.getInstance();
        // The stamp falls on the same day and hour as the DATE and HOUR extras, at minute 15 with
        // milliseconds cleared.
        calendar.set(2026, Calendar.NOVEMBER, 3, 9, 15, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // setPackage limits the broadcast to this app. All extras are longs, HOUR included.
        app.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS")
                .setPackage(app.getPackageName()).putExtra("DATE", 20261103L).putExtra("HOUR", 9L)
                .putExtra("STEP", 1234L).putExtra("STAMP", calendar.getTimeInMillis()));
        ShadowLooper.idleMainLooper();

        DailySteps day = StepRecordDao.getStepRecord(app, 20261103L);
        // Polls up to 50 times at 100 ms, about 5 s in all. A record still null after that makes
        // the assertion below throw.
        for (int i = 0; i < 50 && day == null; i++) { // the counter saves on a worker thread
            Thread.sleep(100);
            day = StepRecordDao.getStepRecord(app, 20261103L);
        }
        // Only the first segment is read, since the broadcast adds steps for a single hour.
        assertEquals(1234, day.segments.values().iterator().next().stepCount);
    }
}

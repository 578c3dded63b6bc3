/*
 * Starts NotificationService, sends a status broadcast of 1200 steps, 600 s and 40.0 calories,
 * waits for StepRepository to finish loading, and checks the first cached day. Calories must
 * arrive as sent, while distance must equal SpeedCalculator's conversion of the 1200 steps.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.featureflag.StepRepository;
import app.steps2.DailySteps;
import app.util.SpeedCalculator;

/** A step status keeps today's distance and calories under their names. */
@RunWith(RobolectricTestRunner.class)
public class TodayTotalsFromStatusTest {

    @Test
    public void stepStatusKeepsTodaysDistanceAndCalories() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS")
                .setPackage(context.getPackageName())
                .putExtra("bundle_key_steps", 1200).putExtra("bundle_key_seconds", 600).putExtra("bundle_key_calorie", 40.0));
        ShadowLooper.idleMainLooper();
        // Waits at most 100 × 50 ms, about 5 s, for loading to end; the first cached record is
        // then taken as today's.
        for (int i = 0; i < 100 && StepRepository.isLoading(); i++) {
            Thread.sleep(50);
        }

        DailySteps today = StepRepository.getCachedRecords().get(0);
        assertEquals(40.0, today.getTotalCalories(), 1e-6);
        assertEquals(SpeedCalculator.getInstance(context).ticksToDistance(1200), today.getTotalDistance(), 1e-6);
    }
}

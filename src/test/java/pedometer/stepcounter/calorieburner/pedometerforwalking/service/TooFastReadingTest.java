/*
 * Feeds CounterService four cumulative counter readings, moving the main looper's clock by the gap
 * before each one so the clock matches the event timestamps.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** Steps after a too-fast counter reading still count before its flags are saved. */
@RunWith(RobolectricTestRunner.class)
public class TooFastReadingTest {

    @Test
    public void stepsAfterTooFastReadingCountWithinFiveSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(counter);

        ServiceController<CounterService> controller = Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        CounterService service = controller.get();

        long start = 1_000_000_000L;
        // The steps between readings are 30 in 20 s, 1000 in 1 s, and 10 in 2 s; the expected 40
        // is 30 + 10, so only the 1000-step jump is dropped and the 10 steps two seconds after it
        // still count.
        float[] readings = {1000f, 1030f, 2030f, 2040f};
        int[] seconds = {0, 20, 21, 23};
        for (int i = 0; i < readings.length; i++) {
            if (i > 0) {
                // The first reading gets no wait; the later ones wait their gaps of 20, 1 and 2 s.
                ShadowLooper.idleMainLooper(seconds[i] - seconds[i - 1], java.util.concurrent.TimeUnit.SECONDS);
            }
            service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{readings[i]}).setTimestamp(start + Duration.ofSeconds(seconds[i]).toNanos()).build());
        }
        // A last idle runs whatever the final reading posted before the total is read.
        ShadowLooper.idleMainLooper();

        // The jump of 1000 steps in 1 s is dropped; the 10 steps after it count.
        assertEquals(40, service.stepData.getTotalSteps());
    }
}

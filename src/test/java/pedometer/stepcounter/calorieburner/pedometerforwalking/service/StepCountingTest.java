/*
 * Registers a hardware step counter with the shadow SensorManager, starts CounterService, and
 * feeds it two cumulative readings 20 s apart, moving the main looper's clock between them. The
 * readings 1000 and 1030 differ by 30, which must be the day's step total; calories and distance
 * are compared with SpeedCalculator's own result for 30 steps over 20 s, so the test follows that
 * rule rather than fixed numbers.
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

import app.util.SpeedCalculator;

/** Job: the counter service counts hardware step-counter readings into today's steps, calories and distance. */
@RunWith(RobolectricTestRunner.class)
public class StepCountingTest {

    @Test
    public void stepCounterReadingsBecomeTodaysSteps() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The sensor is added before the service is created, so it is present whenever the service
        // looks sensors up.
        shadowOf(sensorManager).addSensor(counter);

        ServiceController<CounterService> controller = Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        CounterService service = controller.get();

        long start = 1_000_000_000L;
        // Event timestamps are in nanoseconds: the first is 1,000,000,000 ns and the second
        // 20,000,000,000 ns later.
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{1000f}).setTimestamp(start).build());
        // The looper clock moves the same 20 s as the timestamps, so time taken from either source
        // agrees.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{1030f}).setTimestamp(start + Duration.ofSeconds(20).toNanos()).build());
        ShadowLooper.idleMainLooper();

        assertEquals(30, service.stepData.getTotalSteps());
        // The day's calories and distance are what the program's own rule gives for 30 steps in 20 s.
        SpeedCalculator.TripStats expected = SpeedCalculator.getInstance(context).createStats(30, 20);
        assertEquals(expected.energy, service.stepData.getTotalCalories(), 1e-6);
        assertEquals(expected.distance, service.stepData.getTotalDistance(), 1e-6);
    }
}

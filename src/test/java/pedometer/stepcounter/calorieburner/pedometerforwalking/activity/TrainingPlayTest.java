/*
 * Robolectric test that fixes the clock at noon, installs a fake step-counter sensor, starts
 * CounterService and NotificationService, and opens TrainingPlayActivity. After the countdown it
 * feeds the counter two sensor readings an hour apart. It then checks the step text on screen and
 * the launch of NewRecordActivity. The setup runs in order: the sensor, then the services, then
 * the screen.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.CounterService;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.NotificationService;

/** Job: the training list's button opens the training screen, which counts down, starts the counter's training and shows the steps it reports, then the new record. */
@RunWith(RobolectricTestRunner.class)
public class TrainingPlayTest {

    @Test
    public void trainingShowsStepsThenNewRecord() {
        Context context = RuntimeEnvironment.getApplication();
        // Noon today in the device's zone keeps the simulated hour of walking inside the same day.
        SystemClock.setCurrentTimeMillis(LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        StepUtils.getMainPrefs(context).edit().putLong("key_first_date", 20200106L).apply(); // no record in the first week
        // ShadowSensor creates a TYPE_STEP_COUNTER sensor, and addSensor registers it with the
        // shadow SensorManager before CounterService is created.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
        CounterService service = Robolectric.buildService(CounterService.class).create().startCommand(0, 1).get();
        NotificationService notifications = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        // Lets both services finish their posted startup work before the screen opens.
        ShadowLooper.idleMainLooper();

        TrainingPlayActivity activity = Robolectric.buildActivity(TrainingPlayActivity.class).setup().get();
        // Advancing the main looper five seconds covers the three-step countdown; after it,
        // trainingStatus must be 0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the 3-2-1 countdown starts the training
        assertEquals(0, activity.trainingStatus);

        // t0 is an arbitrary sensor timestamp in nanoseconds, the unit that SensorEvent timestamps
        // use.
        long t0 = 1_000_000_000L;
        // The first reading of 1000 is the counter's starting value; onSensorChanged is called
        // directly on the service object.
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{1000f}).setTimestamp(t0).build());
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES); // an hour's walk
        // This reading is stamped 3,600,000,000,000 ns, one hour, after the first, and 7030 - 1000
        // = 6030 steps were counted during the training.
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{7030f}).setTimestamp(t0 + 3_600_000_000_000L).build());
        // One more second on the looper lets the step update reach the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The screen shows the difference between the two readings, not the raw counter value.
        assertEquals("6030", ((TextView) activity.findViewById(R.id.tv_step_counter)).getText().toString());
        // 6030 steps beat the best day (6000 at least), so the new-record screen opens.
        assertEquals(NewRecordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // reachabilityFence keeps NotificationService strongly reachable up to this point, so
        // garbage collection cannot drop it during the test.
        Reference.reachabilityFence(notifications); // its status receiver holds it only weakly
    }
}

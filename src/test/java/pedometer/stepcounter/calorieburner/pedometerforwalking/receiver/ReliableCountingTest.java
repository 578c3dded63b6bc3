/*
 * Marks counting as wanted, calls the receiver directly with a boot-completed intent instead of
 * broadcasting it, and checks that the first service start Robolectric recorded names
 * CounterService.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.CounterService;

/** Job: after a reboot the receiver starts the counter again when counting is on. */
@RunWith(RobolectricTestRunner.class)
public class ReliableCountingTest {

    @Test
    public void bootRestartsCounterService() {
        Application app = RuntimeEnvironment.getApplication();
        StepUtils.setShouldAlive(app, true);

        new PedometerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // getNextStartedService gives null when nothing was started, so the next line then fails
        // with a NullPointerException rather than an assertion message.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CounterService.class.getName(), started.getComponent().getClassName());
    }
}

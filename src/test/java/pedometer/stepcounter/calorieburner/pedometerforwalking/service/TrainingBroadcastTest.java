/*
 * Starts CounterService, broadcasts a trigger with training status 0 and then a status request,
 * and scans every broadcast Robolectric recorded for the notify-status reply, whose status extra
 * must be 0.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job: a training started by broadcast is reported back as running. */
@RunWith(RobolectricTestRunner.class)
public class TrainingBroadcastTest {
    private static final String P = "pedometer.stepcounter.calorieburner.pedometerforwalking";

    @Test
    public void triggeredTrainingIsReportedRunning() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent(P + ".ACTION_BROADCAST_TRIGGER_TRAINING").setPackage(P)
                .putExtra("bundle_key_training_status", 0));
        app.sendBroadcast(new Intent(P + ".ACTION_BROADCAST_REQ_TRAINING_STATUS").setPackage(P));
        // Both broadcasts are sent before this single idle, which then delivers them in the order
        // sent.
        ShadowLooper.idleMainLooper();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reply = null;
        for (Intent intent : sent) {
            // Later matches overwrite earlier ones, so the last reply wins; with none, reply stays
            // null and the assertion throws a NullPointerException.
            if ((P + ".ACTION_BROADCAST_NOTIFY_TRAINING_STATUS").equals(intent.getAction())) {
                reply = intent;
            }
        }
        // The default of -1 makes a reply without a status fail instead of passing as 0.
        assertEquals(0, reply.getIntExtra("bundle_key_training_status", -1));
    }
}

/*
 * Saves one day with 500 steps in hour 9 and checks that one day is counted. It then delivers the
 * decoded action to a new ResetReceiver and expects no days left and the current process marked as
 * killed.
 */
package app.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import app.featureflag.StepRecordDao;
import app.lifecycle.TextDecoder;
import app.steps2.DailySteps;

/** Job: the reset broadcast wipes the step records and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ResetDataTest {

    @Test
    public void resetClearsStepRecords() {
        Context context = RuntimeEnvironment.getApplication();
        DailySteps today = new DailySteps(context, System.currentTimeMillis());
        today.addHourSteps(context, 9, 500);
        StepRecordDao.saveStepRecord(context, today);
        assertEquals(1, StepRecordDao.countStepDays(context));

        String action = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUMrTzVFMFA1T3JFYVM=", "testflag");
        // onReceive is called directly, so no manifest entry or registration is involved.
        new ResetReceiver().onReceive(context, new Intent(action));

        assertEquals(0, StepRecordDao.countStepDays(context));
        // ShadowProcess records the kill instead of ending the JVM that runs the test.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

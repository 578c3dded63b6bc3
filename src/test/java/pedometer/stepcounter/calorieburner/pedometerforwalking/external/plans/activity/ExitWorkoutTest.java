/*
 * Robolectric test that opens ExitWorkoutActivity with key_type 1 and checks the finish-training
 * title. It then taps quit and reads the result the screen sets for its caller.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: before a plan workout ends, the exit screen asks, and hands the answer back to the workout. */
@RunWith(RobolectricTestRunner.class)
public class ExitWorkoutTest {

    @Test
    public void finishingAsksAndReportsQuit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitWorkoutActivity.class).putExtra("key_type", 1);
        ExitWorkoutActivity activity = Robolectric.buildActivity(ExitWorkoutActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_quit_title);
        // With key_type 1 the title must be the finish_training_title string.
        assertEquals(activity.getString(R.string.finish_training_title), title.getText().toString());

        activity.findViewById(R.id.tv_quit).performClick();
        assertTrue(activity.isFinishing());
        // The result code is 100, a custom value and not RESULT_OK (-1), so a caller matching
        // RESULT_OK would not see this answer.
        assertEquals(100, shadowOf(activity).getResultCode());
        // workout_quit_workout defaults to false here, so only a result that carries it as true
        // passes.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("workout_quit_workout", false));
    }
}

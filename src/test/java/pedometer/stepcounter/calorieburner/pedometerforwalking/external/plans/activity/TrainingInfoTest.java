/*
 * Checks that the launch call the plan row makes produces an intent which, when built into a live
 * ContainerActivity, shows a layout holding the time label view.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.track.Workout;
import app.workout2.WorkoutUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the Plan tab's day row opens the training info screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainingInfoTest {

    @Test
    public void planRowOpensTheTrainingInfoScreen() {
        Application app = RuntimeEnvironment.getApplication();
        WorkoutUtils.setPlanGoal(app, 11);
        ContainerActivity.launch(app, 1, Workout.sharedCount - 1); // as PlanFragment's row action does
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the application's shadow and then driven through create, start and resume by
        // setup().
        Intent intent = shadowOf(app).getNextStartedActivity();
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.tv_label_time));
    }
}

/*
 * Robolectric test that opens PlanPrepareActivity and answers its three wizard steps by passing
 * fragment events straight to onFragmentEvent. It then checks that the activity finishes and reads
 * the stored plan goal value. The events are sent in the wizard's order: goal, then level, then
 * duration.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragment.BaseFragment;
import app.timing.PlanItemType;
import app.workout2.WorkoutUtils;

/** Job: the plan wizard takes a goal, a level and a duration, then stores the plan the Plan tab reads. */
@RunWith(RobolectricTestRunner.class)
public class PlanSetupTest {

    /**
     * Builds the event a wizard page would send, with type 262 and the chosen PlanItemType's
     * ordinal as data, without going through the page's views.
     */
    private static void answer(PlanPrepareActivity activity, PlanItemType choice) {
        BaseFragment.Event event = new BaseFragment.Event();
        event.type = 262;
        event.data = choice.ordinal();
        activity.onFragmentEvent(event);
    }

    @Test
    public void goalLevelAndDurationMakeThePlan() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanPrepareActivity.class).putExtra("key_type", 0);
        PlanPrepareActivity activity = Robolectric.buildActivity(PlanPrepareActivity.class, intent).setup().get();

        answer(activity, PlanItemType.FIT);
        // BEGINNER_SECOND and INTERMEDIATE_THIRD answer the level and duration steps.
        answer(activity, PlanItemType.BEGINNER_SECOND);
        answer(activity, PlanItemType.INTERMEDIATE_THIRD);

        // After the third answer the wizard finishes itself.
        assertTrue(activity.isFinishing());
        // goal 2 (fit) in the tens, duration 3 in the units
        assertEquals(23, WorkoutUtils.getPlanGoalValue(activity));
    }
}

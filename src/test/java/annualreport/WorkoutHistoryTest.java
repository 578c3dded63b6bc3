package annualreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.track.Workout;
import app.workout2.WorkoutDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job 15: a saved workout shows in the workout history list. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutHistoryTest {

    @Test
    public void savedWorkoutIsListed() {
        Context context = RuntimeEnvironment.getApplication();
        Workout workout = Workout.create(0, 0, 1f);
        WorkoutDbUtils.saveWorkout(context, workout);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        HistoryFragment fragment = new HistoryFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = fragment.requireView().findViewById(R.id.rv_train_list);
        // one day header and the workout row
        assertEquals(2, list.getAdapter().getItemCount());
    }
}

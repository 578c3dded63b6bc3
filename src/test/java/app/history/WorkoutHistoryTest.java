package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.track.Workout;
import app.workout2.WorkoutUtils;

import com.zaldadex.stepcounter.activity.NewTrainingActivity;
import com.zaldadex.stepcounter.activity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job 15: a saved workout is listed in the workout history and opens its share page. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutHistoryTest {

    @Test
    public void savedRideIsListedAndOpensItsSharePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Workout ride = Workout.create(3, 2, 0f);
        ride.setDate(System.currentTimeMillis());
        ride.setInfoFromJson("{\"dist\":2500,\"time\":600,\"kCal\":40}", false);
        WorkoutUtils.saveWorkout(app, ride);

        NewTrainingActivity.Launcher.startWithType(app, 2);
        NewTrainingActivity history = Robolectric.buildActivity(NewTrainingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView list = history.findViewById(R.id.rv_train_list);
        assertEquals(2, list.getChildCount()); // the day header and the ride

        list.getChildAt(1).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ride.getTimestamp(), share.getLongExtra("key_date", 0));
        assertFalse(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());
    }
}

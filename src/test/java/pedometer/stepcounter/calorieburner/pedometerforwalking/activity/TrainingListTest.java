/*
 * Robolectric test that opens ContainerActivity on the training page, picked by the
 * ItemType.FRAG_TRAINING ordinal. It then taps the floating button and checks that
 * TrainingPlayActivity was the next activity started.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import enums.ItemType;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the training list's button opens the training screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainingListTest {

    @Test
    public void trainingListButtonStartsTraining() {
        // The page is chosen by an enum ordinal in key_item_type, so reordering ItemType changes
        // which page opens.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("key_item_type", ItemType.FRAG_TRAINING.ordinal());
        // Created, not started: the page's list stops at a hidden date pattern when it lays out (README).
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, page).create().get();
        View fab = activity.findViewById(R.id.fab);
        // The button must already be visible after create alone, with no start or resume.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // Only the class of the recorded intent is checked; the training screen itself is never
        // built here.
        assertEquals(TrainingPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

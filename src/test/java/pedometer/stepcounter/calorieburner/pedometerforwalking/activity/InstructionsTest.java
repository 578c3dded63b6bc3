/*
 * Builds InstructionsActivity and lays out its RecyclerView tall enough for every row to bind. It
 * checks the view type of position 0, that item 1 starts open with its title and answer texts, and
 * that tapping item 3 opens it and folds item 1. The open state is read from the activity's items
 * list.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.preferences.PreferenceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the instructions list shows its questions; tapping one opens its answer and folds the open one. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

    @Test
    public void tappingAQuestionOpensItsAnswerAndFoldsTheOther() {
        InstructionsActivity activity = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.instruction_list);
        // A 20000 pixel high layout lets every row bind, so findViewHolderForAdapterPosition
        // returns holders for positions 1 and 3.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        ShadowLooper.idleMainLooper();
        PreferenceAdapter adapter = (PreferenceAdapter) list.getAdapter();
        // Position 0 must have view type 33, set apart from the question rows checked next.
        assertEquals(33, adapter.getItemViewType(0));
        assertTrue(activity.items.get(1).isVisible());

        RecyclerView.ViewHolder how = list.findViewHolderForAdapterPosition(1);
        TextView title = how.itemView.findViewById(R.id.tv_title);
        assertEquals(activity.getString(R.string.how_to_ins_title), title.getText().toString());
        TextView answer = how.itemView.findViewById(R.id.tv_value);
        assertEquals(activity.getString(R.string.how_to_ins_content), answer.getText().toString());

        SystemClock.sleep(1000); // a phone is up longer than the adapter's one-second tap throttle
        int next = 3;
        // Tapping position 3 must open it and close position 1, so only one answer is open at a
        // time.
        list.findViewHolderForAdapterPosition(next).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.items.get(next).isVisible());
        assertFalse(activity.items.get(1).isVisible());
    }
}

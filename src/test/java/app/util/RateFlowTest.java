/*
 * Shows RateDialog with a RateListener on a fresh activity and clicks the second child of its rate
 * layout, then submit. It expects LowRateInstructionActivity to be started with an int extra star
 * of 2.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.RateDialog;

import com.steps.widgets.imitategoogleratelayout.RateLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.LowRateInstructionActivity;

/** Job: a low rating in the rate dialog opens the low-rate instructions with that rating. */
@RunWith(RobolectricTestRunner.class)
public class RateFlowTest {

    @Test
    public void twoStarsOpenTheLowRateInstructions() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The AppCompat theme is set before the dialog is built and inflates its layout.
        activity.setTheme(R.style.Theme_AppCompat_Light);
        RateDialog dialog = new RateDialog(activity, true, false);
        dialog.show(activity, new RateManager.RateListener(activity));
        ShadowLooper.idleMainLooper();

        RateLayout stars = dialog.findViewById(R.id.rate_layout);
        ((ViewGroup) stars).getChildAt(1).performClick();
        dialog.findViewById(R.id.tv_rate_submit).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LowRateInstructionActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2, next.getIntExtra("star", 0));
    }
}

/*
 * Robolectric test that opens RemoveAdPageActivity, taps the remove-ads button, and checks the
 * loading spinner, that no activity starts, and the stored ads flag. The spinner is visible before
 * the looper runs and gone after it, so the store's reply arrives through posted work. The page
 * hides the spinner when that reply brings nothing.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the remove-ads page asks the store for its offer; the store sells nothing, so no purchase starts and ads stay on. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Test
    public void buyingWhileTheStoreSellsNothingLeavesAdsOn() {
        // as MainActivity.showRemoveAdsPage opens it
        RemoveAdPageActivity page = Robolectric.buildActivity(RemoveAdPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoveAdPageActivity.class)).setup().get();
        View loading = page.findViewById(R.id.pb_remove_ad_loading);

        page.findViewById(R.id.btn_remove_ad).performClick();
        // The spinner shows at once on the tap, before the looper runs the store's answer.
        assertEquals(View.VISIBLE, loading.getVisibility());
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, loading.getVisibility());
        // No activity was started, so no purchase flow opened.
        assertNull(shadowOf(page).getNextStartedActivity());
        // The stored flag stays false after the failed attempt, so ads remain on.
        assertFalse(StepUtils.isAdsRemoved(page));
    }
}

/*
 * Checks that AdDimens.adIconSize is the same resource id as R.dimen.ad_icon_size, both by asking
 * Resources for the id's entry name and by comparing it with R directly.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.ads3.AdDimens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {
    @Test
    public void literalIdsReadTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The entry-name check fails if the id points at any other resource, even one holding the
        // same value.
        assertEquals("ad_icon_size", context.getResources().getResourceEntryName(AdDimens.adIconSize));
        assertEquals(R.dimen.ad_icon_size, AdDimens.adIconSize);
    }
}

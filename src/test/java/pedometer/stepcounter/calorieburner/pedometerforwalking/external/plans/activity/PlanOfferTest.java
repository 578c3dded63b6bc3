package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Job 33: the plans' offer screen hands the chosen plan to PurchaseManager; on this device without
 * Play services it says billing is unavailable, and nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanOfferTest {

    @Test
    public void confirmingTheOfferWithoutPlayServicesBuysNothing() {
        Application app = RuntimeEnvironment.getApplication();
        TitleLessContainerActivity.launchAdaptive(app, 7, 1); // as PlanFragment opens the offer
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(TitleLessTopImgLightContainerActivity.class.getName(), offer.getComponent().getClassName());
        TitleLessTopImgLightContainerActivity screen =
                Robolectric.buildActivity(TitleLessTopImgLightContainerActivity.class, offer).setup().get();

        screen.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.billing_unavailable), dialog.getTitleView().getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(StepUtils.isAdsRemoved(screen));
    }
}

/*
 * Robolectric test that launches the plan pay page with
 * TitleLessTopImgLightContainerActivity.launch, builds it from the recorded intent, and closes it.
 * It then builds the trial offer that was started and confirms it. The pay page is paused, stopped
 * and destroyed before the offer intent is read. The outcome is checked three ways: the billing
 * dialog's title, no started activity, and PremiumChecker.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.premium.PremiumChecker;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Job: closing the plan's pay page opens the time-limited trial offer; its confirm hands the
 * plan to PurchaseManager, which on this device without Play services says billing is
 * unavailable, and nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanOfferTest {

    @Test
    public void closingThePayPageOffersTheTrialWhichBuysNothingHere() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch is only recorded by the shadow application; the next statement turns the
        // recorded intent into a real activity.
        TitleLessTopImgLightContainerActivity.launch(app, 5, 0); // as PlanPrepareActivity opens it
        ActivityController<TitleLessTopImgLightContainerActivity> payPage = Robolectric.buildActivity(
                TitleLessTopImgLightContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        payPage.get().findViewById(R.id.iv_close).performClick();
        // Taking the page through its full teardown lets any launch made on close or on destroy be
        // recorded before the next intent is read.
        payPage.pause().stop().destroy();

        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogContainerActivity.class.getName(), offer.getComponent().getClassName());
        DialogContainerActivity trial = Robolectric.buildActivity(DialogContainerActivity.class, offer).setup().get();
        trial.findViewById(R.id.v_confirm).performClick();
        // The confirm's result is posted work, so the looper has to run before the dialog exists.
        ShadowLooper.idleMainLooper();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's title must equal the billing_unavailable string.
        assertEquals(app.getString(R.string.billing_unavailable), dialog.getTitleView().getText().toString());
        // No activity starts from the offer, so no purchase flow opened.
        assertNull(shadowOf(trial).getNextStartedActivity());
        // isPremium stays false because nothing was bought.
        assertFalse(PremiumChecker.getInstance(app).isPremium());
    }
}

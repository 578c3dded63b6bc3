/*
 * Robolectric test that walks ProfileActivity's onboarding: it taps the female gender, moves to
 * the profile step, sets the weight through a number-wheel dialog, then presses the button again
 * to finish. Each step is checked in StepUtils' stored settings right after its click. The last
 * press must both start MainActivity and finish the onboarding screen.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: onboarding saves the gender and the weight, and leads from the profile step to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void genderIsSavedAndStartOpensMain() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Before anything is chosen, isProfileSet returns true; after the final press the test
        // expects false, so the flag follows onboarding still being pending.
        assertTrue(StepUtils.isProfileSet(activity));

        activity.findViewById(R.id.iv_female).performClick();
        // The gender is stored as soon as it is tapped, as 1 for female.
        assertEquals(1, StepUtils.getGender(activity));

        // The first press on the shared button moves from the gender step to the profile step,
        // hiding one layout and showing the other.
        activity.findViewById(R.id.button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gender_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_layout).getVisibility());

        activity.findViewById(R.id.weight_layout).performClick(); // the weight dialog's wheels: whole kg from 15, tenths, unit
        // The first wheel holds an offset from 15 kg, so 76 - 15 = 61 selects 76; the tenths wheel
        // at 4 then makes 76.4.
        MaterialDialog weight = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) weight.findViewById(R.id.npv_number1)).setValue(76 - 15);
        ((NumberPickerView) weight.findViewById(R.id.npv_number2)).setValue(4);
        weight.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming stores the weight, which reads back in kg within 0.001 of 76.4.
        assertEquals(76.4f, StepUtils.getWeightInKg(activity), 0.001f);

        // The second press on the same button ends onboarding.
        activity.findViewById(R.id.button).performClick();
        assertFalse(StepUtils.isProfileSet(activity));
        // The started intent is only recorded by the shadow, so just its target class is checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The onboarding screen finishes itself, so going back from the main screen does not
        // return to it.
        assertTrue(activity.isFinishing());
    }
}

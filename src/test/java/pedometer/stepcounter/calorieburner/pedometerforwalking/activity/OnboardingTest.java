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

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: onboarding saves the gender step and leads from the profile step to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void genderIsSavedAndStartOpensMain() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(StepUtils.isProfileSet(activity));

        activity.findViewById(R.id.iv_female).performClick();
        assertEquals(1, StepUtils.getGender(activity));

        activity.findViewById(R.id.button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gender_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_layout).getVisibility());

        activity.findViewById(R.id.button).performClick();
        assertFalse(StepUtils.isProfileSet(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

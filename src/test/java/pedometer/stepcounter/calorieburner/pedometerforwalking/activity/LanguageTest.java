/*
 * Robolectric test that stores a language index in the app settings, then builds ProfileActivity
 * and checks the locale its resources carry. The save has to come before buildActivity, so that
 * the screen is created with the index already stored.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.LocaleUtils;

/**
 * Job: a language picked on the profile's language row applies to the screens opened afterwards.
 * The row saves the index and then ends the process; the test begins behind that, at the saved index.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void pickedLanguageAppliesToTheNextScreen() {
        LocaleUtils.saveLanguageIndex(RuntimeEnvironment.getApplication(), 1); // German: its Locale is a constant, no hidden code
        // setup() runs create, start, post-create, resume and visible, so the configuration is
        // read only after the full startup.
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // get(0) is the first, preferred locale in the list; index 1 must give Locale.GERMANY with
        // its country, not just the German language.
        assertEquals(Locale.GERMANY, screen.getResources().getConfiguration().getLocales().get(0));
    }
}

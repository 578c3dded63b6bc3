/*
 * Robolectric test that sets dark mode twice through ThemeUtils and counts the toggle broadcasts.
 * It then clears the cached theme mode and checks themeMode on freshly built ProfileActivity
 * screens. The clear runs before the first screen is built, so that screen has to take the mode
 * from the stored setting.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;

/** Job: the dark-mode setting applies to the screens opened after it changes, and a change is announced once. */
@RunWith(RobolectricTestRunner.class)
public class ThemeModeTest {
    /**
     * Action of the broadcast that announces a dark-mode change; the recorded broadcasts are
     * filtered by it.
     */
    private static final String TOGGLE = "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TOGGLE_DARK_MODE";

    @Test
    public void darkModeSettingThemesTheNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeUtils.Companion.setDarkMode(app, true);
        // The second call sets the same value, and the count of 1 below checks that it sends no
        // second broadcast.
        ThemeUtils.Companion.setDarkMode(app, true);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> TOGGLE.equals(i.getAction())).count());
        // A new process reads the stored setting again.
        ThemeUtils.Companion.clearThemeMode();
        assertEquals(ThemeMode.DARK, Robolectric.buildActivity(ProfileActivity.class).setup().get().themeMode);

        ThemeUtils.Companion.setDarkMode(app, false);
        // Switching back to light is checked without clearing first, so the new setting must also
        // reach screens built in the same process.
        assertEquals(ThemeMode.LIGHT, Robolectric.buildActivity(ProfileActivity.class).setup().get().themeMode);
    }
}

/*
 * Writes a Remote Config template file under the app's files directory and starts
 * StepLengthActivity. It then advances the main looper by 30 seconds and expects exactly one view
 * in the screen's ad layout.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.StepLengthActivity;

/** Jobs 31 and 35: the banner list comes from Remote Config, which the start fetches; a screen's bottom banner is loaded from it and placed. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerFromTheRemoteListIsPlacedInTheAdLayout() throws Exception {
        // The Remote Config template answers the start's fetch (answered on the main thread, which has not run yet).
        Application application = RuntimeEnvironment.getApplication();
        // The template's path is firebase_remote_config/ plus the project id and .json. It has to
        // exist before the activity is set up.
        File template = new File(application.getFilesDir(), "firebase_remote_config/" + application.getString(R.string.project_id) + ".json");
        template.getParentFile().mkdirs();
        // The value of ad_list_banner is itself a JSON array written as a string, hence the two
        // levels of escaping. Its one entry is used exactly as written.
        Files.write(template.toPath(), "{\"ad_list_banner\": \"[\\\"EmQZbxAtCy0=banner-unit\\\"]\"}".getBytes(StandardCharsets.UTF_8));

        StepLengthActivity activity = Robolectric.buildActivity(StepLengthActivity.class).setup().get();
        // Robolectric's clock starts at boot, so the screen loads its banner on its 30 s retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // One child means the banner view was added. None would mean nothing was placed by then.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
    }
}

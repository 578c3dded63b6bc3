/*
 * Robolectric test that opens GetAchievementActivity with type, value and from extras. It checks
 * the screen's title against the label UnlockTrack gives for the same track and level.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.unlock.UnlockTrack;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: reached badge levels show on the badge screen and on the achievement page. */
@RunWith(RobolectricTestRunner.class)
public class GetAchievementTest {

    @Test
    public void reachedLevelShowsItsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        // The type and value extras are the same numbers the expected label is read with: track 0
        // and index 1.
        Intent intent = new Intent(context, GetAchievementActivity.class)
                .putExtra("type", 0).putExtra("value", 1).putExtra("from", 1);
        GetAchievementActivity activity = Robolectric.buildActivity(GetAchievementActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.tv_achievement_title);
        // Comparing with UnlockTrack's label rather than a fixed string keeps the test independent
        // of wording and locale.
        assertEquals(UnlockTrack.getTrack(context, 0).getLabelAt(1).toString(), title.getText().toString());
    }
}

/*
 * Robolectric test that creates NotificationService and sends the counter's status broadcast with
 * 12000 steps today. It then opens AchievementContainerActivity and reads the title of the first
 * row in its list. The service is created before the broadcast so that its receiver is registered
 * to take the status, and it is destroyed only after the page has been read.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.unlock.UnlockTrack;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.NotificationService;

/** Counted steps show their daily badge on the achievement page. */
@RunWith(RobolectricTestRunner.class)
public class AchievementPageBadgeTest {

    @Test
    public void countedStepsShowTheirDailyBadgeOnTheAchievementPage() {
        Context context = RuntimeEnvironment.getApplication();
        // kept: the status receiver holds the service weakly
        ServiceController<NotificationService> notices = Robolectric.buildService(NotificationService.class).create();
        // The counter's step status, 12000 steps today: past the 10000 step badge, short of 14000.
        context.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS")
                .setPackage(context.getPackageName()).putExtra("bundle_key_steps", 12000));
        // Runs the main looper so the queued broadcast reaches its receivers before the page is
        // built.
        ShadowLooper.idleMainLooper();

        // key_item_type 1 opens the page, and the same number 1 picks the track passed to
        // UnlockTrack.getTrack in the assertion.
        Intent intent = new Intent(context, AchievementContainerActivity.class).putExtra("key_item_type", 1);
        AchievementContainerActivity activity = Robolectric.buildActivity(AchievementContainerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The first row exists only because setup() and the looper run above laid out the list and
        // bound its children.
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        notices.destroy();
        // The label at index 3 of the track is the one expected for 12000 steps, so the first row
        // must show the highest level reached.
        assertEquals(UnlockTrack.getTrack(context, 1).getLabelAt(3).toString(), title.getText().toString());
    }
}

/*
 * Starts NotificationService with a status intent of 1200 steps and 40.0 calories, takes the
 * notification with id 1 from the shadow NotificationManager, and applies its custom contentView
 * to read the steps label.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: a step status reaching the notification service shows the ongoing step notice. */
@RunWith(RobolectricTestRunner.class)
public class StepNotificationTest {

    @Test
    public void stepStatusShowsOngoingNotification() {
        Context context = RuntimeEnvironment.getApplication();
        Intent status = new Intent(context, NotificationService.class)
                .putExtra("bundle_key_steps", 1200).putExtra("bundle_key_calorie", 40.0);
        Robolectric.buildService(NotificationService.class, status).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(1) gives null when nothing was posted under id 1, which the next
        // assertion catches.
        Notification notice = shadowOf(manager).getNotification(1);
        assertNotNull(notice);
        // contentView is the notification's RemoteViews; applying it to a fresh FrameLayout gives
        // real views that can be searched by id.
        View shown = notice.contentView.apply(context, new FrameLayout(context));
        assertEquals("1200", ((TextView) shown.findViewById(R.id.a_tv_steps)).getText().toString());
    }
}

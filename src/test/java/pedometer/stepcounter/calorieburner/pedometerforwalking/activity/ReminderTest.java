/*
 * Robolectric test that feeds PedometerReceiver an alarm intent of type 15, replays the service
 * intent it starts into NotificationService, and reads the newest posted notification. The
 * notification's RemoteViews are inflated to check their texts, and its pending intent is checked
 * for the reminder flag. Those extras are then given to MainActivity, whose creation must throw
 * IllegalArgumentException from inside DailyReportDialog.fillData, which proves that the daily
 * report is built.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.receiver.PedometerReceiver;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.NotificationService;

/**
 * Job: the daily reminder alarm (type 15) reaching the receiver shows the reminder notice, which opens the app from the reminder;
 * job: the main screen opened from it builds the daily report.
 * ReminderActivity itself cannot be created here: its time text uses a pattern read through the TextDecoder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void reminderAlarmShowsTheReminderNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly instead of by broadcast, so it runs synchronously on the
        // test thread before the next line.
        new PedometerReceiver().onReceive(app, new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_ALARM_JOB")
                .putExtra("type", 15));
        // getNextStartedService returns the service intent the receiver started, so it can be
        // replayed into a real NotificationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getAllNotifications holds every posted notice, and the last index is taken as the
        // reminder just shown.
        Notification notice = shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1);
        // contentView is a RemoteViews; apply inflates it into real views under a throwaway
        // FrameLayout, so their texts can be read.
        View shown = notice.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.check_report), ((TextView) shown.findViewById(R.id.report_noti_title_tv)).getText().toString());
        // No steps were counted yesterday in this fresh run, so the content is the label, a space
        // and 0.
        assertEquals(app.getString(R.string.yesterday_steps) + " 0", ((TextView) shown.findViewById(R.id.report_noti_content_tv)).getText().toString());
        // getSavedIntent exposes the intent wrapped in the PendingIntent; because
        // key_from_reminder defaults to false, only an extra that was set passes.
        assertTrue(shadowOf(notice.contentIntent).getSavedIntent().getBooleanExtra("key_from_reminder", false));

        // Job: the splash screen hands these extras on to MainActivity (SplashActivity.java:192), which opens the
        // daily report; the report stops at its hidden date pattern (DailyReportDialog.java:111, see README).
        Intent main = new Intent(app, MainActivity.class).putExtras(shadowOf(notice.contentIntent).getSavedIntent());
        // assertThrows returns the thrown exception, and its stack trace is joined into one string
        // so the frames can be searched by name.
        String stop = Arrays.toString(assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(MainActivity.class, main).create()).getStackTrace());
        // Both frames must appear, so the failure has to come from the report's fillData reached
        // during MainActivity.onCreate and not from somewhere else.
        assertTrue(stop.contains("DailyReportDialog.fillData") && stop.contains("MainActivity.onCreate"));
    }
}

package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import nh.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job 22: a reminder time set on the reminder screen is saved and its alarm scheduled. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void savedReminderTimeIsStoredAndScheduled() {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        activity.onTimeSet(null, 7, 30);
        activity.findViewById(R.id.tv_save_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(730, SettingsHelper.getLong(activity, "key_reminder_time", -1));
        assertTrue(activity.isFinishing());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}

/*
 * Robolectric test that starts CounterService, opens MonthActivity, taps its edit menu item and
 * types a step count into the dialog. It then polls today's stored step record until the new count
 * shows. The service is started first because the editor's save is stored by the counter, and rows
 * are read back as text through StepRecordDao.queryStepRecord.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.CounterService;

/** Job: the month report's edit button opens the step editor, whose save the counter stores for the day. */
@RunWith(RobolectricTestRunner.class)
public class MonthEditStepsTest {

    @Test
    public void editedStepsAreStoredForTheDay() throws InterruptedException {
        // startCommand(0, 1) delivers one start with no flags and start id 1, so the counter is
        // running before the month screen opens.
        Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        ActivityController<MonthActivity> screen = Robolectric.buildActivity(MonthActivity.class).setup();
        MonthActivity month = screen.get();
        ShadowLooper.idleMainLooper();

        shadowOf(month).clickMenuItem(R.id.item_edit);
        ShadowLooper.idleMainLooper();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom frame holds one layout, and the steps field is that layout's second
        // child, so this lookup depends on the editor layout's child order.
        ViewGroup content = (ViewGroup) ((ViewGroup) editor.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) content.getChildAt(1)).setText("1234");
        // The positive button saves the entered steps; the looper run after it delivers whatever
        // the click posted.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A stored day reads back with no hours (RecordFactory's key goes through the TextDecoder
        // stand-in), so the row is checked as written.
        StringBuilder row = new StringBuilder();
        // Polls up to 50 times, 100 ms apart, which is about five seconds in all, so a write that
        // lands after the click returns is still seen. The loop ends early once the text holds the
        // expected JSON field.
        for (int i = 0; i < 50 && !row.toString().contains("\"steps\":1234"); i++) {
            Thread.sleep(100);
            // The buffer is emptied every round, so each check sees only the latest read.
            row.setLength(0);
            StepRecordDao.queryStepRecord(month, DateUtils.getTodayDateNumber(), row);
        }
        // off the LocalBroadcastManager, which outlives the test
        screen.destroy();
        // The row text is the assertion message, so a failure prints what was actually stored.
        assertTrue(row.toString(), row.toString().contains("\"steps\":1234"));
    }
}

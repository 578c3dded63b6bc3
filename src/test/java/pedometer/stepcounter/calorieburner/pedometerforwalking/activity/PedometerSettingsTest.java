/*
 * Robolectric test that opens SettingListActivity in its profile mode, taps the step-length row,
 * follows the started intent into StepLengthActivity, picks 80 in the picker dialog and confirms.
 * It then checks the stored length through SettingsHelper, the distance SpeedCalculator derives
 * from it, and the subtitle shown by the settings list. One value is thus followed from the picker
 * to storage and to every reader.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MetricPickerDialog;
import app.util.SpeedCalculator;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.DialogAction;

import lh.ItemType;

import nh.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the profile's step-length row opens the step length screen; the length picked there is saved and sets the distance walked. */
@RunWith(RobolectricTestRunner.class)
public class PedometerSettingsTest {

    @Test
    public void pickedStepLengthIsSavedAndSetsTheDistance() {
        // The key_is_profile extra opens the list variant that holds the step-length row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingListActivity.class)
                .putExtra("key_is_profile", true);
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class, intent).setup().get();
        RecyclerView list = settings.findViewById(R.id.rv_list);
        // RecyclerView creates no view holders until it has been measured and laid out. The tall
        // 5000-pixel bound lets the rows be bound, so findViewHolderForAdapterPosition has a
        // holder to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        SystemClock.sleep(1000); // a phone is up longer than the adapter's one-second tap throttle
        // The row is found by the ordinal of ItemType.STEP_LENGTH rather than a fixed position, so
        // reordering the list does not break the tap.
        int row = settings.findItemPosition(ItemType.STEP_LENGTH.ordinal());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        // The intent recorded from the tap is passed to buildActivity, so the step length screen
        // gets the same extras.
        StepLengthActivity activity = Robolectric.buildActivity(StepLengthActivity.class, started).setup().get();
        activity.findViewById(R.id.tv_step_length).performClick();
        MetricPickerDialog picker = (MetricPickerDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) picker.findViewById(R.id.npv_number1)).setValue(80);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        // The confirm button commits the picked value; the looper then runs whatever the confirm
        // posted.
        activity.findViewById(R.id.tv_confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(80f, SettingsHelper.getStepLength(activity), 0f);
        // 1000 steps at 80 cm are 80,000 cm, which is 0.8 km, so ticksToDistance must report
        // kilometres for this to pass within 1e-4.
        assertEquals(0.8f, SpeedCalculator.getInstance(activity).ticksToDistance(1000), 1e-4f);
        // The list item's subtitle must equal SettingsHelper's text, which shows that the settings
        // screen refreshed its row after the change.
        assertEquals(SettingsHelper.getStepLengthText(settings), settings.settingItems.get(row).getSubtitle().toString());
    }
}

/*
 * Opens GuideProfileActivity, taps the weight and height values to open their picker dialogs, and
 * drags each dialog's third wheel by one row to switch the unit. It then checks the unit index and
 * the converted values: the default weight in pounds and the default height as feet and inches.
 * Both dialogs are found through ShadowDialog.getLatestDialog, so each check must follow its own
 * tap.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.HeightPickerDialog2;
import app.dialog.WeightPickerDialog;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the guide's height and weight pickers show the stored value in the unit picked on their unit wheel. */
@RunWith(RobolectricTestRunner.class)
public class GuideProfilePickerTest {

    @Test
    public void unitSwitchShowsTheSameWeightAndHeightInTheNewUnit() {
        GuideProfileActivity activity = Robolectric.buildActivity(GuideProfileActivity.class).setup().get();
        SystemClock.sleep(1000); // a phone is up longer than the one-second tap throttle
        activity.findViewById(R.id.tv_weight_value).performClick();
        WeightPickerDialog weight = (WeightPickerDialog) ShadowDialog.getLatestDialog();
        // The conversion: 70 kg times about 2.2046 is 154.32 lb, shown to one decimal as 154.3.
        scrollOneRow(weight.findViewById(R.id.npv_number3)); // kg to lb
        assertEquals(1, weight.getUnitIndex());
        assertEquals(154.3f, weight.getWeightValue(), 0.001f); // the default 70 kg

        activity.findViewById(R.id.tv_height_value).performClick();
        HeightPickerDialog2 height = (HeightPickerDialog2) ShadowDialog.getLatestDialog();
        scrollOneRow(height.findViewById(R.id.npv_number3)); // cm to ft + in
        // The conversion: 170 cm is about 66.9 in, which is 5 ft and 6.9 in, rounded to 7 on the
        // inch wheel.
        assertEquals(5, ((NumberPickerView) height.findViewById(R.id.npv_number1)).getValue()); // the default 170 cm
        assertEquals(7, ((NumberPickerView) height.findViewById(R.id.npv_number2)).getValue());
    }

    /**
     * Simulates an upward drag of one third of the picker's height, taken as one row, from y = 2
     * rows to y = 1 row, and then releases.
     */
    private static void scrollOneRow(NumberPickerView picker) {
        long now = SystemClock.uptimeMillis();
        // Math.max keeps the row at least 1 pixel when the picker has not been measured, so the
        // move still has a distance.
        float row = Math.max(1, picker.getHeight() / 3f);
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 2 * row, 0));
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, row, 0));
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, row, 0));
    }
}

package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.DialogAction;

import lh.ItemType;

import nh.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ph.SensitivityPickerDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job 21: the sensitivity picker of the pedometer settings saves the chosen level and shows its band. */
@RunWith(RobolectricTestRunner.class)
public class PedometerSettingsTest {

    @Test
    public void pickedSensitivityIsSavedAndShown() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SettingListActivity.class)
                .putExtra("key_is_profile", false);
        SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        int position = activity.findItemPosition(ItemType.SENSITIVITY.ordinal());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();

        SensitivityPickerDialog dialog = (SensitivityPickerDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_level)).setProgress(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(5, SettingsHelper.getSensitivity(activity));
        assertEquals(activity.getString(R.string.high), activity.settingItems.get(position).getSubtitle().toString());
    }
}

/*
 * Shows DarkModeDialog on an AppCompat activity and checks that its tip text contains the dark
 * mode string. It then clicks the positive button and checks both that the callback passed to
 * create ran and that the dialog closed.
 */
package dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job (dark mode side): the sheet shows the tip and turning it on reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class DarkModeDialogTest {

    @Test
    public void positiveButtonDismissesAndTurnsDarkModeOn() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat_Light);
        // An AtomicBoolean lets the lambda record the call, since a lambda can only capture
        // effectively final locals.
        AtomicBoolean turnedOn = new AtomicBoolean();
        DarkModeDialog dialog = DarkModeDialog.Companion2.create(activity, () -> turnedOn.set(true));
        dialog.show();
        // Idling the main looper lets pending work from show run before the views are looked up.
        ShadowLooper.idleMainLooper();
        TextView tip = dialog.findViewById(R.id.tv_content);
        assertTrue(tip.getText().toString().contains(activity.getString(R.string.dark_mode)));

        dialog.findViewById(R.id.tv_bt_positive).performClick();
        assertTrue(turnedOn.get());
        // A single positive click must both call back and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}

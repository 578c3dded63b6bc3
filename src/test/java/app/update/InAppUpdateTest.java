/*
 * Puts a FakeAppUpdateManager, offering version code 42 as a flexible update, into
 * UpgradeManager's static field. It opens MainActivity on its fourth tab and finds the settings
 * row showing the new-version text. Tapping that row must open the fake's confirmation dialog and
 * put the guide into its upgrading state.
 */
package app.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

/**
 * Job: Play offers an update (Play Core's fake manager in UpgradeManager's place); MainActivity's
 * update check shows the profile page's "new version" row, whose tap starts the update flow with
 * MainActivity's UpdateStarter.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    @Test
    public void offeredUpdateShowsTheBannerRowWhoseTapStartsTheUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(app);
        fake.setUpdateAvailable(42, AppUpdateType.FLEXIBLE);
        // The static field is set by reflection with a null target. This has to happen before
        // MainActivity runs its update check.
        Field manager = UpgradeManager.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(null, fake);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        // visible() attaches the activity's window so the list lays out its rows.
        main.visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the rows' one-second repeat guard, as on a phone up for longer
        RecyclerView list = main.get().findViewById(R.id.setting_list);
        ArrayList<View> banner = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        list.findViewsWithText(banner, main.get().getString(R.string.p8_new_version), View.FIND_VIEWS_WITH_TEXT);
        // No dialog before the tap, so the later true can only come from the click.
        assertFalse(fake.isConfirmationDialogVisible());

        // If no row shows the text, get(0) throws and the test fails here. The click goes to the
        // row's item view, the list child that holds the text.
        list.findContainingItemView(banner.get(0)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fake.isConfirmationDialogVisible());
        assertTrue(main.get().getGuide().isUpgrading());
    }
}

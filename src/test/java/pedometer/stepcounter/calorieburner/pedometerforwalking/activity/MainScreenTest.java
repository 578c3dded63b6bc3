/*
 * Robolectric test that drives MainActivity through create, start and resume, reads the bottom
 * TabLayout, and selects tabs to see which fragment fills the container. The private page helper
 * looks up the fragment currently in R.id.fl_container. Every check follows
 * ShadowLooper.idleMainLooper, so posted fragment transactions have been committed before the
 * container is read.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.achievements.ProfileFragment;
import app.achievements.TodayTrainingFragment;
import app.plan.ui.PlanFragment;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Job: the main screen shows its four bottom tabs and a tapped tab shows its page. The screen is
 * not laid out: the Today page's first layout reads a date pattern through the TextDecoder
 * stand-in (TodayFragment.updateYearReport -> AnnualReportManager.ensureDateFormat), see README.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void bottomTabsShowTheirPages() {
        // Only create, start and resume are called, not setup(), so the screen is never made
        // visible and the Today page never gets its first layout.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Runs the main looper's queued work, so the first page's fragment transaction has run
        // before the container is read.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // Tab 1 uses a custom view; its title is compared with the string resource, so the check
        // holds in any locale.
        TextView planTitle = tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_title);
        assertEquals(activity.getString(R.string.tab_plan), planTitle.getText().toString());
        // Index 0, the default tab, must already hold TodayTrainingFragment before any tab is
        // selected.
        assertTrue(page(activity) instanceof TodayTrainingFragment);

        // Tab index 1 shows PlanFragment and index 3 shows ProfileFragment; tab 2 is never
        // checked.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity) instanceof PlanFragment);
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        assertTrue(page(activity) instanceof ProfileFragment);
        // Besides swapping the fragment, the selection must also set the activity's own
        // profile-tab flag.
        assertTrue(activity.isProfileTabVisible());
    }

    /**
     * Returns whichever fragment the support manager holds in the container, or null if none was
     * committed.
     */
    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}

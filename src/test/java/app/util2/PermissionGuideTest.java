package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 3: the autostart guide opens the maker's startup manager that the bundled config names for the Build maker. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void huaweiAutostartRequestOpensTheStartupManager() {
        ShadowBuild.setManufacturer("HUAWEI");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName startup = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(startup);

        PermissionManager manager = PermissionManager.getInstance();
        manager.loadPermissionData(activity);
        manager.requestAutoPermission(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(startup, started.getComponent());
        assertEquals(1, manager.getAutoStartInfo().code);
    }
}

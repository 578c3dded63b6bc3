/*
 * Tests two parts of the permission guide under Robolectric. One test sets the device maker on
 * Build, loads the config into the shared PermissionManager and asks for autostart, then checks
 * which activity was started. The other test feeds JSON to ConfigParser.parseConfig and checks the
 * intent maps and URLs it returns. The startup-manager component is registered with the shadow
 * package manager before loadPermissionData runs, so an installed target exists when the config is
 * loaded.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import app.permission.ConfigResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job: the autostart guide opens the maker's startup manager that the bundled config names for the Build maker. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void huaweiAutostartRequestOpensTheStartupManager() {
        // The maker is set first, so every later step in this test sees this value on Build.
        ShadowBuild.setManufacturer("HUAWEI");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName startup = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        // addActivityIfNotPresent makes the component resolvable in the shadow package manager,
        // and the expected start relies on that target being installed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(startup);

        // PermissionManager is a shared instance. Loading runs before the request on that same
        // instance.
        PermissionManager manager = PermissionManager.getInstance();
        manager.loadPermissionData(activity);
        manager.requestAutoPermission(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(startup, started.getComponent());
        // Besides the started intent, the manager's auto-start info must carry code 1 after the
        // request.
        assertEquals(1, manager.getAutoStartInfo().code);
    }

    @Test
    public void configEntriesNeedNumericKeysAndTakeTheirTagExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The auto group has keys "2" and "x". Only the numeric key survives, so the map holds one
        // intent under the integer 2. The empty string in its tag array is dropped, leaving one
        // tag.
        ConfigResult config = ConfigParser.parseConfig(activity, "{\"code\":200,\"data\":{"
                + "\"static_url\":{\"auto\":{\"guide\":\"http://localhost/g\"}},"
                + "\"auto\":{\"2\":{\"pack\":\"p\",\"class\":\"p.A\",\"tag\":[\"guide\",\"\"]},\"x\":{\"pack\":\"p\",\"class\":\"p.B\"}},"
                + "\"common_url\":{\"protect\":\"http://localhost/p\"}}}");

        assertEquals(200, config.code);
        assertEquals(1, config.autostartIntents.size());
        Intent entry = config.autostartIntents.get(2);
        assertEquals(new ComponentName("p", "p.A"), entry.getComponent());
        // The entry's tag "guide" names the key in static_url.auto whose URL is put on the intent
        // as an extra of that name.
        assertEquals("http://localhost/g", entry.getStringExtra("guide"));
        assertEquals(1, entry.getStringArrayListExtra("tag").size());
        assertEquals("http://localhost/p", config.protectUrl);
        // batteryIntents exists even though the JSON has no battery group, and looking up 1 in it
        // gives null.
        assertNull(config.batteryIntents.get(1));
    }

    @Test
    public void anEntryForAnAppNotInstalledLeavesTheOtherGroupsParsed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The usage entry launches a package that is not installed, so it yields no intent. The
        // auto group after it is still parsed.
        ConfigResult config = ConfigParser.parseConfig(activity, "{\"code\":200,\"data\":{"
                + "\"usage\":{\"1\":{\"launch\":\"com.example.absent\",\"tag\":[\"guide\"]}},"
                + "\"auto\":{\"2\":{\"pack\":\"p\",\"class\":\"p.A\"}}}}");

        assertEquals(0, config.usageIntents.size());
        assertEquals(new ComponentName("p", "p.A"), config.autostartIntents.get(2).getComponent());
    }
}

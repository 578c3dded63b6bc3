package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 27: the in-app update check through UpgradeManager, answered by Play Core's fake manager. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    @Test
    public void offeredUpdateReachesTheCallbackAndPicksTheFlexibleFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(app);
        fake.setUpdateAvailable(42, AppUpdateType.FLEXIBLE);
        Field f = UpgradeManager.class.getDeclaredField("appUpdateManager");
        f.setAccessible(true);
        f.set(null, fake);
        UpgradeManager.INSTANCE.init(app, false);

        AtomicReference<AppUpdateInfo> got = new AtomicReference<>();
        UpgradeManager.INSTANCE.checkForUpdateWithCallback(got::set);
        ShadowLooper.idleMainLooper();

        AppUpdateInfo info = got.get();
        assertNotNull(info);
        assertEquals(42, info.availableVersionCode());
        assertTrue(UpdateStatus.INSTANCE.isUpdateAvailableAndAllowed(info));
        assertEquals(info, UpgradeManager.INSTANCE.getLatestUpdateInfo());
        // only flexible is allowed: asking for immediate falls back to flexible (2)
        assertEquals(2, new UpdateStarter().getUpgradeType(false, info));
    }
}

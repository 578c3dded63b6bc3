package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.drive.SignInManager;
import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;
import app.steps2.DailySteps;
import app.util.StepUtils;
import drive.LocalDriveServer;

/**
 * Job 30: DriveSyncService backs the step days up to the account's Storage folder, and restores
 * them from the newest backup in the Drive app data folder when Storage holds none.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupRestoreTest {

    @Test
    public void stepDaysSurviveABackupAndARestoreFromDrive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = "walker@example.com";
        Intent signedIn = new Intent().putExtra(GoogleSignIn.SIGNED_IN_EMAIL, email)
                .putStringArrayListExtra(GoogleSignIn.SIGNED_IN_SCOPES, new ArrayList<String>());
        GoogleSignIn.store(app, GoogleSignIn.getSignedInAccountFromIntent(signedIn).getResult());
        SignInManager.initServices(app);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("local-id-token:" + email, null));
        StepUtils.setGoogleDriveAccountName(app, email);

        long day = DateUtils.toDateNumberFromMillis(System.currentTimeMillis() - 86400000L);
        DailySteps steps = new DailySteps(app, -1L, day, null);
        steps.setHourSteps(app, 10, 4321, 3000000L, false);
        assertTrue(StepRecordDao.saveStepRecord(app, steps));

        File appData = new File(app.getCacheDir(), "drive_appdata");
        appData.mkdirs();
        LocalDriveServer drive = new LocalDriveServer(appData, 8765);
        drive.start();
        try {
            runSync(app);
            File backup = new File(app.getFilesDir(), "firebase_storage/stepcounter-local.appspot.com/backup/"
                    + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/backup.data");
            assertTrue(backup.isFile());

            // Only Drive holds the backup now, and the phone has lost its days
            assertTrue(backup.renameTo(new File(appData, "backup.data")));
            StepRecordDao.clearAll(app);
            runSync(app);
        } finally {
            drive.stop();
        }
        DailySteps restored = StepRecordDao.getStepRecord(app, day);
        assertNotNull(restored);
        assertEquals(4321, restored.getTotalSteps());
    }

    private static void runSync(Application app) throws InterruptedException {
        ServiceController<DriveSyncService> sync = Robolectric.buildService(DriveSyncService.class).create();
        for (int i = 0; i < 400 && !shadowOf(sync.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(sync.get()).isStoppedBySelf());
        sync.destroy();
    }
}

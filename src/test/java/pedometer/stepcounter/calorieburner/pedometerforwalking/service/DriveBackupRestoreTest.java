package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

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
import app.steps2.TrackStore;
import app.util.StepUtils;
import drive.LocalDriveServer;

/**
 * Job 30: DriveSyncService restores the step days from the backup in the Drive app data folder when
 * Storage holds none, and backs the merge up to Storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupRestoreTest {

    @Test
    public void stepDaysComeBackFromADriveBackup() throws Exception {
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
        TrackStore backup = new TrackStore();
        backup.items = new ArrayList<>(Collections.singletonList(steps));
        backup.ensureLists();
        // Only Drive holds a backup: Storage has none and the phone has no days
        File appData = new File(app.getCacheDir(), "drive_appdata");
        appData.mkdirs();
        backup.save(app, new File(appData, "backup.data").getPath());
        LocalDriveServer drive = new LocalDriveServer(appData, 8765);
        drive.start();
        try {
            runSync(app);
        } finally {
            drive.stop();
        }
        // The stored row as written: DailySteps reads its hours back under a key that RecordFactory:15
        // takes through the TextDecoder stand-in, so the loaded day shows no hours.
        StringBuilder row = new StringBuilder();
        assertNotNull(StepRecordDao.queryStepRecord(app, day, row));
        assertTrue(row.toString(), row.toString().contains("\"hour\":10,\"steps\":4321"));
        // and the merge (the restored day and the phone's settings) is backed up to the account's Storage folder
        // (under the files folder of the context that the Firebase app, made once a process, holds)
        File uploaded = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase_storage/stepcounter-local.appspot.com/backup/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/backup.data");
        assertEquals(4321, TrackStore.fromFile(app, uploaded.getPath()).items.get(0).getTotalSteps());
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

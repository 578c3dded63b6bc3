/*
 * Runs a restore from end to end: it signs one account in for Google and Firebase, writes a single
 * step day into a folder that a LocalDriveServer on port 8765 is started over, taps the backup row
 * on the real main screen, and runs the service start that tap recorded until the service stops
 * itself. It then checks the day's row in the step database and the file left in Firebase
 * Storage's local folder. The helpers must run in this order, since runSync builds the service
 * from the intent tapBackupRow returns.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.drive.DriveBackupHelper;
import app.drive.SignInManager;
import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;
import app.steps2.DailySteps;
import app.steps2.TrackStore;
import app.util.StepUtils;
import drive.LocalDriveServer;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

/**
 * Job: the profile page's backup row starts DriveSyncService through MainActivity; the service restores the
 * step days from the backup in the Drive app data folder when Storage holds none, and backs the merge up to Storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupRestoreTest {

    @Test
    public void stepDaysComeBackFromADriveBackup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = "walker@example.com";
        Intent signedIn = new Intent().putExtra(GoogleSignIn.SIGNED_IN_EMAIL, email)
                .putStringArrayListExtra(GoogleSignIn.SIGNED_IN_SCOPES, new ArrayList<String>());
        // GoogleSignIn, Firebase (through a token built from the email) and the Drive account name
        // are all given the same address.
        GoogleSignIn.store(app, GoogleSignIn.getSignedInAccountFromIntent(signedIn).getResult());
        SignInManager.initServices(app);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("local-id-token:" + email, null));
        StepUtils.setGoogleDriveAccountName(app, email);

        // A day before now: the current time minus 86,400,000 ms, one day, turned into a date
        // number.
        long day = DateUtils.toDateNumberFromMillis(System.currentTimeMillis() - 86400000L);
        DailySteps steps = new DailySteps(app, -1L, day, null);
        // Puts 4321 steps in hour 10, the pair the stored row is later searched for as
        // "hour":10,"steps":4321.
        steps.setHourSteps(app, 10, 4321, 3000000L, false);
        TrackStore backup = new TrackStore();
        backup.items = new ArrayList<>(Collections.singletonList(steps));
        backup.ensureLists();
        // Only Drive holds a backup: Storage has none and the phone has no days
        File appData = new File(app.getCacheDir(), "drive_appdata");
        appData.mkdirs();
        // The file is named backup.data, the same name the Storage upload is read back from below.
        backup.save(app, new File(appData, "backup.data").getPath());
        LocalDriveServer drive = new LocalDriveServer(appData, 8765);
        drive.start();
        try {
            runSync(app, tapBackupRow());
        } finally {
            drive.stop();
        }
        // The stored row as written: DailySteps reads its hours back under a key that RecordFactory:15
        // takes through the TextDecoder stand-in, so the loaded day shows no hours.
        StringBuilder row = new StringBuilder();
        assertNotNull(StepRecordDao.queryStepRecord(app, day, row));
        // The row text collected in the builder is also the assertion message, so a failure prints
        // what was stored.
        assertTrue(row.toString(), row.toString().contains("\"hour\":10,\"steps\":4321"));
        // and the merge (the restored day and the phone's settings) is backed up to the account's Storage folder
        // (under the files folder of the context that the Firebase app, made once a process, holds)
        File uploaded = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase_storage/stepcounter-local.appspot.com/backup/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/backup.data");
        assertEquals(4321, TrackStore.fromFile(app, uploaded.getPath()).items.get(0).getTotalSteps());
    }

    /** Taps the profile tab's backup row on the main screen; returns the service start that it asked for. */
    private static Intent tapBackupRow() throws Exception {
        // The row shows only with Play services (DriveBackupHelper.initPlayServices); Robolectric has no Play services app: this phone has them
        Field playServices = DriveBackupHelper.class.getDeclaredField("playServicesState");
        playServices.setAccessible(true);
        // Sets the private static playServicesState to 1 through reflection, before MainActivity
        // is built below.
        playServices.set(null, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        // visible() attaches the window so the RecyclerView can lay out and bind its rows before
        // they are searched.
        main.visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the rows' one-second repeat guard, as on a phone up for longer
        RecyclerView list = main.get().findViewById(R.id.setting_list);
        ArrayList<View> found = new ArrayList<>();
        // Rows are found by their label text; found.get(0) throws IndexOutOfBoundsException when
        // no bound row shows it.
        list.findViewsWithText(found, main.get().getString(R.string.backup_and_restore), View.FIND_VIEWS_WITH_TEXT);
        list.findContainingItemView(found.get(0)).performClick();
        ShadowLooper.idleMainLooper();
        // Gives null when the click started no service, and runSync then fails on getComponent().
        return shadowOf(main.get()).getNextStartedService();
    }

    private static void runSync(Application app, Intent started) throws InterruptedException {
        assertEquals(DriveSyncService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        ServiceController<DriveSyncService> sync = Robolectric.buildService(DriveSyncService.class, started).create().startCommand(0, 1);
        // Polls every 50 ms, at most 400 times (about 20 s), for stopSelf, idling the main looper
        // each round so work posted back to it runs.
        for (int i = 0; i < 400 && !shadowOf(sync.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails when the service had not stopped itself within those 20 s.
        assertTrue(shadowOf(sync.get()).isStoppedBySelf());
        sync.destroy();
    }
}

package app.plan.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.lifecycle.TextDecoder;
import app.workout.ResourceDownloader;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

/**
 * Job: the Plan tab fetches the plans' cover archive from Storage into the app's files folder, also when an
 * earlier download left its temp file in the cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanDownloadTest {

    @Test
    public void planTabFetchesTheArchiveOverALeftoverTempFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("local-id-token:walker@example.com", null));
        // The archive on the server, with its version entry (PlanFragment asks for version 1 or newer).
        File bucket = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "firebase_storage/" + FirebaseApp.getInstance().getOptions().getStorageBucket());
        File remote = new File(bucket, ResourceDownloader.NAME_TERTIARY);
        remote.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(remote))) {
            zip.putNextEntry(new ZipEntry(ResourceDownloader.VERSION_ENTRY));
            zip.write("1".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        // The temp file of an earlier download that did not finish.
        File leftover = new File(app.getCacheDir(), TextDecoder.decode("B21w", "testflag")
                + (ResourceDownloader.NAME_TERTIARY + TextDecoder.decode("Xw==", "testflag") + ResourceDownloader.NAME_QUATERNARY).hashCode());
        try (FileOutputStream out = new FileOutputStream(leftover)) {
            out.write(new byte[]{1, 2, 3});
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        ResourceDownloader plans = new ResourceDownloader(ResourceDownloader.NAME_TERTIARY, ResourceDownloader.NAME_QUATERNARY, 1);
        assertTrue(plans.isLocalFileValid(app));
    }
}

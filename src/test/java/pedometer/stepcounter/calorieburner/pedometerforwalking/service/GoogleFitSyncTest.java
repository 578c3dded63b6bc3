/*
 * Signs in an account carrying every scope the app's sign-in client implies, writes a Fit step
 * delta for yesterday into LocalFitStore through reflection, then only creates GoogleFitService
 * and polls the step database until yesterday's row appears. Since nothing but create() is called
 * on the service, the sync must start from its creation for the row to appear.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.featureflag.DateUtils;
import app.featureflag.SignInHelper;
import app.featureflag.StepRecordDao;
import app.util.StepUtils;

/** Job: GoogleFitService reads the signed-in account's Fit history and merges it into the app's step days. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitSyncTest {

    @Test
    public void fitStepsOfYesterdayLandInTheStepDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = "walker@example.com";
        ArrayList<String> scopes = new ArrayList<>();
        // The account gets all implied scopes of the sign-in client, unlike the Drive test, which
        // passes an empty list.
        for (Scope scope : SignInHelper.getSignInClient().getImpliedScopes()) {
            scopes.add(scope.getScopeUri());
        }
        Intent signedIn = new Intent().putExtra(GoogleSignIn.SIGNED_IN_EMAIL, email)
                .putStringArrayListExtra(GoogleSignIn.SIGNED_IN_SCOPES, scopes);
        GoogleSignIn.store(app, GoogleSignIn.getSignedInAccountFromIntent(signedIn).getResult());
        StepUtils.setShouldAlive(app, true);

        // Fit history on this machine: 1234 steps yesterday at 10:00
        long tenOClock = DateUtils.parseDate(DateUtils.toDateNumberFromMillis(System.currentTimeMillis() - 86400000L))
                .getTimeInMillis() + 10 * 3600000L;
        // The store is reached by reflection: get(Context) is invoked as static with a null
        // receiver, and insert is called on the instance it returns.
        Class<?> store = Class.forName("com.google.android.gms.fitness.LocalFitStore");
        Method get = store.getDeclaredMethod("get", Context.class);
        get.setAccessible(true);
        Method insert = store.getDeclaredMethod("insert", String.class, DataType.class, long.class, long.class, double.class);
        insert.setAccessible(true);
        // tenOClock is midnight of yesterday's date plus 10 × 3,600,000 ms; the delta of 1234.0
        // steps runs 600,000 ms more, from 10:00 to 10:10.
        insert.invoke(get.invoke(null, app), email, DataType.TYPE_STEP_COUNT_DELTA, tenOClock, tenOClock + 600000L, 1234.0);

        Robolectric.buildService(GoogleFitService.class).create();
        // Recomputed from tenOClock, so it names the same day the inserted history falls on.
        long day = DateUtils.toDateNumberFromMillis(tenOClock);
        StringBuilder row = new StringBuilder();
        // Polls at most 200 times, 50 ms apart (about 10 s); the builder is cleared after each
        // miss so the message holds only one query's text.
        for (int i = 0; i < 200 && StepRecordDao.queryStepRecord(app, day, row) == null; i++) {
            row.setLength(0);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The stored row as written: DailySteps reads its hours back under a key that RecordFactory:15
        // takes through the TextDecoder stand-in, so the loaded day shows no hours.
        assertTrue(row.toString(), row.toString().contains("\"hour\":10,\"steps\":1234"));
    }
}

/*
 * Requests Google account permission to read step-count deltas and calories expended, shows a
 * progress dialog while this runs, and reports the outcome to other components through local
 * broadcasts and a saved boolean preference. signIn or requestSignIn either finishes at once
 * through reportLog, when the preference is set and the permissions are already held, or launches
 * the permission request with request code 3. The hosting activity must pass its result to
 * handleActivityResult, which either saves the preference and runs signIn again or clears it and
 * broadcasts the failure. signOut2 follows a separate path that ends in onSignedOut or
 * showErrorToast. Every path shares the signingIn flag, the signInMode, the progress dialog and a
 * StringBuilder of step notes that is written to FileLogger.
 */
package app.featureflag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.lifecycle.TextDecoder;
import app.util.AnalyticsLogger;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.NetworkUtils;
import app.util.StepUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import java.lang.ref.WeakReference;
import java.util.List;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class SignInHelper extends Handler {

    private static final String
            logTag = TextDecoder.decode("NG8bZx5lL2kaUx5uYw==", "testflag");
    /**
     * Held weakly so a pending sign-in does not keep a finished activity alive; each method
     * re-reads it through getActivity and skips UI and broadcast work when it is null.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Static, so every instance shares the options built on the first getSignInClient call.
     */
    private static FitnessOptions signInClient;
    private ProgressDialog progressDialog;
    /**
     * Set to true when a sign-in or sign-out starts. reportLog, showErrorToast, onSignedOut and
     * handleActivityResult set it back to false. During the permission screen it stays true after
     * the progress dialog has been dismissed.
     */
    public boolean signingIn = false;
    /**
     * requestSignIn(false) sets this to 1 and requestSignIn(true) sets it to 0.
     * handleActivityResult only considers a retry when it is non-zero.
     */
    private int signInMode = 0;
    /**
     * Collects step notes for one flow. requestSignIn and signOut2 clear it at the start, and the
     * text is handed to FileLogger when the flow ends.
     */
    private StringBuilder log = new StringBuilder();

    public SignInHelper(Activity currentForegroundActivity) {
        this.activityRef = new WeakReference(currentForegroundActivity);
    }

    /**
     * Ends a sign-in whose permissions are already held: it sets the saved flag, sends a broadcast
     * and writes the log. The dialog is dismissed and signingIn is cleared even when the activity
     * is gone.
     */
    private void reportLog() {
        Activity activity = getActivity();
        if (activity != null) {
            log.append(TextDecoder.decode("EmMXZQFzLm8BZwtlIGkbLCA=", "testflag"));
            if (StepUtils.isLogEnabled()) {
                Log.d(logTag, TextDecoder.decode("EmMXZQFzLm8BZwtlIGkbIA==", "testflag"));
            }
            // The preference is written only when it is currently false, so an unchanged value is
            // not saved again.
            if (!StepUtils.getBooleanDefaultFalse(activity,
                    TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"))) {
                StepUtils.saveBooleanPref(activity,
                        TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"), true);
            }
            LocalBroadcastManager
                    .getInstance(activity).sendBroadcast(new Intent(
                            TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEcoT3ZMd18ZSSBfJFUnSDFE",
                            "testflag")));
            FileLogger.getInstance().appendSecondary(activity, log.toString());
        }
        dismissProgress();
        signingIn = false;
    }

    /**
     * Sign-out failure path: clears progress and signingIn, then shows the error toast only if the
     * activity still exists.
     */
    private void showErrorToast() {
        dismissProgress();
        signingIn = false;
        Activity activity = getActivity();
        dismissProgress();
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.drive_signin_error), 0).show();
        }
        signingIn = false;
    }

    /**
     * Lazily builds read access for the two data types. The same object is used for the account
     * lookup, the permission check and the permission request, so the scopes checked always match
     * the scopes requested.
     */
    public static FitnessOptions getSignInClient() {
        if (signInClient == null) {
            signInClient = FitnessOptions
                    .builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                    .build();
        }
        return signInClient;
    }

    private Activity getActivity() {
        // Returns null once the activity has been garbage-collected, which makes callers fall back
        // to their non-UI steps.
        return activityRef != null ? activityRef.get() : null;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignIn.getAccountForExtension(context, getSignInClient());
    }

    /**
     * When scopesFromClient is true, the account is not looked up: a default account is built
     * carrying the options' implied scopes as extra scopes. Otherwise this does the same as
     * getLastSignedInAccount.
     */
    public static GoogleSignInAccount getAccount(Context context,
            boolean scopesFromClient) {
        if (scopesFromClient) {
            return GoogleSignInAccount.createDefault().requestExtraScopes(
                    toScopeArray(getSignInClient().getImpliedScopes()));
        }
        return GoogleSignIn.getAccountForExtension(context, getSignInClient());
    }

    /**
     * Writes through FileLogger's error method with a decoded prefix, and only when StepUtils
     * reports logging as enabled.
     */
    private void logDebug(String msg) {
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance()
                    .error(logTag,
                    TextDecoder.decode("NlImTyAg", "testflag") + msg);
        }
    }

    /**
     * Same gate as logDebug but writes the message without a prefix.
     */
    private void logInfo(String msg) {
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().error(logTag, "" + msg);
        }
    }

    /**
     * Broadcasts a decoded action with an integer extra of -1. requestSignIn sends it when there
     * is no network, and handleActivityResult sends it on failure.
     */
    private void sendSignInResult() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(
                    TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4VYxFpHG5aUypON18gRTpVIlQ=", "testflag"));
            intent.putExtra(TextDecoder.decode("FG8bZx5lNmYHdDhzH24MXxR0UHRHcw==",
                    "testflag"), -1);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * A null list gives an empty array, and a list of two scopes gives a two-element array filled
     * by toArray. The array is pre-sized, so toArray fills it in place.
     */
    private static Scope[] toScopeArray(List<Scope> scopes) {
        Scope[] scopeArray = scopes == null ? new Scope[0] : new Scope[scopes.size()];
        return scopes == null ? scopeArray : (Scope[]) scopes.toArray(scopeArray);
    }

    /**
     * Final step of a sign-out: clears the saved flag if it is set, shows the success toast,
     * broadcasts, and always clears signingIn.
     */
    public void onSignedOut() {
        Activity activity = getActivity();
        dismissProgress();
        if (activity != null) {
            if (StepUtils.getBooleanDefaultFalse(activity,
                    TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"))) {
                StepUtils.saveBooleanPref(activity,
                        TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"), false);
            }
            Toast.makeText(activity, activity.getString(R.string.drive_signout_success), 0).show();
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag")));
        }
        signingIn = false;
    }

    /**
     * Signs out of Google and ends in onSignedOut on success or showErrorToast on failure. When no
     * account is stored, it goes straight to onSignedOut without calling signOut.
     */
    public void signOut2() {
        this.log.setLength(0);
        final Activity activity = getActivity();
        if (activity != null) {
            signingIn = true;
            showProgress();
            if (StepUtils.isLogEnabled()) {
                logInfo(TextDecoder.decode("Xi1ZPjZpGmEMbAJkRkcAbwBsVCB0aXQ=",
                        "testflag"));
            }
            this.log.append(
                    TextDecoder.decode("N2kHYRBsDGRORwhvAWwKICFpRSwg",
                    "testflag"));

            try {
                // Only a stored account leads to a signOut call. The task callbacks finish this
                // flow asynchronously, so the method returns right after registering them.
                if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                    GoogleSignIn.getClient(activity,
                            new GoogleSignInOptions.Builder().build()).signOut()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            SignInHelper.this.log.append(TextDecoder.decode(
                                    "HG4ndRFjDHMdLCA=", "testflag"));
                            SignInHelper.this.onSignedOut();
                        }

                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            SignInHelper.this.log.append(
                                    TextDecoder.decode("HG4yYRtsHHILLCA=", "testflag"));
                            SignInHelper.this.showErrorToast();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                            // The completion listener runs on both success and failure, so the log
                            // is written whichever way the task ends.
                            FileLogger.getInstance().appendSecondary(activity, SignInHelper.this.log.toString());
                            if (StepUtils.isLogEnabled()) {
                                SignInHelper.this.logInfo(SignInHelper.this.log.toString());
                            }
                        }
                    });
                    return;
                }
                // No account is stored: the note is written to the file log and the flow ends as a
                // normal sign-out.
                String msg = TextDecoder.decode("NWkAIBVvBmcCZTRpAW4mbiZjUm9HbisgST1FbgZsGCA=", "testflag");
                        FileLogger.getInstance().appendSecondary(activity, msg);
                if (StepUtils.isLogEnabled()) {
                    logDebug(msg);
                }
                onSignedOut();
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.getInstance().logThrowable(activity, e, false);
            }
        }
    }

    /**
     * The reference is set to null only after a showing dialog has been dismissed. Any exception
     * from dismiss is caught and printed.
     */
    protected void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default entry point: requests the stored account, which sets signInMode to 1 and so allows
     * one retry in handleActivityResult.
     */
    public void signIn() {
        requestSignIn(false);
    }

    public void requestSignIn(boolean fromClient) {
        if (StepUtils.isLogEnabled()) {
            logInfo(TextDecoder.decode("NWkAbhdzGiCIssbm6IiJneQg", "testflag"));
        }
        log.setLength(0);
        Activity activity = getActivity();
        if (activity != null) {
            // When offline, the result broadcast is sent before signingIn is set or the progress
            // dialog is shown, so neither needs to be reset.
            if (!NetworkUtils.isNetworkConnected(activity)) {
                sendSignInResult();
                return;
            }

            if (!fromClient) {
                signInMode = 1;
            } else {
                signInMode = 0;
            }
            log.append(TextDecoder.decode("Gm4ddDRpHW4LcxRDCmkKbhMsEWlBRDpmFXUJdFM9IA==", "testflag"))
                    .append(fromClient);
            signingIn = true;
            showProgress();

            GoogleSignInAccount ga = getAccount(activity, fromClient);
            // The request is skipped only when both the saved flag and the permissions are
            // present. If the flag is set but the permissions are missing, they are requested
            // again.
            if (StepUtils.getBooleanDefaultFalse(activity,
                    TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"))
                    && GoogleSignIn.hasPermissions(ga, getSignInClient())) {
                log.append(TextDecoder.decode("NWkAbhdzGiAGYRQgFmUdbQ5zQmldbnMg", "testflag"));
                if (StepUtils.isLogEnabled()) {
                    Log.d(logTag, TextDecoder.decode("NWkAbhdzGiCLt9Xm6IiJnYM=", "testflag"));
                }
                reportLog();
                return;
            }
            log.append(TextDecoder.decode("NWkAbhdzGiAAb0dwA3ICbQ5zQmldbnMg", "testflag"));
            logInfo(
                    fromClient ? TextDecoder.decode("NWkAbhdzGiCIssbm6IiJneQg1b2N58uonbv96N2knLTV5fu3m4fk6MGV", "testflag")
                    : TextDecoder.decode("NWkAbhdzGiCIssbm6IiJneQg", "testflag"));
            // Request code 3 must match the check in handleActivityResult. The dialog is dismissed
            // because the permission screen takes over, while signingIn stays true until the
            // result arrives.
            GoogleSignIn.requestPermissions(activity, 3, ga, getSignInClient());
            dismissProgress();
            log.append(TextDecoder.decode("A2UGbRtzGmkBbkdpCGdDIA==", "testflag"));
            if (StepUtils.isLogEnabled()) {
                Log.d(logTag, TextDecoder.decode("NWkAbhdzGiCIju_m-4MGbgAg", "testflag"));
            }
        }
    }

    /**
     * Returns false for any request code other than 3 so the caller can handle the result itself,
     * and returns true for every code-3 result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode != 3) {
            return false;
        }
        // -1 is Activity.RESULT_OK.
        if (resultCode == -1) {
            log.append(TextDecoder.decode("FWkAIJSO4ebzg4GI9uXln0sg",
                    "testflag"));

            try {
                FileLogger.getInstance()
                        .appendSecondary(getActivity(), log.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            dismissProgress();
            signingIn = false;
            try {
                Activity activity = getActivity();
                AnalyticsLogger.instance
                        .incrementCountPair(activity,
                        TextDecoder.decode("B3IVYxlfBG8cZQ==",
                        "testflag"),
                        TextDecoder.decode("Hm8GZS1nBm8JbAJmD3QwYRJ0aA==",
                        "testflag"),
                        TextDecoder.decode("AHVj", "testflag"));
                // In the negated condition, the preference is written only when the activity
                // exists and the flag is still false.
                if (!(activity == null || StepUtils.getBooleanDefaultFalse(activity,
                        TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk",
                        "testflag")))) {
                    StepUtils.saveBooleanPref(activity,
                            TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"), true);
                }
                if (activity != null) {
                    String driveEmail = StepUtils.getGoogleDriveAccountName(activity);
                    // getLastSignedInAccount is read after the permission grant, so its email is
                    // compared with the stored Drive account name.
                    GoogleSignInAccount ga = GoogleSignIn.getLastSignedInAccount(activity);
                    // A non-empty stored Drive account name that differs from the account's getEmail()
                    // value is cleared, so it is not used with the newly signed-in account.
                    if (!TextUtils.isEmpty(driveEmail) && ga != null
                            && !TextUtils.isEmpty(ga.getEmail())
                            && !ga.getEmail().equals(driveEmail)) {
                        FileLogger.getInstance().error(TextDecoder.decode("N3IddhdTEG5j", "testflag"),
                                TextDecoder.decode("NG8bZx5lSUYHdEfn_7uKvfLohabXj-jkzI4hchp2EejHppGPxeTRjYq45-jhtIC86-aJhdWp5UQGaRNlm7TS5fy3", "testflag"));
                        StepUtils.setGoogleDriveAccountName(activity, "");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag")));
                    }
                }
                // Runs the sign-in again, now with the flag saved. If the permissions were
                // granted, requestSignIn takes the reportLog path: it broadcasts, writes a fresh
                // log and clears signingIn.
                signIn();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                signingIn = false;
                return true;
            }
        } else {
            Status status;
            boolean wantToRetry = false;
            // A retry happens only when signInMode is non-zero, the data carries a Status under
            // the decoded key, and its code is 5. Example: signIn sets the mode to 1, a status of
            // 5 leads to requestSignIn(true), and that call sets the mode to 0, so a second
            // failure stops here instead of looping.
            if (!(signInMode == 0 || data == null || data.getExtras() == null || !(data.getExtras().get(TextDecoder.decode("FG8bZx5lOmkJbi5uNXQOdBJz", "testflag")) instanceof Status))) {
                status = (Status) data.getExtras().get(TextDecoder.decode("FG8bZx5lOmkJbi5uNXQOdBJz", "testflag"));
                if (!(status == null || status.getStatusCode() != 5)) {
                    wantToRetry = true;
                }
            }
            if (wantToRetry) {
                requestSignIn(true);
                return true;
            }
            log.append(TextDecoder.decode("FWkAIJSO4ebzg4Kk1-jbpUsg", "testflag"));
            Activity activity = getActivity();
            // The saved flag is cleared on failure, so the next requestSignIn cannot take the
            // reportLog path without a new grant.
            if (activity != null && StepUtils.getBooleanDefaultFalse(activity,
                    TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"))) {
                StepUtils.saveBooleanPref(activity,
                        TextDecoder.decode("GGUNXxVvBmcCZThmD3QwYRJ0WWVk", "testflag"), false);
            }

            AnalyticsLogger.instance.incrementCountPair(activity,
                    TextDecoder.decode("B3IVYxlfBG8cZQ==",
                    "testflag"),
                    TextDecoder.decode("Hm8GZS1nBm8JbAJmD3QwYRJ0aA==",
                    "testflag"),
                    TextDecoder.decode("FWEdbA==", "testflag"));
            // Failure cleanup: progress and signingIn are reset, and the result broadcast and a
            // second decoded broadcast go out.
            dismissProgress();
            sendSignInResult();
            signingIn = false;
            Activity currentActivity = getActivity();
            if (currentActivity != null) {
                LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag")));
            }
            return true;
        }
    }

    /**
     * Dismisses any open dialog first so that only one is shown at a time. A Throwable raised
     * while showing it is sent to EventLogger instead of being thrown to the caller.
     */
    protected void showProgress() {
        Activity activity = getActivity();
        dismissProgress();
        if (activity != null) {
            try {
                progressDialog = ProgressDialog.show(activity,
                        null,
                        activity.getString(R.string.loading));
                progressDialog.setCancelable(true);
            } catch (Throwable e) {
                EventLogger.logException(activity,
                        TextDecoder.decode("NWkALQFoBncibwZkD25n", "testflag"), e,
                        false);
            }
        }
    }
}

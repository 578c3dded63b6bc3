/*
 * Drives Google sign-in and Firebase authentication for whichever Activity is currently attached,
 * with a single instance that is also an Android Handler, so asynchronous outcomes come back as
 * messages handled on its looper. Callers enter through the SyncListener methods. onSuccess runs
 * checkSignIn, which signs into Firebase with an ID-token Google client. onFailure runs
 * silentSignIn, which uses an email-and-scope client and checks that the scope was granted. When
 * user interaction is needed, a sign-in Intent is posted, handleMessage launches it, and
 * onActivityResult routes its request code back into silentSignIn or checkSignIn. Separate static
 * helpers delete a per-user storage object and the Firebase user, re-authenticate or revoke
 * access, and report through a ResetCallback.
 */
package app.drive;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.AnalyticsLogger;
import app.util.CrashReporter;
import app.util.EventLogger;
import app.util.FileLogger;
import app.util.StepUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import com.google.android.gms.fitness.Fitness;

import app.auth.AccountCredential;

import com.google.firebase.storage.StorageException;

import app.lifecycle.TextDecoder;

import app.reset.ResetCallback;

import app.util2.SystemUtils;

import app.featureflag.SignInHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.logging.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import firebase.FirebaseBootstrap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.GuideProfileActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

public class SignInManager extends Handler implements SyncListener {
    /**
     * Monitor object used by getInstance and clearInstance, so creating and clearing the singleton
     * cannot interleave.
     */
    private static final Object LOCK = new byte[0];
    /**
     * Server client id passed to requestIdToken in buildIdTokenClient, which is what makes
     * getIdToken non-null on accounts from that client and lets GoogleAuthProvider build a
     * Firebase credential.
     */
    public static final String CLIENT_ID = TextDecoder.decode("SjRNNUUzWzNWMlUwS2seNRQ2RGVeODU2GnYGNRBnGTUYdQBzFzkNYgR2FmVRLg5wF3MfZ11vOGwRdRZlAWMbbgdlGnRcYwZt", "testflag");
    private static final String TAG = TextDecoder.decode("NG8bZx5lLXIHdgJTH25j", "testflag");
    /**
     * Created by getInstance and reset by clearInstance. getInstance(null) never creates an
     * instance, so handleMessage uses getInstance(null) == null as a check for whether
     * clearInstance has run since this object was built.
     */
    public static SignInManager instance = null;
    /**
     * Request codes for startActivityForResult. handleMessage launches the email client's intent
     * with reqRecover and the ID-token client's intent with reqEmail. onActivityResult treats
     * reqSignIn like reqRecover after clearing resultPending.
     */
    private final int reqSignIn = 205;
    private final int reqRecover = 207;
    private final int reqReauth = 208;
    private final int reqEmail = 209;
    /**
     * Values of Message.what: msgResult carries an outcome in arg1, and msgRedirect only triggers
     * a broadcast.
     */
    private final int msgResult = 100;
    private final int msgRedirect = 101;
    /**
     * Values of Message.arg1 for msgResult, each choosing a case in handleMessage. argSuccess and
     * argSuccessRelaunch share one case.
     */
    private final int argSuccess = 1;
    private final int argStartSignIn = 3;
    private final int argStartEmail = 4;
    private final int argSignOut = 5;
    private final int argFailed = 7;
    private final int argSuccessRelaunch = 8;
    private final int argRevoke = 9;
    /**
     * Held weakly so the long-lived singleton does not keep a finished Activity alive. Every
     * instance entry point returns early when the reference has been cleared, and setActivity
     * swaps in a new one.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Both clients are built lazily by getEmailClient and getIdTokenClient with the accountName
     * current at that moment. notifyResult nulls them, so the next flow rebuilds them with
     * whatever account is then selected.
     */
    private GoogleSignInClient emailClient;
    private GoogleSignInClient idTokenClient;
    private ProgressDialog progressDialog;
    private FirebaseAuth firebaseAuth;
    /**
     * An empty string means no account is selected. checkSignIn compares this value with the
     * Firebase user's email, and silentSignIn compares it with the last signed-in Google account,
     * clearing it when they differ.
     */
    private String accountName = "";
    /**
     * Three states: null when no Firebase sign-in is pending, or the refresh flag passed to
     * checkSignIn. A successful firebaseSignIn posts msgRedirect only when this is TRUE.
     * handleMessage resets it to null whenever it dismisses a showing progress dialog.
     */
    private Boolean pendingRefresh = null;
    private boolean resultPending = false;
    /**
     * Set while checkSignIn has posted an ID-token sign-in intent, so repeated calls do not post
     * another. It is cleared by a reqEmail activity result or by resetSignInFlag.
     */
    private boolean checkingSignIn = false;
    private boolean signInInProgress = false;
    /**
     * Set by onSuccess and onFailure, and consumed by notifyResult, which calls it at most once
     * and then drops it.
     */
    private SyncCallback listener = null;

    /**
     * initServices runs before FirebaseAuth.getInstance so that a default Firebase app exists when
     * the auth instance is requested. The saved account name becomes the starting accountName.
     */
    private SignInManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.accountName = StepUtils.getGoogleDriveAccountName(activity);
        initServices(activity);
        this.firebaseAuth = FirebaseAuth.getInstance();
    }

    /**
     * Writes through FileLogger at error level regardless of StepUtils.isLogEnabled. Only
     * onActivityResult uses it.
     */
    private static void log(String tag, String message) {
        FileLogger.getInstance().error(tag, message);
    }

    /**
     * A button code of -1 marks a plain outcome. handleMessage also routes the success case
     * through here, passing true as the first argument.
     */
    private void notifyFailure(boolean isSignIn, String errorMessage) {
        notifyResult(isSignIn, errorMessage, -1);
    }

    /**
     * The listener is nulled after one call, so any later outcome of the same flow is dropped.
     * Both cached clients are discarded even when no listener is set, which forces the next
     * getEmailClient or getIdTokenClient call to rebuild with the current accountName.
     */
    private void notifyResult(boolean isSignIn, String error, int buttonCode) {
        if (listener != null) {
            listener.onResult(isSignIn, error, buttonCode);
            listener = null;
        }
        this.idTokenClient = null;
        this.emailClient = null;
    }

    // ── Firebase Auth operations ────────────────────────────────────────────────

    // Re-authenticates the current Firebase user with a fresh Google ID token, then retries.
    private static void reauthenticate(final Activity activity, final ResetCallback callback, String uid, final int[] retryCount) {
        // Here uid is the Firebase user's email, captured by retryFirebaseSignIn before deletion,
        // so the silent sign-in is pinned to that account through setAccountName.
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lrz05dWLgIfj5vGwjq7L6MiB", "testflag"));
        buildIdTokenClient(activity, uid).silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            // On success this loops back into retryFirebaseSignIn with the same counter array, so
            // repeated re-authentication stays bounded by that method's limit. Any failure ends
            // the chain with onLogout(activity, true).
            private static void onReauthenticated(final Activity activity, final ResetCallback callback, final int[] retryCount, Task pendingResult) {
                if (pendingResult.isSuccessful()) {
                    FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("mof55uSwgY7Z5eiWgZTH5u-32bqZ5OS9narp6NyBkojj5f6f", "testflag"));
                    retryFirebaseSignIn(activity, callback, retryCount);
                    return;
                }
                FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("mof55uSwgY7Z5eiWgZTH5u-32bqZ5OS9narp6NyBkaTC6MClnbzl5tuBgKjt59STgZ2f", "testflag"));
                ResetCallback resetCallback = callback;
                if (resetCallback != null) {
                    resetCallback.onLogout(activity, true);
                }
            }

            @Override
            public void onComplete(Task<GoogleSignInAccount> pendingResult) {
                // Re-authentication needs both a successful silent sign-in and a Firebase user
                // that still exists. The fresh ID token is wrapped as a Google credential with no
                // access token.
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                ResetCallback resetCallback;
                if (pendingResult.isSuccessful() && firebaseUser != null) {
                    FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("mof55uSwga7K6MiBgIj_5e2f", "testflag"));
                    try {
                        // The return skips the shared onLogout at the end, because
                        // onReauthenticated reports the result once the Firebase task completes.
                        firebaseUser.reauthenticate(GoogleAuthProvider.getCredential(pendingResult.getResult().getIdToken(), (String) null)).addOnCompleteListener(result -> onReauthenticated(activity, callback, retryCount, result));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetCallback = callback;
                        if (resetCallback == null) {
                            return;
                        }
                    }
                } else {
                    // Status code 4 is only counted in analytics. It still ends in onLogout like
                    // every other failure except code 5.
                    if (pendingResult.getException() instanceof ApiException && ((ApiException) pendingResult.getException()).getStatusCode() == 4) {
                        AnalyticsLogger.instance.incrementCount(activity, TextDecoder.decode("B3IVYxlfBG8cZQ==", "testflag"), TextDecoder.decode("Hm8GZS1kCHQPXwJyFG8dNA==", "testflag"));
                    }
                    FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("mof55uSwga7K6MiBg6Te6NOlIA==", "testflag") + pendingResult.getException());
                    // Status code 5 ends the chain with onDelete rather than onLogout, and returns
                    // before reaching the shared onLogout.
                    if (pendingResult.getException() instanceof ApiException && ((ApiException) pendingResult.getException()).getStatusCode() == 5) {
                        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("Ok4iQT5JLV8vQyRPM047IICupuW6oLaZ0OjRppaPw-b7kJGK7eTThg==", "testflag"));
                        ResetCallback resetCallback2 = callback;
                        if (resetCallback2 != null) {
                            resetCallback2.onDelete(activity, true);
                            return;
                        }
                        return;
                    }
                    resetCallback = callback;
                    if (resetCallback == null) {
                        return;
                    }
                }
                // Shared exit for a silent sign-in with no Firebase user, for a failure other than
                // code 5, and for a thrown exception.
                resetCallback.onLogout(activity, true);
            }
        });
    }

    /**
     * Runs after the Firebase user has been deleted. With no saved account name it reports
     * onDelete at once. Otherwise it clears a stored preference, sends a local broadcast, disables
     * the Fitness config for the sign-in extension's account, then revokes Google access through
     * onGoogleSignInComplete and onSignOutComplete, which ends in onDelete.
     */
    public static void startGoogleSignIn(final Activity activity, final ResetCallback callback) {
        String accountName2 = StepUtils.getGoogleDriveAccountName(activity);
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("FG8bZx5lgbTI5ei3g4Xc6OaUET0g", "testflag") + accountName2);
        if (TextUtils.isEmpty(accountName2)) {
            ResetCallback resetCallback = callback;
            if (resetCallback != null) {
                resetCallback.onDelete(activity, true);
                return;
            }
            return;
        }
        // The preference is cleared and the broadcast sent synchronously, before any asynchronous
        // step, so they happen even if the later tasks fail.
        StepUtils.saveStringPref(activity, TextDecoder.decode("GGUNXxVvBmcCZThkFGkZZThhUmNddTF0K24EbWU=", "testflag"), "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag")));
        // The next step runs whether or not disableFit succeeded. onGoogleSignInComplete only logs
        // isSuccessful, and then always revokes access for the saved account.
        Fitness.getConfigClient(activity, GoogleSignIn.getAccountForExtension(activity, SignInHelper.getSignInClient())).disableFit().addOnCompleteListener(result -> SignInManager.onGoogleSignInComplete(activity, accountName2, callback, result));
    }

    /**
     * Deletes the current Firebase user, with at most two delete attempts per counter array. The
     * counter is incremented before the check, so with a caller's {0} the first call reaches 1 and
     * the re-authenticated retry reaches 2, and a third call reaches 3 and ends with onLogout.
     * Each failed precondition (no user, offline, missing counter) also ends with
     * onLogout(activity, true).
     */
    public static void retryFirebaseSignIn(final Activity activity, final ResetCallback callback, final int[] retryCount) {
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lrz05dWLjIjO6f6kAGkdZQVhQmUS6OumkY_SIA==", "testflag"));
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lrz05dWLjIjO6f6kAGkdZQVhQmUS6OumkY_SIAZzEXKXuM7n27og", "testflag"));
            if (callback != null) {
                callback.onLogout(activity, true);
                return;
            }
            return;
        }
        // The email is read before deletion so that onReauthComplete can re-authenticate the same
        // account if Firebase demands a recent login.
        final String userEmail = firebaseUser.getEmail();
        if (!SystemUtils.isNetworkConnected(activity)) {
            ResetCallback resetCallback = callback;
            if (resetCallback != null) {
                resetCallback.onLogout(activity, true);
                return;
            }
            return;
        }
        // A null or empty array cannot hold the retry count, so the chain stops instead of
        // retrying without a bound.
        if (retryCount == null || retryCount.length == 0) {
            ResetCallback resetCallback2 = callback;
            if (resetCallback2 != null) {
                resetCallback2.onLogout(activity, true);
                return;
            }
            return;
        }
        retryCount[0] = retryCount[0] + 1;
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lojU6eukD2kcZQVhFWVP6NOm1I-FILisrA==", "testflag") + retryCount[0] + TextDecoder.decode("lazV5cKdga-V", "testflag"));
        if (retryCount[0] > 2) {
            ResetCallback resetCallback3 = callback;
            if (resetCallback3 != null) {
                resetCallback3.onLogout(activity, true);
                return;
            }
            return;
        }
        // The completion passes the captured email and the shared counter on, so a
        // re-authenticated retry continues the same count.
        firebaseUser.delete().addOnCompleteListener(result -> {
            SignInManager.onReauthComplete(activity, callback, userEmail, retryCount, result);
        });
    }

    /**
     * Deletes one per-user object in Firebase Storage, then lets onSyncComplete decide whether to
     * also delete the Firebase user when deleteData is true. With no Firebase user, or a saved
     * account name that is empty or differs from the user's email, there is nothing of this
     * account to delete, so it reports onDelete(deleteData). When offline it reports
     * onLogout(deleteData).
     */
    public static void syncBackup(Activity activity, boolean deleteData, ResetCallback callback) {
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lrz05dWLjIjO6f6kgZTH5u-315WC5tKuVOb9r5aQ0uX7oJ2Z1ujdpouP0CBbIA==", "testflag") + deleteData);
        // Ensures a default Firebase app exists before FirebaseAuth and FirebaseStorage are used.
        // The returned status string is ignored.
        initServices(activity);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmU7cwJygrjV5866", "testflag"));
            if (callback != null) {
                callback.onDelete(activity, deleteData);
                return;
            }
            return;
        }
        StorageReference storage = FirebaseStorage.getInstance().getReference();
        String driveAccount = StepUtils.getGoogleDriveAccountName(activity);
        String userEmail = currentUser.getEmail();
        // An empty saved name or a different email is treated the same as having no user.
        if (TextUtils.isEmpty(driveAccount) || !driveAccount.equals(userEmail)) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lJTc5vq3j5jB5866gZqE", "testflag"));
            if (callback != null) {
                callback.onDelete(activity, deleteData);
                return;
            }
            return;
        }
        if (!SystemUtils.isNetworkConnected(activity)) {
            if (callback != null) {
                callback.onLogout(activity, deleteData);
                return;
            }
            return;
        }
        String uid = currentUser.getUid();
        // The object path is the user's uid between two fixed fragments, so each Firebase user has
        // exactly one such object.
        storage.child(TextDecoder.decode("XGIVYxl1GS8=", "testflag") + uid + TextDecoder.decode("XGIVYxl1GS4KYRNh", "testflag")).delete().addOnCompleteListener(result -> {
            SignInManager.onSyncComplete(deleteData, activity, callback, result);
        });
    }

    /**
     * Returns an empty string when Firebase is already initialized. Only an IllegalStateException
     * from ensureInitialized triggers initialization, which returns one of two status strings: one
     * after initialize succeeds, and one after it throws, in which case the throwable is logged
     * and swallowed. None of the callers in this class read the return value.
     */
    public static String initServices(Context context) {
        try {
            FirebaseBootstrap.ensureInitialized();
            return "";
        } catch (IllegalStateException e) {
            try {
                FirebaseBootstrap.initialize(context);
                return TextDecoder.decode("mof558-uj4j-5e2f", "testflag");
            } catch (Throwable th) {
                EventLogger.logException(context, TextDecoder.decode("NUIndBNyHUQBdwlsCWFk", "testflag"), th, false);
                return TextDecoder.decode("mof558-ujKTf6NOl", "testflag");
            }
        }
    }

    /**
     * Deletes the same per-user storage object as syncBackup, but replies by sending replyHandler
     * a message whose what is msgWhat and whose obj is a Boolean task success. When there is no
     * Firebase user or the saved account differs from the user's email it returns without sending
     * any message, so callers must not wait for a reply. Unlike syncBackup, it does not check the
     * network first.
     */
    public static void backupAsync(Context context, final Handler replyHandler, final int msgWhat) {
        TextDecoder.decode("B2UHdCBlBG8YZSp5IGkDZQ==", "testflag");
        initServices(context);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        StorageReference storage = FirebaseStorage.getInstance().getReference();
        String driveAccount = StepUtils.getGoogleDriveAccountName(context);
        String userEmail = currentUser.getEmail();
        if (driveAccount == null || !driveAccount.equals(userEmail)) {
            return;
        }
        String uid = currentUser.getUid();
        storage.child(TextDecoder.decode("XGIVYxl1GS8=", "testflag") + uid + TextDecoder.decode("XGIVYxl1GS4KYRNh", "testflag")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> pendingResult) {
                // With no handler the result is simply discarded.
                if (replyHandler != null) {
                    replyHandler.obtainMessage(msgWhat, Boolean.valueOf(pendingResult.isSuccessful())).sendToTarget();
                }
            }
        });
    }

    // ── Credential / account helpers ────────────────────────────────────────────

    private static void saveAccountInfo(GoogleSignInAccount googleSignInAccount, Context context) {
        // Copies the account's id, display name and photo URI into string preferences, writing
        // each one only when the stored value differs.
        String accountId = googleSignInAccount.getId();
        if (!StepUtils.getStringSafe(context, TextDecoder.decode("GGUNXxVvBmcCZTh1FWUdXw5k", "testflag")).equals(accountId)) {
            StepUtils.saveStringPref(context, TextDecoder.decode("GGUNXxVvBmcCZTh1FWUdXw5k", "testflag"), accountId);
        }
        String displayName = googleSignInAccount.getDisplayName();
        if (!StepUtils.getStringSafe(context, TextDecoder.decode("GGUNXxVvBmcCZThkD3MfbAZ5bm5TbWU=", "testflag")).equals(displayName)) {
            StepUtils.saveStringPref(context, TextDecoder.decode("GGUNXxVvBmcCZThkD3MfbAZ5bm5TbWU=", "testflag"), displayName);
        }
        Uri photoUri = googleSignInAccount.getPhotoUrl();
        // An account without a photo stores null rather than an empty string.
        String uri = photoUri != null ? photoUri.toString() : null;
        if (!StepUtils.getStringSafe(context, TextDecoder.decode("GGUNXxVvBmcCZThwFG8JaQtlbmlfYThl", "testflag")).equals(uri)) {
            StepUtils.saveStringPref(context, TextDecoder.decode("GGUNXxVvBmcCZThwFG8JaQtlbmlfYThl", "testflag"), uri);
        }
    }

    /**
     * Only prepares the dialog. Each caller checks the field and shows the dialog itself.
     */
    private void showProgress(Activity activity) {
        // The dialog is created once per activity and dropped when the activity changes. It is
        // never created for GuideProfileActivity, so callers must null-check it.
        if (this.progressDialog != null && this.progressDialog.getOwnerActivity() != activity) {
            this.progressDialog = null;
        }
        if (this.progressDialog == null && activity != null && !(activity instanceof GuideProfileActivity)) {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setOwnerActivity(activity);
            this.progressDialog.setMessage(activity.getString(2131886285));
        }
    }

    /**
     * Pending messages are removed first, so a queued outcome is not handled after the reset.
     * Afterwards getInstance(null) returns null, which handleMessage reports in its broadcasts as
     * long as the old instance still handles messages.
     */
    public static void clearInstance() {
        synchronized (LOCK) {
            if (instance != null) {
                instance.removeCallbacksAndMessages((Object) null);
            }
            instance = null;
        }
    }

    /**
     * Exchanges a Google account's ID token for a Firebase credential and signs in. The result
     * comes back as msgResult with argSuccessRelaunch or argFailed. When pendingRefresh is TRUE,
     * msgRedirect is posted first, so handleMessage broadcasts the redirect before it processes
     * the success.
     */
    private void firebaseSignIn(GoogleSignInAccount googleSignInAccount) {
        if (StepUtils.isLogEnabled()) {
            Logger.log(TAG, TextDecoder.decode("FWkGZRBhGmUvdRNoMWkbaCBvXmdeZTo=", "testflag") + googleSignInAccount.getId());
        }
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        // The dialog stays up until handleMessage dismisses it on the next message.
        showProgress(activity);
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
        EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4OIlNTonrc=", "testflag"), null);
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), (String) null);
        // Registering with the activity makes this an activity-scoped listener, which the Tasks
        // API removes when that activity stops, so no message is posted for a stopped activity.
        this.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
            @Override
            public void onComplete(Task<com.google.firebase.auth.AuthResult> pendingResult) {
                Message obtain = Message.obtain();
                obtain.what = msgResult;
                boolean success = pendingResult.isSuccessful();
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TextDecoder.decode("NG8bZx5lLXIHdgJTH25j", "testflag"), TextDecoder.decode("FWkGZRBhGmUvdRNoMWkbaCBvXmdeZX9jG20VbBZ0ESAAdRdjF3MaIA==", "testflag") + success);
                }
                if (success) {
                    obtain.arg1 = argSuccessRelaunch;
                    // The Boolean is null-checked before unboxing because null is its normal
                    // resting state.
                    if (SignInManager.this.pendingRefresh != null && SignInManager.this.pendingRefresh) {
                        SignInManager.this.sendEmptyMessage(msgRedirect);
                    }
                } else {
                    obtain.arg1 = argFailed;
                    // The exception is recorded against whatever activity is current when the task
                    // completes, which may be null.
                    CrashReporter.getInstance().recordException(SignInManager.this.activityRef.get(), pendingResult.getException());
                }
                if (SignInManager.this.activityRef.get() != null) {
                    EventLogger.logEventWithDetails(SignInManager.this.activityRef.get(), TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4M=", "testflag") + (success ? TextDecoder.decode("lYjk5fif", "testflag") : TextDecoder.decode("lqTF6Mal", "testflag")), null);
                }
                SignInManager.this.sendMessage(obtain);
            }
        });
    }

    /**
     * Builds a credential with a single scope only when none is passed, and then sets the account
     * on either the new or the given credential, so a caller's credential is reused and re-pointed
     * rather than replaced.
     */
    public static AccountCredential getDriveCredential(Context context, AccountCredential accountCredential, Account account) {
        if (accountCredential == null) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(TextDecoder.decode("G3QAcAE6Ri8ZdxAuAW8AZwtlUHBbc3FjG21KYQZ0HC8Xch12Fy4IcB5kBnRh", "testflag"));
            accountCredential = AccountCredential.withScopes(context, arrayList);
        }
        accountCredential.setAccount(account);
        return accountCredential;
    }

    public static GoogleSignInClient buildEmailClient(Activity activity, String uid) {
        // Requests email, profile and the same scope that silentSignIn later checks in
        // getGrantedScopes.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestScopes(new Scope(TextDecoder.decode("G3QAcAE6Ri8ZdxAuAW8AZwtlUHBbc3FjG21KYQZ0HC8Xch12Fy4IcB5kBnRh", "testflag")));
        // The sign-in extension is added only when the last signed-in account already holds its
        // permissions, so this client keeps them without asking the user for them again.
        if (GoogleSignIn.hasPermissions(SignInHelper.getLastSignedInAccount(activity), SignInHelper.getSignInClient()))
            builder.addExtension(SignInHelper.getSignInClient());
        // A non-empty uid pre-selects that account. An empty one leaves the choice to Google
        // sign-in.
        if (!TextUtils.isEmpty(uid))
            builder.setAccountName(uid);
        return GoogleSignIn.getClient(activity, builder.build());
    }

    /**
     * Requests an ID token for CLIENT_ID plus email, but not the scope requested by
     * buildEmailClient. This is the client used for the Firebase path and for re-authentication.
     */
    public static GoogleSignInClient buildIdTokenClient(Activity activity, String uid) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(CLIENT_ID).requestEmail();
        if (GoogleSignIn.hasPermissions(SignInHelper.getLastSignedInAccount(activity), SignInHelper.getSignInClient()))
            builder.addExtension(SignInHelper.getSignInClient());
        if (!TextUtils.isEmpty(uid))
            builder.setAccountName(uid);
        return GoogleSignIn.getClient(activity, builder.build());
    }

    /**
     * Double-checked creation under LOCK. A null activity never creates the singleton, so
     * getInstance(null) can be used purely to ask whether an instance exists.
     */
    public static SignInManager getInstance(Activity activity) {
        if (instance == null && activity != null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SignInManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * The uid matters only on the first build after notifyResult has cleared the cache. Later
     * calls return the cached client even if accountName has changed since.
     */
    private GoogleSignInClient getEmailClient(Activity activity, String uid) {
        if (this.emailClient == null)
            this.emailClient = buildEmailClient(activity, uid);
        return this.emailClient;
    }

    private GoogleSignInClient getIdTokenClient(Activity activity, String uid) {
        if (this.idTokenClient == null)
            this.idTokenClient = buildIdTokenClient(activity, uid);
        return this.idTokenClient;
    }

    /**
     * The revoke task's outcome is ignored, and the chain always ends with onDelete(activity,
     * true) when a callback is given.
     */
    private static void onSignOutComplete(ResetCallback callback, Activity activity, Task pendingResult) {
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lKfP6eukDm8BZwtljrTJ5ei31IWB6N6U", "testflag"));
        if (callback != null)
            callback.onDelete(activity, true);
    }

    /**
     * Here uid is the saved account name read by startGoogleSignIn. Access is revoked for that
     * account regardless of the disableFit result.
     */
    private static void onGoogleSignInComplete(Activity activity, String uid, ResetCallback callback, Task pendingResult) {
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lKfP6eukD2ka5eKzjoH7IFog", "testflag") + pendingResult.isSuccessful());
        buildIdTokenClient(activity, uid).revokeAccess().addOnCompleteListener(activity, result -> {
            SignInManager.onSignOutComplete(callback, activity, result);
        });
    }

    /**
     * Completion of the Firebase user deletion. Success moves on to startGoogleSignIn. A
     * recent-login-required error with a known email triggers re-authentication, which retries the
     * delete through retryFirebaseSignIn. Any other failure ends with onLogout(activity, true).
     */
    private static void onReauthComplete(Activity activity, ResetCallback callback, String uid, int[] retryCount, Task pendingResult) {
        if (pendingResult.isSuccessful()) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lojU6eukD2kcZQVhFWVP6NOm1I-FILmI5OXvnw==", "testflag"));
            startGoogleSignIn(activity, callback);
            return;
        }
        Exception error = pendingResult.getException();
        if ((error instanceof FirebaseAuthRecentLoginRequiredException) && !TextUtils.isEmpty(uid)) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lojU6eukD2kcZQVhFWVP6NOm1I-FILqkxejRpZqc9OjVgZ2H_-b_sIauw-jJgQ==", "testflag") + error);
            reauthenticate(activity, callback, uid, retryCount);
            return;
        }
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lojU6eukD2kcZQVhFWVP6NOm1I-FILqkxejRpSA=", "testflag") + error);
        if (callback != null)
            callback.onLogout(activity, true);
    }

    /**
     * Decides what follows the storage delete. A successful delete with deleteData starts deleting
     * the Firebase user with a fresh {0} counter, and without deleteData it reports
     * onDelete(false). For a failed delete, storage error codes -13010, -13011 and -13012 are
     * handled like success. Example: code -13011 with deleteData false sets the flag, passes the
     * onLogout and retry branches, and ends in onDelete(false). Any other failure reports
     * onLogout(deleteData).
     */
    private static void onSyncComplete(boolean deleteData, Activity activity, ResetCallback callback, Task pendingResult) {
        int[] iArr;
        if (pendingResult.isSuccessful()) {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lojU6eukD2kcZQVhFWVP5vKw142c5teQkYr6IA==", "testflag"));
            if (deleteData) {
                iArr = new int[]{0};
                retryFirebaseSignIn(activity, callback, iArr);
                return;
            }
            if (callback == null) return;
        } else {
            FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("lojU6eukD2kcZQVhFWVP5vKw142c5fuxnLTAIA==", "testflag") + pendingResult.getException());
            Exception error = pendingResult.getException();
            // Flag set to 1 when the failure code is one of the three treated like success.
            int i = 0;
            if (error instanceof StorageException) {
                StorageException errorCodeException = (StorageException) error;
                if (errorCodeException.getErrorCode() == -13010 || errorCodeException.getErrorCode() == -13011 || errorCodeException.getErrorCode() == -13012)
                    i = 1;
            }
            // Without a callback nothing more happens, not even the user deletion that a
            // deleteData failure of those codes would start.
            if (callback == null) return;
            if (i == 0) {
                callback.onLogout(activity, deleteData);
                return;
            } else if (deleteData) {
                iArr = new int[]{0};
                retryFirebaseSignIn(activity, callback, iArr);
                return;
            }
        }
        callback.onDelete(activity, false);
    }

    // ── Activity result handling ────────────────────────────────────────────────

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for request codes this class does not own, so callers can pass every
        // result here. reqEmail has its own branch. reqSignIn clears resultPending and then shares
        // the reqRecover branch below.
        String str = TAG;
        log(str, TextDecoder.decode("HG41YwZpH2kaeTVlFXUDdEdyVHEg", "testflag") + requestCode + TextDecoder.decode("XyAGZQF1BXQg", "testflag") + resultCode);
        if (requestCode != reqSignIn) {
            if (requestCode != reqRecover) {
                if (requestCode != reqEmail) {
                    return false;
                }
                // Clearing the guard lets a later checkSignIn post a fresh sign-in intent if this
                // one fails.
                checkingSignIn = false;
                try {
                    // getResult throws when the user cancels or sign-in fails. Any throwable
                    // clears accountName, runs clearAccount with its dialog broadcast, and reports
                    // a failure.
                    String email = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getEmail();
                    this.accountName = email;
                    if (email != null && !email.equals("")) {
                        // An empty or null email is kept in memory but not saved.
                        StepUtils.setGoogleDriveAccountName(this.activityRef.get(), this.accountName);
                    }
                    // Passing true stores pendingRefresh as TRUE, so a successful Firebase sign-in
                    // will also post msgRedirect.
                    checkSignIn(true);
                } catch (Throwable th) {
                    this.accountName = "";
                    clearAccount(true);
                    notifyFailure(false, TextDecoder.decode("IHQbchNnDObgiIGd5eXouo6UmQ==", "testflag") + th.getMessage());
                    EventLogger.logEventWithDetails(this.activityRef.get(), TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4OGlP7onq8=", "testflag"), null);
                }
                return true;
            }
        } else {
            this.resultPending = false;
        }
        try {
            String email = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getEmail();
            this.accountName = email;
            if (email != null && !email.equals("")) {
                StepUtils.setGoogleDriveAccountName(this.activityRef.get(), this.accountName);
            }
            // silentSignIn compares the new accountName with the last signed-in Google account,
            // which this result has just updated, so the account is kept.
            silentSignIn();
        } catch (Throwable th2) {
            this.accountName = "";
            clearAccount(true);
            EventLogger.logEventWithDetails(this.activityRef.get(), TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("N3IddmU=", "testflag"), TextDecoder.decode("F3Iddhfm54iIneTp8pmHr68=", "testflag"), null);
            // Only status code 5, while the activity is still alive, is reported with button code
            // 5. Every other failure uses -1.
            if (!(th2 instanceof ApiException) || ((ApiException) th2).getStatusCode() != 5 || this.activityRef.get() == null) {
                notifyFailure(false, TextDecoder.decode("N3Iddhfm54iIneTl4bqGlJk=", "testflag") + th2.getMessage());
            } else {
                notifyResult(false, TextDecoder.decode("N3Iddhfm54iIneTl4bqGlJk=", "testflag") + th2.getMessage(), 5);
            }
        }
        return true;
    }

    // ── Sign-in result callbacks ────────────────────────────────────────────────

    public void onSilentSignInComplete(Task<GoogleSignInAccount> pendingResult) {
        // Completion of the pending silent sign-in that silentSignIn started with the email
        // client. Each outcome is posted as msgResult, so the UI work happens in handleMessage.
        Message obtain;
        String str;
        String str2;
        String str3;
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            GoogleSignInAccount account = pendingResult.getResult(ApiException.class);
            // A non-empty accountName is kept. An empty one is filled from the account that signed
            // in.
            if (TextUtils.isEmpty(this.accountName)) {
                this.accountName = account.getEmail();
            }
            saveAccountInfo(account, activity);
            obtain = Message.obtain();
            if (StepUtils.isLogEnabled()) {
                Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEW9cQzBtBGwAdBYgEmkBZRZhAWVJcgthA3k=", "testflag"));
            }
            obtain.what = msgResult;
            obtain.arg1 = argSuccess;
            sendMessage(obtain);
            EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("N3IddmU=", "testflag"), TextDecoder.decode("F3Iddhfm54iIneTm7pCKip8=", "testflag"), null);
            return;
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            // Status codes 4 and 6 post the email client's sign-in intent as argStartSignIn, which
            // handleMessage launches with reqRecover. Code 5 maps to argRevoke, code 7 to
            // argSignOut, and anything else to argFailed with a crash report.
            if (statusCode == 4 || statusCode == 6) {
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEW9cQzBtBGwAdBYgBmUCIBhvFWlu", "testflag"));
                }
                obtain = Message.obtain();
                obtain.what = msgResult;
                obtain.arg1 = argStartSignIn;
                obtain.obj = getEmailClient(activity, this.accountName).getSignInIntent();
                sendMessage(obtain);
                str = TextDecoder.decode("IHkaYw==", "testflag");
                str2 = TextDecoder.decode("N3IddmU=", "testflag");
                str3 = TextDecoder.decode("F3Iddhfm54iIneTn8rOHr7c=", "testflag");
            } else {
                obtain = Message.obtain();
                obtain.what = msgResult;
                if (statusCode == 5) {
                    obtain.arg1 = argRevoke;
                } else if (statusCode == 7) {
                    obtain.arg1 = argSignOut;
                } else {
                    obtain.arg1 = argFailed;
                    CrashReporter.getInstance().recordException(activity, e);
                }
                sendMessage(obtain);
                str = TextDecoder.decode("IHkaYw==", "testflag");
                str2 = TextDecoder.decode("N3IddmU=", "testflag");
                str3 = TextDecoder.decode("F3Iddhfm54iIneTlwrGHtKU=", "testflag");
            }
        } catch (Exception e2) {
            obtain = Message.obtain();
            obtain.what = msgResult;
            obtain.arg1 = argFailed;
            CrashReporter.getInstance().recordException(activity, e2);
            sendMessage(obtain);
            str = TextDecoder.decode("IHkaYw==", "testflag");
            str2 = TextDecoder.decode("N3IddmU=", "testflag");
            str3 = TextDecoder.decode("FG8bZx5ljpnV5dqVj5T26Miv", "testflag");
        }
        // Shared event log for the failure branches. The success branch logs and returns earlier.
        EventLogger.logEventWithDetails(activity, str, str2, str3, null);
    }

    /**
     * Completion of the pending ID-token silent sign-in that checkSignIn started. Success goes
     * straight to firebaseSignIn, which posts its own message. Status codes 4 and 6 post the
     * ID-token client's sign-in intent as argStartEmail, code 7 maps to argSignOut, and every
     * other code, including 5, maps to argFailed.
     */
    public void onInteractiveSignInComplete(Task<GoogleSignInAccount> pendingResult) {
        Message obtain;
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        try {
            // When firebaseSignIn runs, the progress dialog shown by checkSignIn is still up, and
            // it is dismissed only when firebaseSignIn's own message arrives.
            firebaseSignIn(pendingResult.getResult(ApiException.class));
        } catch (ApiException e) {
            int statusCode = e.getStatusCode();
            if (statusCode == 4 || statusCode == 6) {
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEW9cQzBtBGwAdBYgBmUCIBhvFWlu", "testflag"));
                }
                EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4MsbAh1ZA==", "testflag"), null);
                obtain = Message.obtain();
                obtain.what = msgResult;
                obtain.arg1 = argStartEmail;
                obtain.obj = getIdTokenClient(activity, this.accountName).getSignInIntent();
                sendMessage(obtain);
                return;
            }
            obtain = Message.obtain();
            obtain.what = msgResult;
            if (statusCode == 7) {
                obtain.arg1 = argSignOut;
            } else {
                obtain.arg1 = argFailed;
                CrashReporter.getInstance().recordException(activity, e);
            }
            EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4OGlP7onq8=", "testflag"), null);
            sendMessage(obtain);
        } catch (Exception e2) {
            obtain = Message.obtain();
            obtain.what = msgResult;
            obtain.arg1 = argFailed;
            CrashReporter.getInstance().recordException(activity, e2);
            sendMessage(obtain);
            EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FG8bZx5ljpnV5dqVj5T26Miv", "testflag"), null);
        }
    }

    /**
     * Only logs the request code. It returns false on every path, so it never claims a permission
     * result.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (StepUtils.isLogEnabled()) {
            Logger.log(TAG, TextDecoder.decode("HG4mZQN1DHMaUAJyC2kccw5vX3NgZSx1GHRFchZxIA==", "testflag") + requestCode);
        }
        return false;
    }

    /**
     * Lets a caller clear the checkingSignIn guard when an ID-token sign-in ended without reaching
     * onActivityResult, so checkSignIn can post a new intent.
     */
    public void resetSignInFlag() {
        this.checkingSignIn = false;
    }

    /**
     * A null activity is ignored, so callers cannot detach the manager this way. A new activity
     * also causes showProgress to drop a dialog owned by the old one.
     */
    public void setActivity(Activity activity) {
        if (activity != null) {
            this.activityRef = new WeakReference(activity);
        }
    }

    /**
     * Stores the callback and runs the Firebase path with refresh false, so a successful sign-in
     * does not post msgRedirect.
     */
    @Override
    public void onSuccess(SyncCallback callback) {
        this.listener = callback;
        checkSignIn(false);
    }

    /**
     * Stores the callback and runs the email-and-scope path through silentSignIn.
     */
    @Override
    public void onFailure(SyncCallback callback) {
        this.listener = callback;
        silentSignIn();
    }

    /**
     * Runs on the looper of the thread that constructed the singleton. Messages arriving with no
     * live activity are dropped, and no callback is notified for them.
     */
    @Override
    public void handleMessage(Message msg) {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        // Any showing dialog is dismissed before dispatch. Example: a successful firebaseSignIn
        // with pendingRefresh TRUE queues msgRedirect and then argSuccessRelaunch. The first
        // message dismisses the dialog, nulls pendingRefresh and broadcasts, and the second finds
        // no dialog showing and saves the account.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.pendingRefresh = null;
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached. It is recorded rather than allowed to crash the handler.
                this.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                CrashReporter.getInstance().recordException(activity, e);
            }
        }
        if (msg.what == msgResult) {
            switch (msg.arg1) {
                case argSuccess:
                case argSuccessRelaunch:
                    // The account name is written only when it differs from the saved value.
                    // clearAccount(false) does not broadcast, and the listener is told true.
                    String stringPref = StepUtils.getGoogleDriveAccountName(activity);
                    if (!this.accountName.equals(stringPref)) {
                        StepUtils.setGoogleDriveAccountName(activity, this.accountName);
                    }
                    clearAccount(false);
                    notifyFailure(true, TextDecoder.decode("lYjk5fif", "testflag"));
                    return;
                case argStartSignIn:
                    try {
                        // Launches the email client's intent under reqRecover without a transition
                        // animation. If no activity can handle it, a broadcast carrying an integer
                        // extra of 13 is sent and a failure is reported.
                        activity.startActivityForResult((Intent) msg.obj, reqRecover);
                        activity.overridePendingTransition(0, 0);
                        return;
                    } catch (ActivityNotFoundException e2) {
                        clearAccount(false);
                        Intent intent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag"));
                        intent.putExtra(TextDecoder.decode("AG8BchFl", "testflag"), 13);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        notifyFailure(false, TextDecoder.decode("N3Iddhfl57uIju_m-4OKpNbohaU=", "testflag"));
                        return;
                    }
                case argStartEmail:
                    try {
                        // Launches the ID-token client's intent under reqEmail, so its result goes
                        // through the branch that ends in checkSignIn(true).
                        activity.startActivityForResult((Intent) msg.obj, reqEmail);
                        activity.overridePendingTransition(0, 0);
                        return;
                    } catch (ActivityNotFoundException e3) {
                        clearAccount(false);
                        Intent intent2 = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag"));
                        intent2.putExtra(TextDecoder.decode("AG8BchFl", "testflag"), 13);
                        // The boolean extra tells receivers whether the singleton has been
                        // cleared.
                        intent2.putExtra(TextDecoder.decode("EnUAbw==", "testflag"), getInstance((Activity) null) == null);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2);
                        notifyFailure(false, TextDecoder.decode("IHQbchNnDOXgu4GO7ubyg4KkgOiGpQ==", "testflag"));
                        return;
                    }
                // For argSignOut, argFailed and argRevoke, accountName is cleared and one action
                // is broadcast, with the integer extra set to 11, 12 and 18 respectively.
                // argRevoke alone always sends false as the boolean extra and reports button code
                // 5.
                case argSignOut:
                    this.accountName = "";
                    clearAccount(false);
                    Intent intent3 = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag"));
                    intent3.putExtra(TextDecoder.decode("AG8BchFl", "testflag"), 11);
                    intent3.putExtra(TextDecoder.decode("EnUAbw==", "testflag"), getInstance((Activity) null) == null);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent3);
                    notifyFailure(false, TextDecoder.decode("lL3l58mcgJT36Miv", "testflag"));
                    return;
                case argFailed:
                    this.accountName = "";
                    clearAccount(false);
                    Intent intent4 = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag"));
                    intent4.putExtra(TextDecoder.decode("AG8BchFl", "testflag"), 12);
                    intent4.putExtra(TextDecoder.decode("EnUAbw==", "testflag"), getInstance((Activity) null) == null);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent4);
                    notifyFailure(false, TextDecoder.decode("lrz25cq4", "testflag"));
                    return;
                case argRevoke:
                    this.accountName = "";
                    clearAccount(false);
                    Intent intent5 = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2Zfd1INT1I=", "testflag"));
                    intent5.putExtra(TextDecoder.decode("AG8BchFl", "testflag"), 18);
                    intent5.putExtra(TextDecoder.decode("EnUAbw==", "testflag"), false);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent5);
                    notifyResult(false, TextDecoder.decode("lrz25cq4", "testflag"), 5);
                    return;
                default:
                    return;
            }
        } else if (msg.what != msgRedirect) {
        } else {
            // msgRedirect broadcasts a different action with an integer extra of 10. It never
            // calls the listener.
            Intent intent6 = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFMvT2ZfYVUcQzFTUw==", "testflag"));
            intent6.putExtra(TextDecoder.decode("AG8BchFl", "testflag"), 10);
            intent6.putExtra(TextDecoder.decode("EnUAbw==", "testflag"), getInstance((Activity) null) == null);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent6);
        }
    }

    /**
     * Acts only when the current activity is a MainActivity, setting its g1 field to false. Only
     * when showDialog is true does it send the same broadcast action that startGoogleSignIn sends,
     * and onActivityResult is the only caller here that passes true.
     */
    public void clearAccount(boolean showDialog) {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).g1 = false;
            if (showDialog) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag")));
            }
        }
    }

    public String getAccountName() {
        return this.accountName;
    }

    /**
     * Returns null both when the reference was never set and when its Activity has been collected.
     */
    public Activity getActivity() {
        if (this.activityRef == null) {
            return null;
        }
        if (this.activityRef.get() == null) {
            return null;
        }
        return (Activity) this.activityRef.get();
    }

    /**
     * Firebase path. A non-empty accountName that differs from the Firebase user's email first
     * signs that user out. If accountName is non-empty and no sign-out happened, a silent ID-token
     * sign-in feeds firebaseSignIn. Otherwise, at most once while checkingSignIn is set, the
     * ID-token sign-in intent is posted. Example: account A selected and Firebase holding account
     * B leads to signOut, then a posted intent rather than a silent sign-in.
     */
    public void checkSignIn(boolean refresh) {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();
        boolean signedOut = false;
        if (!this.accountName.equals("")) {
            if (currentUser != null) {
                String userEmail = currentUser.getEmail();
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("FGUARhtyDGIPcwJBE3QHIABlRSBRdS1yEW4RIAZzEXIg", "testflag") + userEmail + TextDecoder.decode("XyAHYQRlDSAPYwRvE24bIA==", "testflag") + this.accountName);
                }
                if (!this.accountName.equals(userEmail)) {
                    auth.signOut();
                    signedOut = true;
                }
            }
            if (StepUtils.isLogEnabled()) {
                Logger.log(TAG, TextDecoder.decode("FGUARhtyDGIPcwJBE3QHIABlRSBTYzxvAW4RIB1hGWUg", "testflag") + this.accountName);
            }
        }
        // This branch returns before the final event log, so that event is logged only by the
        // intent branch or when checkingSignIn blocks it.
        if (!this.accountName.equals("") && !signedOut) {
            try {
                // The task may already be complete when cached credentials are usable.
                // isSuccessful is false both while pending and on failure, and the completion
                // listener covers both cases.
                Task<GoogleSignInAccount> signInTask = getIdTokenClient(activity, this.accountName).silentSignIn();
                boolean success = signInTask.isSuccessful();
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("FGUARhtyDGIPcwJBE3QHIBRpXWVcdAxpE24sblNzAWMQZQdzIA==", "testflag") + success);
                }
                EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FG8bZx5ljpnV5dqV", "testflag"), null);
                // Stored before firebaseSignIn runs, because its completion reads the value to
                // decide whether to post msgRedirect.
                this.pendingRefresh = Boolean.valueOf(refresh);
                if (success) {
                    // The immediate success path shows no dialog here, because firebaseSignIn
                    // shows its own.
                    firebaseSignIn(signInTask.getResult());
                } else {
                    showProgress(activity);
                    // The dialog is shown only when showProgress created or kept one and it is not
                    // already visible.
                    if (!(this.progressDialog == null || this.progressDialog.isShowing())) {
                        this.progressDialog.show();
                    }
                    signInTask.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> pendingResult) {
                            SignInManager.this.onInteractiveSignInComplete(pendingResult);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception thrown while starting the sign-in is posted as argFailed and
                // handled like a failed sign-in.
                Message obtain = Message.obtain();
                obtain.what = msgResult;
                obtain.arg1 = argFailed;
                obtain.obj = TextDecoder.decode("HHQcZXI=", "testflag");
                sendMessage(obtain);
                CrashReporter.getInstance().recordException(activity, e);
                EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4OGlP7onq8=", "testflag"), null);
            }
            return;
        }
        // The guard stays set until a reqEmail result arrives or resetSignInFlag runs, so later
        // calls skip straight to the event log.
        if (!this.checkingSignIn) {
            this.checkingSignIn = true;
            try {
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("FGUARhtyDGIPcwJBE3QHIBdpUmsSYTxjG3ULdA==", "testflag"));
                }
                Message obtain2 = Message.obtain();
                obtain2.what = msgResult;
                obtain2.arg1 = argStartEmail;
                // An existing Firebase user is signed out before the intent goes out, so the
                // result of the reqEmail launch starts from no Firebase session.
                if (currentUser != null) {
                    auth.signOut();
                }
                obtain2.obj = getIdTokenClient(activity, this.accountName).getSignInIntent();
                sendMessage(obtain2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("IHQbchNnZQ==", "testflag"), TextDecoder.decode("FWkGZRBhGmWIju_m-4MjbwRhbA==", "testflag"), null);
    }

    /**
     * Email-and-scope path. accountName is kept only if it matches the last signed-in Google
     * account, and otherwise it is cleared so that a newly built client has no preselected
     * account. An immediate success with the scope granted posts argSuccess. Without the scope it
     * posts the sign-in intent as argStartSignIn. A pending task shows progress and waits for
     * onSilentSignInComplete.
     */
    public void silentSignIn() {
        Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);
        boolean sameAccount = false;
        if (lastAccount != null) {
            Account account = lastAccount.getAccount();
            if (account != null) {
                sameAccount = this.accountName.equals(account.name);
            }
        }
        if (!this.accountName.equals("")) {
            // With no last signed-in account, or one without an Account, sameAccount stays false
            // and a non-empty accountName is cleared. Example: A selected while the device last
            // signed in as B gives an empty accountName.
            if (!sameAccount) {
                this.accountName = "";
            }
            if (StepUtils.isLogEnabled()) {
                Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEWdXdH9hF2MKdR10VG4SbREg", "testflag") + this.accountName);
            }
        }
        try {
            // A client cached from an earlier call is reused here, so clearing accountName affects
            // only a client built after notifyResult has dropped the cache.
            Task<GoogleSignInAccount> signInTask = getEmailClient(activity, this.accountName).silentSignIn();
            boolean success = signInTask.isSuccessful();
            if (StepUtils.isLogEnabled()) {
                Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEXNbbDpuAFMMZx1JGiAAdRdjF3MaIA==", "testflag") + success);
            }
            EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("N3IddmU=", "testflag"), TextDecoder.decode("FG8bZx5ljpnV5dqV", "testflag"), null);
            if (success) {
                GoogleSignInAccount googleSignInAccount = signInTask.getResult();
                // Profile data is saved before the scope check, so it is stored even when a
                // further interactive sign-in is needed.
                saveAccountInfo(googleSignInAccount, activity);
                Message obtain = Message.obtain();
                obtain.what = msgResult;
                String str;
                String str2;
                String str3;
                // Scope equality compares the scope strings, so this matches the scope requested
                // by buildEmailClient.
                if (googleSignInAccount.getGrantedScopes().contains(new Scope(TextDecoder.decode("G3QAcAE6Ri8ZdxAuAW8AZwtlUHBbc3FjG21KYQZ0HC8Xch12Fy4IcB5kBnRh", "testflag")))) {
                    if (StepUtils.isLogEnabled()) {
                        Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEXNbbDpuAFMMZx1JGiAUbwAgAWMGcGU=", "testflag"));
                    }
                    obtain.arg1 = argSuccess;
                    str = TextDecoder.decode("IHkaYw==", "testflag");
                    str2 = TextDecoder.decode("N3IddmU=", "testflag");
                    str3 = TextDecoder.decode("F3Iddhfm54iIneTm7pCKip8=", "testflag");
                } else {
                    if (StepUtils.isLogEnabled()) {
                        Logger.log(TAG, TextDecoder.decode("FGUARx1vDmwLRBVpEGUudRNoEXNbbDpuAFMMZx1JGiAdb1RzEW8ZZQ==", "testflag"));
                    }
                    // A stored boolean is set to false before the user is sent through interactive
                    // sign-in to grant the missing scope.
                    StepUtils.saveBooleanPref(activity, TextDecoder.decode("GGUNXxVvBmcCZThmCXIMZThsXmdbbg==", "testflag"), false);
                    obtain.arg1 = argStartSignIn;
                    obtain.obj = getEmailClient(activity, this.accountName).getSignInIntent();
                    str = TextDecoder.decode("IHkaYw==", "testflag");
                    str2 = TextDecoder.decode("N3IddmU=", "testflag");
                    str3 = TextDecoder.decode("F3Iddhfm54iIneTn8rOHr7c=", "testflag");
                }
                EventLogger.logEventWithDetails(activity, str, str2, str3, null);
                // The message is posted after the event log, and handleMessage then either
                // finishes the success or launches the intent under reqRecover.
                sendMessage(obtain);
            } else {
                showProgress(activity);
                if (!(this.progressDialog == null || this.progressDialog.isShowing())) {
                    this.progressDialog.show();
                }
                signInTask.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> pendingResult) {
                        SignInManager.this.onSilentSignInComplete(pendingResult);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while starting the silent sign-in is posted as argFailed, which clears
            // accountName in handleMessage.
            Message obtain2 = Message.obtain();
            obtain2.what = msgResult;
            obtain2.arg1 = argFailed;
            obtain2.obj = TextDecoder.decode("HHQcZXI=", "testflag");
            sendMessage(obtain2);
            CrashReporter.getInstance().recordException(activity, e);
            EventLogger.logEventWithDetails(activity, TextDecoder.decode("IHkaYw==", "testflag"), TextDecoder.decode("N3IddmU=", "testflag"), TextDecoder.decode("FG8bZx5ljpnV5dqVj5T26Miv", "testflag"), null);
        }
    }
}

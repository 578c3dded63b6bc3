/*
 * Coordinates in-app update checks and the app's reactions to install-state changes, using static
 * flags that the methods share. checkForUpdate asks UpgradeManager for an AppUpdateInfo and takes
 * one of four branches: a toast if an update is already in progress, completeUpdate if one is
 * already downloaded, a flexible or immediate flow through UpdateStarter after saving the
 * available version code, or otherwise a local broadcast. initialize registers a listener on
 * UpgradeManager that clears the stored upgrade event on cancel or failure, marks the flow active
 * on download and re-checks shortly after. On failure it posts a status code to the shared
 * LiveData.
 */
package app.upgrade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads2.AppLifecycleTracker;
import flags.FeatureFlags;
import app.install.InstallHelper;
import app.lifecycle.TextDecoder;
import app.update.CheckCallback;
import app.update.InstallStateAdapter;
import app.update.UpdateStarter;
import app.update.UpdateStatus;
import app.update.UpgradeManager;
import app.util.FileLogger;
import app.util.NotificationHelper;
import app.util.StepUtils;
import app.util.AnalyticsLogger;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class AppUpdateHelper {
    /**
     * Decoded once at class load; PromptLauncher passes the same encoded pair straight to the
     * logger as its tag.
     */
    public static final String TAG = TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag");

    /**
     * Set only at the end of initialize, after the listener is registered, so later initialize
     * calls can return early.
     */
    private static boolean initialized = false;
    /**
     * Set true by onDownloaded and read by onFailed to choose status 2 over 1; every failure
     * resets it to false.
     */
    private static boolean updateFlowActive = false; // Indicates whether an update flow is in progress
    /**
     * Every branch of onCheckResult clears this; if the callback never runs, the flag stays set
     * and later checks return at once.
     */
    private static boolean callbackInFlight = false; // To manage update check requests


    // Runs one update check at a time; calls made while a check is running are ignored.
    public static void checkForUpdate(UpdateStarter starter, Context context) {
        if (callbackInFlight) {
            return;
        }
        // The callback captures only the application context, never the Context the caller passed.
        Context appContext = context.getApplicationContext();
        callbackInFlight = true;

        UpgradeManager.INSTANCE.checkForUpdateWithCallback(new CheckCallback() {
            @Override
            public void onCheckResult(AppUpdateInfo info) {
                // Uses the manager's cached latest info rather than this info, so an install
                // already under way wins over every other branch.
                if (info != null && hasUpdateInProgress(UpgradeManager.INSTANCE)) {
                    Toast.makeText(appContext, appContext.getString(R.string.update_in_progress), Toast.LENGTH_SHORT).show();
                    setCallbackInFlight(false);
                    return;
                }

                // Despite the name, this is true only when the update is already downloaded; the
                // reminder notification is cancelled before the install is completed.
                if (info != null && isImmediateAllowed(UpdateStatus.INSTANCE, appContext, info)){
                    NotificationHelper.cancelReminderNotification(appContext);
                    // Set in this branch and the start branch, but not in the in-progress or
                    // broadcast branches.
                    AppLifecycleTracker.pendingAdCount = 1;

                    UpgradeManager.INSTANCE.completeUpdate();
                    setCallbackInFlight(false);
                    return;
                }



                // The version from info.availableVersionCode() is stored under the key that
                // PromptLauncher.checkPromptVersion reads back.
                if (info != null && UpdateStatus.INSTANCE.isUpdateAvailableAndAllowed(info)) {
                    // isFlexible only picks the analytics label; startUpgrade below gets
                    // chooseUpdateType recomputed from the same three inputs.
                    final boolean isFlexible = chooseUpdateType(UpdateStatus.INSTANCE, appContext, info);

                    AppLifecycleTracker.pendingAdCount = 1;
                    if (isFlexible) {
                        AnalyticsLogger.instance.incrementCountPair(appContext, TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("Hm8GZS11GWQPdAJfAXAcaAh3", "testflag"), TextDecoder.decode("HW8GbRNs", "testflag"));
                    }else {
                        AnalyticsLogger.instance.incrementCountPair(appContext, TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("Hm8GZS11GWQPdAJfAXAcaAh3", "testflag"), TextDecoder.decode("HmEeb3I=", "testflag"));
                    }
                    // Saved before the flow starts, so the value is stored even if startUpgrade
                    // does not finish.
                    StepUtils.saveIntPref(appContext, TextDecoder.decode("GGUNXwdwDnIPZAJfCmEcdDhjXWlRawB2EXI=", "testflag"), info.availableVersionCode());
                    starter.startUpgrade(appContext, chooseUpdateType(UpdateStatus.INSTANCE, appContext, info), info);
                    setCallbackInFlight(false);
                    return;

                }

                // Reached when info is null or no allowed update exists; starter is not used on
                // this path.
                sendUpdateBroadcast(starter, appContext);
                setCallbackInFlight(false);
            }

        });
    }

    /**
     * True means flexible and false means immediate. With the remote flag on and flexible allowed
     * the result is true; with the flag off and immediate allowed it is false; otherwise
     * isFlexibleAllowed decides. For example, flag off, immediate not allowed and flexible allowed
     * gives true.
     */
    public static boolean chooseUpdateType(UpdateStatus status, Context context, AppUpdateInfo info) {
        if (FeatureFlags.getRemoteBoolean(context) && status.isFlexibleAllowed(info)) {
            return true;
        } else if (!FeatureFlags.getRemoteBoolean(context) && status.isImmediateAllowed(info)) {
            return false;
        }
        return status.isFlexibleAllowed(info);
    }

    /**
     * Null cached info counts as no update in progress.
     */
    public static boolean hasUpdateInProgress(UpgradeManager manager) {
        AppUpdateInfo info = manager.getLatestUpdateInfo();
        return info != null && (UpdateStatus.INSTANCE.isDownloading(info) || UpdateStatus.INSTANCE.isInstalling(info) || UpdateStatus.INSTANCE.isPending(info));
    }

    /**
     * The context is not consulted; the result is just status.isDownloaded(info).
     */
    public static boolean isImmediateAllowed(UpdateStatus status, Context context, AppUpdateInfo info) {
        return status.isDownloaded(info);
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered inside this process.
     */
    public static void sendUpdateBroadcast(UpdateStarter starter, Context context) {
        // Create an Intent with the desired action
        Intent intent = new Intent(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABVJEc3QTdFK0k9RjtfN1I7T1I=", "testflag"));

        // Send the broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * onFailed writes 1 when no flow was active and 2 after a download; postValue can be called
     * off the main thread.
     */
    private static MutableLiveData<Integer> updateStatus = new MutableLiveData<>();

    public static final MutableLiveData<Integer> getUpdateStatus() {
        return updateStatus;
    }

    /* Update Flow Flag */
    public static void setUpdateFlowActive(boolean active) {
        updateFlowActive = active;
    }

    public static boolean isUpdateFlowActive() {
        return updateFlowActive;
    }

    /**
     * With IS_LOG true the early return is skipped, so init and addListener run again on every
     * call. init receives StepUtils.isLogEnabled(), not IS_LOG.
     */
    public static void initialize(Application application, boolean IS_LOG) {
        if (initialized && !IS_LOG) {
            return;
        }
        UpgradeManager.INSTANCE.init(application, StepUtils.isLogEnabled());
        UpgradeManager.INSTANCE.addListener(new InstallStateAdapter(){
            @Override
            public void onCanceled() {
                super.onCanceled();
                FileLogger.getInstance().error(TAG, TextDecoder.decode("lZvA5uSwjI_45tGI", "testflag"));
                // An empty string is stored as the upgrade event, as onFailed does.
                StepUtils.setUpgradeEvent(application, "");
            }

            @Override
            public void onStateChanged(InstallState state) {
                super.onStateChanged(state);
                if (StepUtils.isLogEnabled()) {
                    FileLogger.getInstance().error(TAG, TextDecoder.decode("U2kacwZhBWw9dAZ0E3NPPSA=", "testflag") + state.installStatus());
                }
            }

            @Override
            public void onDownloaded() {
                super.onDownloaded();
                FileLogger.getInstance().error(TAG, TextDecoder.decode("l7j_6M-9j4j-5e2f", "testflag"));
                // Set before the delayed re-check, so a failure from here on posts status 2.
                setUpdateFlowActive(true);

                // Waits 200 ms on the main looper before querying the manager again.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    checkAfterInstall(application);
                }, 200);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                StepUtils.setUpgradeEvent(application, "");
                // Example: a failure before any download posts 1, and a failure after onDownloaded
                // posts 2.
                if (!isUpdateFlowActive()) {
                    FileLogger.getInstance().error(TAG, TextDecoder.decode("l7j_6M-9jKTf6NOl", "testflag"));
                    getUpdateStatus().postValue(1);
                } else {
                    FileLogger.getInstance().error(TAG, TextDecoder.decode("lq796NGFjKTf6NOl", "testflag"));
                    getUpdateStatus().postValue(2);
                }
                setUpdateFlowActive(false); // Reset the flag after handling the failure.
            }

            // If the fresh info shows the update downloaded, InstallHelper is told it is ready and
            // a second local broadcast with its own action is sent; otherwise nothing happens.
            private static void checkAfterInstall(Application application) {
                UpgradeManager.INSTANCE.checkForUpdateWithCallback(new CheckCallback() {
                    @Override
                    public void onCheckResult(AppUpdateInfo info) {
                        if (info != null && isImmediateAllowed(UpdateStatus.INSTANCE, application, info)) {
                            InstallHelper.INSTANCE.onUpdateReady(application, false);
                            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABVJEc3QTdFK042VytWN1I6SSFOOFIjQStZ", "testflag")));
                        }
                    }
                });
            }

        });
        initialized = true;
    }

    /**
     * Calls UpgradeManager.checkForUpdate with no callback and changes no state in this class.
     */
    public static void releaseUpdateManager() {
        UpgradeManager.INSTANCE.checkForUpdate();


    }

    /**
     * Called at each exit of the check callback so that a later checkForUpdate can proceed.
     */
    public static void setCallbackInFlight(boolean value) {
        callbackInFlight = value;
    }
}

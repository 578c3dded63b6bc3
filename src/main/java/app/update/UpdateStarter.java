/*
 * Runs the Play in-app update flow from an activity and reports its outcome to an UpgradeCallback.
 * register must be called first, because startUpgrade needs the launcher it creates. startUpgrade
 * picks flexible or immediate through getUpgradeType, records the choice in lastUpgradeType and
 * marks the flow in progress when it starts. The activity result handler then clears that mark and
 * calls the listener, telling it whether the flow was flexible.
 */
package app.update;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateStarter {

    public static final Companion COMPANION = new Companion(null);
    /**
     * Null until register runs; startUpgrade returns 2 while it is null.
     */
    private ActivityResultLauncher<IntentSenderRequest> launcher;

    /**
     * Set only when a flow starts successfully and cleared by the next result; cancel and accept
     * callbacks fire only while it is set.
     */
    private boolean upgradeInProgress;
    private UpgradeCallback listener;

    /**
     * Result code 1 reports onUpdateFailed whether or not a flow was marked in progress; codes 0
     * and -1 report cancel or accept only for a flow started here with a nonzero upgrade type.
     * Other codes are only logged.
     */
    private static final void register$lambda$0(
            UpdateStarter updateStarter,
            ActivityResult result)
    {
        Intrinsics.checkNotNullParameter(updateStarter, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        UpgradeManager.INSTANCE.logDebug("update result = " + result);
        switch (result.getResultCode()) {
            case 1:
                if (updateStarter.upgradeInProgress) {
                    updateStarter.upgradeInProgress = false;
                }
                UpgradeCallback it = updateStarter.listener;
                if (it!= null) it.onUpdateFailed();
                break;
            case 0: // update canceled
                if (updateStarter.upgradeInProgress) {
                    updateStarter.upgradeInProgress = false;
                    if (updateStarter.lastUpgradeType != 0) {
                        UpgradeCallback it2 = updateStarter.listener;
                        if (it2 != null) it2.onUpdateCanceled(updateStarter.lastUpgradeType == 2);
                    }
                }
                break;
            case -1: // update accepted
                if (updateStarter.upgradeInProgress) {
                    updateStarter.upgradeInProgress = false;
                    if (updateStarter.lastUpgradeType != 0) {
                        UpgradeCallback it3 = updateStarter.listener;
                        if (it3 != null) it3.onUpdateAccepted(updateStarter.lastUpgradeType == 2);
                    }
                }
                break;
        }
    }

    /**
     * Maps uType true to Play update type 0 (flexible) and false to 1 (immediate), the same codes
     * UpdateStatus checks. Returns false when that type is not allowed or no manager is available,
     * otherwise whether Play started the flow.
     */
    private final boolean startUpdateFlow(Context context, boolean uType, com.google.android.play.core.appupdate.AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher) {
        if (!info.isUpdateTypeAllowed(!uType ? 1 : 0)) {
            UpgradeManager.INSTANCE.logDebug("upgrade not allowed !");
            return false;
        }
        com.google.android.play.core.appupdate.AppUpdateManager manager = UpgradeManager.INSTANCE.getAppUpdateManager2(context);
        if (manager != null) {
            return manager.startUpdateFlowForResult(info, launcher, com.google.android.play.core.appupdate.AppUpdateOptions.newBuilder(!uType ? 1 : 0)
                    .build());
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when no update is available or neither type is allowed, otherwise 2 for flexible
     * or 1 for immediate. The requested type wins when allowed, else the other is used: asking for
     * flexible when only immediate is allowed gives 1, asking for immediate when only flexible is
     * allowed gives 2.
     */
    public final int getUpgradeType(boolean isFlexible, com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        Intrinsics.checkNotNullParameter(appUpdateInfo, "appUpdateInfo");

        boolean isUpdateAvailableAndAllowed = UpdateStatus.INSTANCE.isAvailable(appUpdateInfo);
        boolean isFlexible2 = UpdateStatus.INSTANCE.isFlexibleAllowed(appUpdateInfo);
        boolean isImmediate = UpdateStatus.INSTANCE.isImmediateAllowed(appUpdateInfo);

        int upgradeType = 0;
        if (isUpdateAvailableAndAllowed && (isFlexible2 || isImmediate)) {
            upgradeType = (isFlexible ? isFlexible2 : !isImmediate) ? 2 : 1;
        }
        return upgradeType;
    }

    // public pending status
    public final boolean isUpgrading() {
        return upgradeInProgress;
    }
    /**
     * Creates the launcher whose results reach register$lambda$0; AndroidX requires such
     * registration before the activity is started, and calling again replaces the launcher.
     */
    public final void register(ComponentActivity componentActivity) {
        Intrinsics.checkNotNullParameter(componentActivity, "activity");
        this.launcher = componentActivity.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult(),
                (result) -> {
                    register$lambda$0(this, result);
        });
    }
    public final void setListener(UpgradeCallback upgradeCallback) {
        Intrinsics.checkNotNullParameter(upgradeCallback, "listener");
        this.listener = upgradeCallback;
    }
    private int lastUpgradeType;
    /**
     * Returns 1 when the flow started, 2 when register was not called, 3 when no update type
     * applies, and 4 when the flow did not start or anything threw, which is logged.
     */
    public final int startUpgrade(Context context, boolean isFlexible, com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appUpdateInfo, "appUpdateInfo");
        int result = 4; // failed
        try {
            UpgradeManager manager = UpgradeManager.INSTANCE;
            manager.logDebug("startUpgrade :" + (!isFlexible ? "immediate" : "flexible"));
            if (this.launcher == null) {
                manager.logDebug("please register first !");
                return 2;
            }
            int upgradeType = this.getUpgradeType(isFlexible, appUpdateInfo);
            // Stored before the flow starts because the result handler reads it for the callback's
            // flexible flag; a value of 0 suppresses cancel and accept callbacks.
            this.lastUpgradeType = upgradeType;
            if (upgradeType == 0) {
                manager.logDebug("no update !");
                return 3;
            }
            ActivityResultLauncher<IntentSenderRequest> launcher = this.launcher;
            Intrinsics.checkNotNull(launcher);
            this.upgradeInProgress = this.startUpdateFlow(context, (upgradeType == 2), appUpdateInfo, launcher);
            result = upgradeInProgress?1:4;
        }
        catch (Throwable tr) {
            UpgradeManager.INSTANCE.logError("umsu", tr);
        }
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

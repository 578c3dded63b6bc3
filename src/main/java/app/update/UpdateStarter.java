package app.update;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.a_2;
import androidx.activity.result.c_2;
import androidx.activity.result.e_2;

import th.k_2;

public final class UpdateStarter {

    public static final Companion COMPANION = new Companion(null);
    private c_2<e_2> launcher;

    private boolean upgradeInProgress;
    private UpgradeCallback listener;

    private static final void register$lambda$0(
            UpdateStarter updateStarter,
            a_2 result)
    {
        k_2.g(updateStarter, "this$0");
        k_2.g(result, "result");
        UpgradeManager.INSTANCE.logDebug("update result = " + result);
        // The failure code notifies the listener even when no upgrade is in progress. Cancel and
        // accept notify only for a started upgrade with a nonzero type. Other codes are ignored.
        switch (result.c()) {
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

    private final boolean startUpdateFlow(Context context, boolean uType, ra.a_2 info, c_2<e_2> launcher) {
        // Type 2 checks d(0), the flag isFlexibleAllowed reads. Otherwise d(1), the immediate one.
        if (!info.d(!uType ? 1 : 0)) {
            UpgradeManager.INSTANCE.logDebug("upgrade not allowed !");
            return false;
        }
        ra.b_2 manager = UpgradeManager.INSTANCE.getAppUpdateManager2(context);
        if (manager != null) {
            return manager.c(info, launcher, ra.d_2.d(!uType ? 1 : 0)
                    .a());
        } else {
            return false;
        }
    }

    /**
     * Returns 0 for none, otherwise 2 or 1. Example: flexible requested but only immediate allowed
     * gives 1. Immediate requested but only flexible allowed gives 2.
     */
    public final int getUpgradeType(boolean isFlexible, ra.a_2 appUpdateInfo) {
        k_2.g(appUpdateInfo, "appUpdateInfo");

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
     * Must run before startUpgrade, which otherwise returns 2 without starting anything.
     */
    public final void register(ComponentActivity componentActivity) {
        k_2.g(componentActivity, "activity");
        this.launcher = componentActivity.registerForActivityResult(new j.d_2(),
                (result) -> {
                    register$lambda$0(this, result);
        });
    }
    public final void setListener(UpgradeCallback upgradeCallback) {
        k_2.g(upgradeCallback, "listener");
        this.listener = upgradeCallback;
    }
    private int lastUpgradeType;
    /**
     * Returns 1 started, 2 not registered, 3 no update, or 4 when starting fails or throws.
     */
    public final int startUpgrade(Context context, boolean isFlexible, ra.a_2 appUpdateInfo) {
        k_2.g(context, "context");
        k_2.g(appUpdateInfo, "appUpdateInfo");
        int result = 4; // failed
        try {
            UpgradeManager manager = UpgradeManager.INSTANCE;
            manager.logDebug("startUpgrade :" + (!isFlexible ? "immediate" : "flexible"));
            if (this.launcher == null) {
                manager.logDebug("please register first !");
                return 2;
            }
            int upgradeType = this.getUpgradeType(isFlexible, appUpdateInfo);
            // Stored even when 0, so the result callback skips cancel and accept notices for it.
            this.lastUpgradeType = upgradeType;
            if (upgradeType == 0) {
                manager.logDebug("no update !");
                return 3;
            }
            c_2<e_2> launcher = this.launcher;
            k_2.d(launcher);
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

        public Companion(th.g_2 $constructor_marker) {
            this();
        }
    }
}

/*
 * Result handler for checkForUpdate: stores the info, null included, as the latest and broadcasts
 * it to every registered listener.
 */
package app.update;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public final class LatestInfoCallback implements CheckCallback {
    LatestInfoCallback() {
    }

    @Override
    public void onCheckResult(AppUpdateInfo updateInfo) {
        UpgradeManager manager = UpgradeManager.INSTANCE;
        manager.setLatestUpdateInfo(updateInfo);
        manager.dispatchUpdateInfo(manager,
                updateInfo);
    }
}

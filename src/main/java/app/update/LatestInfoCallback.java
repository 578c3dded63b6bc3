package app.update;

import ra.a_2;

/**
 * Stores the result, then notifies every listener, including with null after a failed check.
 */
public final class LatestInfoCallback implements CheckCallback {
    LatestInfoCallback() {
    }

    @Override
    public void onCheckResult(a_2 updateInfo) {
        UpgradeManager manager = UpgradeManager.INSTANCE;
        manager.setLatestUpdateInfo(updateInfo);
        manager.dispatchUpdateInfo(manager,
                updateInfo);
    }
}

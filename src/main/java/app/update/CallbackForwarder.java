package app.update;

import ra.a_2;

/**
 * Stores the result as latest, even when null. A null wrapped callback is skipped.
 */
public final class CallbackForwarder implements CheckCallback {
    final CheckCallback callback;

    CallbackForwarder(CheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckResult(a_2 updateInfo) {
        UpgradeManager.INSTANCE.setLatestUpdateInfo(updateInfo);
        CheckCallback it = callback;
        if (it != null) it.onCheckResult(updateInfo);
    }
}

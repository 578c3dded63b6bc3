/*
 * Wraps a caller's CheckCallback so each check result is first stored as UpgradeManager's latest
 * update info; with a null wrapped callback only the storing happens.
 */
package app.update;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public final class CallbackForwarder implements CheckCallback {
    final CheckCallback callback;

    CallbackForwarder(CheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckResult(AppUpdateInfo updateInfo) {
        UpgradeManager.INSTANCE.setLatestUpdateInfo(updateInfo);
        CheckCallback it = callback;
        if (it != null) it.onCheckResult(updateInfo);
    }
}

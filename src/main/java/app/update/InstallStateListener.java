/*
 * Events UpgradeManager sends to each registered listener: onStateChanged for every install state,
 * then one status method where the status matches, and onUpdateInfoChanged after each broadcast
 * check.
 */
package app.update;

import com.google.android.play.core.install.InstallState;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface InstallStateListener {

    void onDownloaded();
    void onFailed();
    void onCanceled();
    void onInstalling();
    void onInstalled();
    void onPending();

    void onUpdateInfoChanged(AppUpdateInfo updateInfo);
    void onStateChanged(InstallState state);
    void onDownloading(long bytesDownloaded, long totalBytes);
}

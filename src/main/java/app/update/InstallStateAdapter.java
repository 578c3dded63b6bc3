/*
 * No-op base for InstallStateListener, so subclasses override only the events they need. The sole
 * logic is in onStateChanged, which throws when state is null; subclasses that call super there
 * keep that check.
 */
package app.update;

import com.google.android.play.core.install.InstallState;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import kotlin.jvm.internal.Intrinsics;

public abstract class InstallStateAdapter implements InstallStateListener {
    @Override
    public void onStateChanged(InstallState state) {
        Intrinsics.checkNotNullParameter(state, "state");
    }
    @Override
    public void onDownloading(long bytesDownloaded, long totalBytes) {}
    @Override
    public void onInstalled() {}
    @Override
    public void onFailed() {}
    @Override
    public void onDownloaded() {}
    @Override
    public void onCanceled() {}
    @Override
    public void onInstalling() {}
    @Override
    public void onUpdateInfoChanged(AppUpdateInfo updateInfo) {
    }
    @Override
    public void onPending() {}
}

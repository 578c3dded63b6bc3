package app.update;

import com.google.android.play.core.install.InstallState;

import ra.a_2;
import th.k_2;

/**
 * Every callback is a no-op, so subclasses override only the ones they need.
 */
public abstract class InstallStateAdapter implements InstallStateListener {
    @Override
    public void onStateChanged(InstallState state) {
        k_2.g(state, "state");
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
    public void onUpdateInfoChanged(a_2 updateInfo) {
    }
    @Override
    public void onPending() {}
}

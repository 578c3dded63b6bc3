package app.update;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ra.a_2;
import ra.b_2;
import ra.c_2;
import th.k_2;
import v9.l_2;

public final class UpgradeManager {

    public static final UpgradeManager INSTANCE = new UpgradeManager();
    /**
     * Static and shared by every caller. Duplicates are ignored. Listeners must not add or remove
     * listeners inside a callback, because the ArrayList iterator would throw.
     */
    private static List<InstallStateListener> listeners = new ArrayList<>();
    private static boolean debugLogging;
    private static b_2 appUpdateManager;
    private static Context appContext;
    public static void dispatchUpdateInfo(UpgradeManager um,a_2 upInfo) {
        um.notifyUpdateInfo(upInfo);
    }
    public static void setLatestUpdateInfo(a_2 upInfo) {
        latestUpdateInfo = upInfo;
    }
    /**
     * Overwritten with null whenever a check fails or is canceled.
     */
    private static a_2 latestUpdateInfo;
    private void notifyUpdateInfo(a_2 upInfo) {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onUpdateInfoChanged(upInfo);
        }
    }
    private void notifyStateChanged(InstallState installState) {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStateChanged(installState);
        }
    }
    private void notifyPending() {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPending();
        }
    }
    private void notifyFailed() {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFailed();
        }
    }
    private void notifyCanceled() {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCanceled();
        }
    }
    private void notifyInstalling() {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onInstalling();
        }
    }
    private void notifyInstalled() {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onInstalled();
        }
    }
    private void notifyDownloading(InstallState installState) {
        long bytesDownloaded = installState.a();
        long totalBytesToDownload = installState.e();
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloading(bytesDownloaded, totalBytesToDownload);
        }
    }
    private void notifyDownloaded() {
        Iterator<InstallStateListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloaded();
        }
    }
    private UpgradeManager() {
    }

    public void addListener(InstallStateListener listener) {
        k_2.g(listener, "listener");
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(InstallStateListener listener) {
        k_2.g(listener, "listener");
        listeners.remove(listener);
    }

    /**
     * Does nothing until init has set appContext. The result is stored and sent to all listeners.
     */
    public void checkForUpdate() {
        Context context = appContext;
        if (context != null) INSTANCE.fetchUpdateInfo(
                context,
                new LatestInfoCallback());
    }

    /**
     * Stores the result but passes it only to the given callback, not to the listeners.
     */
    public void checkForUpdateWithCallback(CheckCallback callback) {
        Context context = appContext;
        if (context != null) INSTANCE.fetchUpdateInfo(context, new CallbackForwarder(callback));
    }

    private void fetchUpdateInfo(Context ctx, CheckCallback callback) {
        try {
            this.logDebug("checkUpdate");
            b_2 manager = getAppUpdateManager2(ctx);
            k_2.d(manager);
            l_2 appUpdateInfo = manager.b();
            k_2.f(appUpdateInfo, "getAppUpdateManager(context)!!.appUpdateInfo");
            sh.l_2 adapter = new CheckUpdateAdapter(callback);
            // Success goes through CheckUpdateAdapter. Failure and cancel both report null, and
            // completion only logs.
            appUpdateInfo.i((info) -> {
                    adapter.invoke(info);
            });
            appUpdateInfo
            .g((exception) -> {
                k_2.g(callback, "$callback");
                k_2.g(exception, "it");
                INSTANCE.logDebug("check update fail: " + exception);
                callback.onCheckResult(null);
            });
            appUpdateInfo
            .b(() -> {
                k_2.g(callback, "$callback");
                INSTANCE.logDebug("check update cancel");
                callback.onCheckResult(null);
            });
            appUpdateInfo
            .e((it) -> {
                k_2.g(it, "it");
                INSTANCE.logDebug("check update complete");
            });
        } catch (Throwable tr) {
            logError("umca",tr);
            // An exception while setting up the check also reports null.
            callback.onCheckResult(null);
        }
    }

    public b_2 getAppUpdateManager2(Context context) {
        k_2.g(context, "context");
        // Created once from the application context and reused for every later caller.
        if (appUpdateManager == null) appUpdateManager = c_2.a(context.getApplicationContext());
        return appUpdateManager;
    }

    public a_2 getLatestUpdateInfo() {
        return latestUpdateInfo;
    }

    static private void onInstallStateUpdate(InstallState installState) {
        k_2.g(installState, "installState");
        INSTANCE.logDebug("install  state = " + installState);
        INSTANCE.notifyStateChanged(installState);
        // Status codes match installStatusName. Unlisted codes get only onStateChanged.
        int status = installState.c();
        switch(status) {
            case 1: {
                INSTANCE.notifyPending();
                break;
            }
            case 2: {
                INSTANCE.notifyDownloading(installState);
                break;
            }
            case 3: {
                INSTANCE.notifyInstalling();
                break;
            }
            case 4: {
                INSTANCE.notifyInstalled();
                break;
            }
            case 5: {
                INSTANCE.notifyFailed();
                break;
            }
            case 6: {
                INSTANCE.notifyCanceled();
                break;
            }
            case 11: {
                INSTANCE.notifyDownloaded();
                break;
            }
        }
    }

    /**
     * Must be called before checkForUpdate or completeUpdate, which otherwise do nothing.
     */
    public void init(Application context, boolean debug) {
        k_2.g(context, "context");
        appContext = context;
        debugLogging = debug;
        b_2 appUpdateManager = getAppUpdateManager2(context);
        if (appUpdateManager != null) appUpdateManager.d((installState) -> {

                onInstallStateUpdate(installState);
        });
    }
    public void completeUpdate() {
        try {
            Context context = appContext;
            if (context != null) {
                b_2 manager = INSTANCE.getAppUpdateManager2(context);
                if (manager != null) manager.a();
            }
        } catch (Throwable tr) {
            logError("umia",tr);
        }
    }

    public void logDebug(String msg) {
        k_2.g(msg, "msg");
        // Output appears only when init enabled debug logging.
        if (debugLogging) {
            Log.e("UpgradeManger", msg);
        }
    }

    public void logError(String msg, Throwable e) {
        k_2.g(msg, "msg");
        k_2.g(e, "e");
        if (debugLogging) {
            Log.e("UpgradeManger", msg, e);
        }
    }
}

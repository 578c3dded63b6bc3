/*
 * Keeps all in-app update state in static fields behind the INSTANCE singleton: the application
 * context, debug flag, a cached Play AppUpdateManager, the latest AppUpdateInfo and the registered
 * listeners. init must run first, since it stores the context that the check and complete methods
 * need and attaches the install-state listener. An update check fetches AppUpdateInfo from Play
 * and passes it through CheckUpdateAdapter to a CheckCallback, or passes null on failure,
 * cancellation or an exception. Install state changes go to every listener, first through
 * onStateChanged and then through the method matching the status.
 */
package app.update;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.Task;

public final class UpgradeManager {

    public static final UpgradeManager INSTANCE = new UpgradeManager();
    /**
     * A plain ArrayList iterated directly by the notify methods, so a listener must not add or
     * remove listeners from inside a callback or the iterator throws
     * ConcurrentModificationException.
     */
    private static List<InstallStateListener> listeners = new ArrayList<>();
    private static boolean debugLogging;
    /**
     * Created lazily by getAppUpdateManager2 and reused afterwards.
     */
    private static AppUpdateManager appUpdateManager;
    /**
     * Null until init; the check and completeUpdate methods do nothing before then.
     */
    private static Context appContext;
    /**
     * Lets LatestInfoCallback reach the private notifyUpdateInfo.
     */
    public static void dispatchUpdateInfo(UpgradeManager um,AppUpdateInfo upInfo) {
        um.notifyUpdateInfo(upInfo);
    }
    public static void setLatestUpdateInfo(AppUpdateInfo upInfo) {
        latestUpdateInfo = upInfo;
    }
    /**
     * Replaced by each check that goes through LatestInfoCallback or CallbackForwarder, with null
     * when the check fails.
     */
    private static AppUpdateInfo latestUpdateInfo;
    private void notifyUpdateInfo(AppUpdateInfo upInfo) {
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
    /**
     * Reads both byte counts once, so every listener gets the same values.
     */
    private void notifyDownloading(InstallState installState) {
        long bytesDownloaded = installState.bytesDownloaded();
        long totalBytesToDownload = installState.totalBytesToDownload();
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

    /**
     * Duplicates, judged by equals, are ignored, so each listener is called once per event.
     */
    public void addListener(InstallStateListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    public void removeListener(InstallStateListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listeners.remove(listener);
    }

    /**
     * The result is stored and broadcast to listeners through onUpdateInfoChanged.
     */
    public void checkForUpdate() {
        Context context = appContext;
        if (context != null) INSTANCE.fetchUpdateInfo(
                context,
                new LatestInfoCallback());
    }

    /**
     * The result is stored and then given only to callback; listeners are not notified.
     */
    public void checkForUpdateWithCallback(CheckCallback callback) {
        Context context = appContext;
        if (context != null) INSTANCE.fetchUpdateInfo(context, new CallbackForwarder(callback));
    }

    /**
     * Exactly one of the success, failure or cancel listeners reaches callback, with the info or
     * null; the complete listener only logs. If building the task throws, callback gets null right
     * away.
     */
    private void fetchUpdateInfo(Context ctx, CheckCallback callback) {
        try {
            this.logDebug("checkUpdate");
            AppUpdateManager manager = getAppUpdateManager2(ctx);
            // Throws when no manager exists, which the catch below turns into a null result.
            Intrinsics.checkNotNull(manager);
            Task<AppUpdateInfo> appUpdateInfo = manager.getAppUpdateInfo();
            Intrinsics.checkNotNullExpressionValue(appUpdateInfo, "getAppUpdateManager(context)!!.appUpdateInfo");
            kotlin.jvm.functions.Function1 adapter = new CheckUpdateAdapter(callback);
            appUpdateInfo.addOnSuccessListener((info) -> {
                    adapter.invoke(info);
            });
            appUpdateInfo
            .addOnFailureListener((exception) -> {
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(exception, "it");
                INSTANCE.logDebug("check update fail: " + exception);
                callback.onCheckResult(null);
            });
            appUpdateInfo
            .addOnCanceledListener(() -> {
                Intrinsics.checkNotNullParameter(callback, "$callback");
                INSTANCE.logDebug("check update cancel");
                callback.onCheckResult(null);
            });
            appUpdateInfo
            .addOnCompleteListener((it) -> {
                Intrinsics.checkNotNullParameter(it, "it");
                INSTANCE.logDebug("check update complete");
            });
        } catch (Throwable tr) {
            logError("umca",tr);
            callback.onCheckResult(null);
        }
    }

    /**
     * The manager is built from the application context and cached in a static field, so later
     * calls ignore the context passed in.
     */
    public AppUpdateManager getAppUpdateManager2(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (appUpdateManager == null) appUpdateManager = AppUpdateManagerFactory.create(context.getApplicationContext());
        return appUpdateManager;
    }

    public AppUpdateInfo getLatestUpdateInfo() {
        return latestUpdateInfo;
    }

    /**
     * Every state goes to onStateChanged first; statuses 1 to 6 and 11 then trigger one specific
     * callback, and any other status, such as 10, triggers none.
     */
    static private void onInstallStateUpdate(InstallState installState) {
        Intrinsics.checkNotNullParameter(installState, "installState");
        INSTANCE.logDebug("install  state = " + installState);
        INSTANCE.notifyStateChanged(installState);
        int status = installState.installStatus();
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
     * Must run before any check, since checks do nothing while appContext is null; it also sets
     * the debug flag that gates all logging.
     */
    public void init(Application context, boolean debug) {
        Intrinsics.checkNotNullParameter(context, "context");
        appContext = context;
        debugLogging = debug;
        AppUpdateManager appUpdateManager = getAppUpdateManager2(context);
        if (appUpdateManager != null) appUpdateManager.registerListener((installState) -> {

                onInstallStateUpdate(installState);
        });
    }
    /**
     * Asks Play to install an update already downloaded through the flexible flow; failures are
     * only logged.
     */
    public void completeUpdate() {
        try {
            Context context = appContext;
            if (context != null) {
                AppUpdateManager manager = INSTANCE.getAppUpdateManager2(context);
                if (manager != null) manager.completeUpdate();
            }
        } catch (Throwable tr) {
            logError("umia",tr);
        }
    }

    /**
     * Writes at error level under a fixed tag, and only when init enabled debugging.
     */
    public void logDebug(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        if (debugLogging) {
            Log.e("UpgradeManger", msg);
        }
    }

    /**
     * Gated by the same debug flag as logDebug.
     */
    public void logError(String msg, Throwable e) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(e, "e");
        if (debugLogging) {
            Log.e("UpgradeManger", msg, e);
        }
    }
}

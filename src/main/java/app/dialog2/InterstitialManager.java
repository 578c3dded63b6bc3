package app.dialog2;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;

import app.util2.PermissionManager;

/**
 * The app's side of the permission guide (app.util2.PermissionManager): whether this device has
 * auto-start or battery-protection settings that stop step counting while off, the states that
 * the guide dialogs and pages observe, and the calls that open those settings.
 */
public class InterstitialManager {
    private static InterstitialManager instance;
    /** Set while the auto-start (first) or battery-protection (second) settings page opened from the guide is showing. */
    public static boolean firstSlotShown = false;
    public static boolean secondSlotShown = false;
    private final PermissionManager manager = PermissionManager.getInstance();

    private InterstitialManager(Context context) {
        // The bundled or cached guide config; the online check is left to the guide library.
        manager.loadPermissionData(context);
    }

    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialManager(context.getApplicationContext());
        }
        return instance;
    }

    /** True once the guide's online check found this device's settings pages. */
    public LiveData<Boolean> getEnabledState() {
        return PermissionManager.onlineCheckResult;
    }

    /** True once this device's settings pages are known. */
    public LiveData<Boolean> getStateData() {
        return manager.initializedLiveData;
    }

    /** True while an in-app guide page is open for the requested setting. */
    public LiveData<Boolean> getLoadingState() {
        return manager.guideShown;
    }

    public LiveData<Integer> getErrorState() {
        return manager.statusLiveData;
    }

    /** The auto-start settings page is known. */
    public boolean isFirstSlotActive() {
        return manager.hasAutoPermission();
    }

    /** The battery-protection settings page is known. */
    public boolean isSecondSlotActive() {
        return manager.hasProtectPermission();
    }

    /** Opens the auto-start settings (or their guide). */
    public void onActivityCreated(Activity activity) {
        firstSlotShown = true;
        manager.requestAutoPermission(activity);
    }

    /** Opens the battery-protection settings (or their guide). */
    public void onActivityDestroyed(Activity activity) {
        secondSlotShown = true;
        manager.requestProtectPermission(activity);
    }

    /** An in-app guide page is still open, so the guide dialog shows no toast. */
    public boolean isMainAdPending() {
        return Boolean.TRUE.equals(manager.guideShown.getValue());
    }

    /** Whether a setting that stops step counting can be opened on this device. */
    public boolean isCounting(Context context, boolean withProtect) {
        return manager.hasAutoPermission() || (withProtect && manager.hasProtectPermission());
    }

    /** Opens the first such setting: auto-start, else battery protection. */
    public void stopCounting(Activity activity) {
        if (manager.hasAutoPermission()) {
            manager.requestAutoPermission(activity);
        } else {
            manager.requestProtectPermission(activity);
        }
    }

    /** A guide page opens: its result is not known yet. */
    public static void resetFlags() {
        PermissionManager.getInstance().statusLiveData.postValue(null);
    }

    /** A guide page closed: nothing is pending any more. */
    public static void clearPendingFlags() {
        firstSlotShown = false;
        secondSlotShown = false;
        PermissionManager.getInstance().resetLiveData();
    }
}

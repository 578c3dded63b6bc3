/*
 * Receives a check's AppUpdateInfo, or null when the check failed, was canceled or threw.
 */
package app.update;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface CheckCallback {

    void onCheckResult(AppUpdateInfo updateInfo);
}

/*
 * Adapts a CheckCallback to a Kotlin one-argument function for the Play task's success listener:
 * invoke casts its argument to AppUpdateInfo, logs its description, forwards it and returns Unit.
 */
package app.update;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import com.google.android.play.core.appupdate.AppUpdateInfo;

final class CheckUpdateAdapter extends Lambda implements kotlin.jvm.functions.Function1 {
    final CheckCallback callback;

    CheckUpdateAdapter(CheckCallback callback) {
        super(1);
        this.callback = callback;
    }
    public final void onUpdateInfoLoaded(AppUpdateInfo info) {
        UpgradeManager.INSTANCE.logDebug(
                UpdateStatus.INSTANCE.describe(info));
        callback.onCheckResult(info);
    }

    @Override
    public Object invoke(Object p1) {
        onUpdateInfoLoaded((AppUpdateInfo)p1);
        return Unit.INSTANCE;
    }
}

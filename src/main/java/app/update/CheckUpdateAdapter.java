package app.update;

import hh.t_2;
import th.l_2;

import ra.a_2;

/**
 * Logs a description of the loaded info, then passes it on unchanged.
 */
final class CheckUpdateAdapter extends l_2 implements sh.l_2 {
    final CheckCallback callback;

    CheckUpdateAdapter(CheckCallback callback) {
        super(1);
        this.callback = callback;
    }
    public final void onUpdateInfoLoaded(a_2 info) {
        UpgradeManager.INSTANCE.logDebug(
                UpdateStatus.INSTANCE.describe(info));
        callback.onCheckResult(info);
    }

    @Override
    public Object invoke(Object p1) {
        onUpdateInfoLoaded((a_2)p1);
        return t_2.a;
    }
}

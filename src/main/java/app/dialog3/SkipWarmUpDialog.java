/*
 * Variant of DrivePermissionDialog with its own layout that, when dismissed without a recorded
 * click, sends a local broadcast for the inherited cancelIntentAction. The constructor arguments
 * go straight to the parent.
 */
package app.dialog3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import dialog.DrivePermissionDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class SkipWarmUpDialog extends DrivePermissionDialog {

    public SkipWarmUpDialog(Context context, boolean isShowDialog, String dialogTag, boolean waitForBroadcast, String broadcastAction) {
        super(context, isShowDialog, dialogTag, waitForBroadcast, broadcastAction);
        // Send the configured local broadcast once the dialog goes away
        setOnDismissListener(dialog -> {
            // clicked and cancelIntentAction are inherited; a null or empty action sends nothing,
            // and the instanceof check guards the cast below.
            if (!this.clicked && dialog instanceof SkipWarmUpDialog
                    && !TextUtils.isEmpty(this.cancelIntentAction)) {
                Intent dialogBroadcast = new Intent(this.cancelIntentAction);
                // A LocalBroadcastManager broadcast reaches only receivers registered with that
                // manager inside this app process.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(((SkipWarmUpDialog) dialog).getContext())
                        .sendBroadcast(dialogBroadcast);
            }
        });
    }

    /**
     * Layout resource this subclass supplies to the parent through the getLayoutResId hook.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_confirm_skip_warm_up;
    }
}

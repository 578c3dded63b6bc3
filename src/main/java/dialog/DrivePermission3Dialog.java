/*
 * Permission dialog with the same continue, confirm and cancel handling as DrivePermissionDialog,
 * drawn from dialog_drive_permission3, which therefore must hold the continue and confirm views.
 */
package dialog;

import android.content.Context;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class DrivePermission3Dialog extends DrivePermissionDialog {

    public DrivePermission3Dialog(Context context, boolean openSettingsOnConfirm, String confirmIntentAction, boolean showPromptHtml, int tryTimes, String cancelIntentAction) {
        super(context, openSettingsOnConfirm, confirmIntentAction, showPromptHtml, tryTimes, cancelIntentAction);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_drive_permission3;
    }

}

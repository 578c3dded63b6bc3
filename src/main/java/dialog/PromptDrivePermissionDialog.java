/*
 * Permission dialog showing the prompt_drive_permission text in the dialog_drive_permission3
 * layout, with the parent's continue, confirm and cancel handling.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PromptDrivePermissionDialog extends DrivePermissionDialog {


    public PromptDrivePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmIntentAction, String cancelIntentAction) {
        // showPromptHtml is forced false, so neither the base HTML prompt nor the parent's text is
        // applied before bindPrompt here sets the prompt.
        super(context, openSettingsOnConfirm, confirmIntentAction, false, cancelIntentAction);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_drive_permission3;
    }

    @Override
    protected void bindPrompt(View rootView) {
        super.bindPrompt(rootView);
        TextView tvPrompt = rootView.findViewById(R.id.tv_prompt);
        tvPrompt.setText(R.string.prompt_drive_permission);
    }
}

/*
 * Permission dialog that adds a continue button behaving like cancel: it sends the cancel action,
 * if any, and dismisses. Other buttons fall through to the base handling.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class DrivePermissionDialog extends BasePermissionDialog {

    public DrivePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmIntentAction, boolean showPromptHtml, int tryTimes, String cancelIntentAction) {
        super(context, openSettingsOnConfirm, confirmIntentAction, showPromptHtml, tryTimes, cancelIntentAction);
    }

    public DrivePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmIntentAction, boolean showPromptHtml, String cancelIntentAction) {
        super(context, openSettingsOnConfirm, confirmIntentAction, showPromptHtml, cancelIntentAction);
    }

    @Override
    protected void bindViews(View rootView) {
        // Runs inside the base constructor, so the layout must contain tv_continue_button or this
        // throws.
        rootView.findViewById(R.id.tv_continue_button).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_drive_permission2;
    }

    @Override
    protected void bindPrompt(View rootView) {
        super.bindPrompt(rootView);
        TextView tvPrompt = rootView.findViewById(R.id.tv_prompt);
        // Replaces the HTML text the base constructor just set, so with showPromptHtml true the
        // prompt shows drive_not_selected. With false, neither constructor changes the layout's
        // text.
        if (showPromptHtml) {
            tvPrompt.setText(R.string.drive_not_selected);
        }
    }

    @Override
    public void onClick(View v) {
        clicked = true;
        // Continue is handled here because the base switch would return on an unknown id without
        // dismissing.
        if (v.getId() != R.id.tv_continue_button) {
            super.onClick(v);
        } else {
            if (!TextUtils.isEmpty(cancelIntentAction)) {
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(cancelIntentAction));
            }
            dismiss();
        }
    }

}

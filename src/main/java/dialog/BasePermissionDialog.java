/*
 * Shows a bottom-anchored permission prompt. Its confirm button either opens the app settings
 * screen or sends a local broadcast, and its optional cancel button sends another broadcast. The
 * constructor inflates the layout from getLayoutResId and then calls bindViews and bindPrompt, so
 * subclasses change the layout, extra buttons and prompt text through those hooks. onClick handles
 * the clicks and dismisses the dialog.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.util.StepUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class BasePermissionDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    /**
     * Set in the constructor; when true, the confirm button opens app settings and
     * confirmIntentAction is ignored.
     */
    boolean openSettingsOnConfirm = false;
    String confirmIntentAction = "";
    protected String cancelIntentAction = "";
    final protected boolean showPromptHtml;
    /**
     * Set to true on any click that reaches onClick, including ids that leave the dialog open.
     */
    protected boolean clicked = false;

    public BasePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmIntentAction, boolean showPromptHtml, int tryTimes, String cancelIntentAction) {
        super(context, R.style.BottomDialogStyle);
        // Assigned before the hooks run, because bindPrompt overrides read it while this
        // constructor is still executing.
        this.showPromptHtml = showPromptHtml;
        this.clicked = false;

        View v = LayoutInflater.from(context).inflate(getLayoutResId(), null);

        bindViews(v);

        // The confirm button must exist in every layout; the cancel button is optional and is
        // wired only when found.
        v.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        View tvCancel = v.findViewById(R.id.tv_cancel_button);
        if (tvCancel != null) {
            tvCancel.setOnClickListener(this);
        }

        TextView tvPrompt = v.findViewById(R.id.tv_prompt);
        if (showPromptHtml) {
            Resources res = context.getResources();
            // The HTML prompt formats a second string resource into the tips text; a subclass's
            // bindPrompt, which runs next, may overwrite it.
            tvPrompt.setText(Html.fromHtml(res.getString(R.string.permission_remind_tips, res.getString(R.string.amazon_company))));
        }
        bindPrompt(v);

        setView(v);

        setCanceledOnTouchOutside(false);

        this.openSettingsOnConfirm = openSettingsOnConfirm;
        this.confirmIntentAction = confirmIntentAction;
        this.cancelIntentAction = cancelIntentAction;
    }

    public BasePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmIntentAction, boolean showPromptHtml, String cancelIntentAction) {
        this(context, openSettingsOnConfirm, confirmIntentAction, showPromptHtml, -1, cancelIntentAction);
    }

    protected int getLayoutResId() {
        return R.layout.dialog_drive_permission;
    }

    protected void bindViews(View rootView) {

    }

    protected void bindPrompt(View rootView) {

    }


    @Override
    public void onClick(View v) {
        clicked = true;
        // Cancel broadcasts only a non-empty action; ids without a case return early and leave the
        // dialog open.
        switch (v.getId()) {
            case R.id.tv_cancel_button:
                if (!TextUtils.isEmpty(cancelIntentAction)) {
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(cancelIntentAction));
                }
                break;
            case R.id.tv_confirm_button:
                if (openSettingsOnConfirm) {
                    StepUtils.openAppSettings(v.getContext());
                } else if (!TextUtils.isEmpty(confirmIntentAction)) {
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(confirmIntentAction));
                }
                break;
            default:
                return;
        }
        dismiss();
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            // Full width at the bottom with a transparent background, so only the inflated layout
            // is visible.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

}

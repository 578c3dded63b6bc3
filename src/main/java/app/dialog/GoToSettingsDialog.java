/*
 * Shows a bottom-anchored dialog with settings steps, based on BaseDialog. Tapping confirm sends a
 * local broadcast with the action string given to the constructor. Dismissing the dialog finishes
 * the host when it is a MainActivity, unless dismissKeepingActivity was used.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.widgets.BaseDialog;

public class GoToSettingsDialog extends BaseDialog {
    /**
     * The first constructor string; an empty value means confirm sends nothing.
     */
    private String action = "";
    /**
     * Set only when the context is an Activity; otherwise dismiss finishes nothing.
     */
    private Activity hostActivity;
    /**
     * 0 lets dismiss finish a MainActivity host; dismissKeepingActivity sets it to 1 and nothing
     * resets it.
     */
    private int skipFinish = 0;
    public GoToSettingsDialog(Context context, String s, String s1) {
        super(context, s, s1);
        if(context instanceof Activity)
            hostActivity = (Activity)context;
        action = s;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity_permission_gotoset;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(hostActivity != null && hostActivity instanceof MainActivity) {
            if(skipFinish == 0)
                hostActivity.finish();
        }
    }

    @Override
    protected void initView(View view) {
        TextView tv_prompt = view.findViewById(R.id.tv_prompt);
        if(tv_prompt != null) {
            // Both decoded substrings are removed from the prompt, and the result is set as plain
            // text.
            String c = tv_prompt.getContext().getString(R.string.permission_activity_prompt).replace(TextDecoder.decode("T2I-","testflag"),"").replace(TextDecoder.decode("Ty8WPg==","testflag"),"");
            tv_prompt.setText(c);
        }
        TextView tv_step_2 = view.findViewById(R.id.tv_step_2);
        // API level 30 and above gets the _11 wording of the step.
        tv_step_2.setText((Build.VERSION.SDK_INT >= 30)? R.string.permission_dialog_step_settings_swtich_on_permissions_11 :R.string.permission_dialog_step_settings_swtich_on_permissions);
        View tv_cancel_button = view.findViewById(R.id.tv_cancel_button);

        if(tv_cancel_button != null) {
            tv_cancel_button.setVisibility(View.GONE);
        }
    }
    public void dismissKeepingActivity() {
        skipFinish =1;
        dismiss();
    }
    @Override
    public void onClick(View view) {
        // clicked is set for a click on any view, not only the confirm button.
        clicked = true;
        int id = view.getId();
        if (id == R.id.tv_confirm_button) {
           // The confirm branch only broadcasts; it does not dismiss the dialog itself.
           if(!TextUtils.isEmpty(action)) {
              LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(action));
           }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();

        if (window != null) {
            // Full width with content height, pinned to the bottom over a no_color background.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}

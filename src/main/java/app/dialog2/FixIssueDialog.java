/*
 * Guide dialog that inflates dialog_fix_issue and, on each resume, rewrites its content text when
 * either the protect-app row or the auto-start row inherited from BaseGuideDialog is visible. The
 * new text joins the protect_app string, a decoded string, and disable_power_manage formatted with
 * the app name.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.lifecycle.TextDecoder;
import app.util.LocaleUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

public class FixIssueDialog extends BaseGuideDialog {

    private TextView contentView;

    /**
     * Static factory: the title is stored through setTitleArgument before the caller shows the
     * dialog.
     */
    public static FixIssueDialog createWithTitle(String title) {
        FixIssueDialog dialog = new FixIssueDialog();
        dialog.setTitleArgument(title);
        return dialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fix_issue;
    }

    @Override
    protected int initViews(Context context, View view) {
        // Runs before the view lookup, so it precedes any string this dialog reads.
        LocaleUtils.ensureLanguage(context, MainActivity.localeSetting);
        contentView = view.findViewById(R.id.tv_fix_content);
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the rewrite when no context is attached. contentView comes from
        // initViews, so the views must be initialized before this runs.
        if (getContext() != null && (protectAppRow.getVisibility() == View.VISIBLE || autoStartRow.getVisibility() == View.VISIBLE)) {
            String protectApp = getContext().getString(R.string.protect_app);
            String newContent = protectApp +
                    TextDecoder.decode("XSA=", "testflag") +
                    getContext().getString(R.string.disable_power_manage, getContext().getString(R.string.str_pedometer));
            contentView.setText(newContent);
        }
    }
}

/*
 * Shows a bottom-anchored permission prompt from BaseDialog. Two decoded substrings in the prompt
 * are swapped for other decoded strings, and the text is rendered as HTML. The cancel button is
 * hidden but keeps its place.
 */
package app.dialog;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.widgets.BaseDialog;

public class PermissionDialog extends BaseDialog {
    public PermissionDialog(Context context, String s, String s1) {
        super(context,s,s1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity_permission;
    }

    @Override
    protected void initView(View view) {
        TextView textView = view.findViewById(R.id.textView);
        String c;
        if(textView != null) {
            // The result goes through Html.fromHtml, so any markup in the string or in its
            // replacements is rendered as styling.
            c = textView.getContext().getString(R.string.permission_activity_prompt).replace(TextDecoder.decode("T2I-","testflag"), TextDecoder.decode("T2YbbgYgCm8CbxUgWyBIIyQ2AEIARHg-","testflag")).replace(TextDecoder.decode("Ty8WPg==","testflag"), TextDecoder.decode("Ty8Sbxx0Pg==","testflag"));
            textView.setText(Html.fromHtml(c));
        }
        View tv_cancel_button = view.findViewById(R.id.tv_cancel_button);

        if(tv_cancel_button != null) {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used in
            // GoToSettingsDialog.
            tv_cancel_button.setVisibility(View.INVISIBLE);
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

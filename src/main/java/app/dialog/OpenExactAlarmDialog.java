/*
 * A bottom-anchored dialog that shows an HTML-formatted prompt about exact alarms, with a confirm
 * button and a close icon. Confirm sets the static confirmed flag, records the confirmation
 * through Logger and dismisses; close only dismisses. Because confirmed is static, every instance
 * shares it, and nothing in this class sets it back to false.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.SpanText;

import app.alarm.Logger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class OpenExactAlarmDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    private TextView confirmButton;
    private ImageView closeView;
    private TextView promptView;

    public OpenExactAlarmDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_open_exactalarm, null);
        bindViews(view);
        configure();
        setView(view);
    }

    private void bindViews(View view) {
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm_button);
        closeView = (ImageView) view.findViewById(R.id.iv_close);
        promptView = (TextView) view.findViewById(R.id.tv_prompt);;

        if (getContext() != null) {
            // The prompt resource goes through SpanText.toHtmlText, so markup in the string is
            // rendered.
            promptView.setText(SpanText.toHtmlText(getContext(), getContext().getString(R.string.open_exactalarm_prompt)));
        }

        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void configure() {
        // Touching outside does not close the dialog; only the two buttons, or whatever else
        // dismisses it, close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Static, so callers can read it after the dialog is gone.
     */
    public static boolean confirmed = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                break;
            case R.id.tv_confirm_button:
                confirmed = true;
                Logger.recordConfirm(getContext());
                break;
            default:
                // Clicks from any other view return without dismissing.
                return;
        }

        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Spans the full width at the bottom, with the no_color resource in place of the
            // default dialog frame.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}

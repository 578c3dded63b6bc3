/*
 * Shows a prompt with confirm and cancel buttons; confirm hands the view's context to
 * NotificationHelper.openAppSettings, and both buttons then dismiss the dialog. Outside taps do
 * not close it, and onStart wraps the window around the content on a transparent background.
 */
package app.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.web.NotificationHelper;

public class MusicPermissionDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    public MusicPermissionDialog(Context context) {
        super(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_music_permission, null);
        dialogView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        TextView promptView = (TextView) dialogView.findViewById(R.id.tv_prompt);
        // The prompt is built from one string resource that takes a second string resource as its
        // format argument.
        promptView.setText(context.getString(2131886526, context.getString(2131886159)));
        setView(dialogView);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm_button) {
            NotificationHelper.openAppSettings(v.getContext());
        }
        // Both buttons share this handler, so every tap, confirm or cancel, closes the dialog.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}

/*
 * Shows a confirm/cancel quit dialog that saves a boolean preference and sends a local broadcast
 * once per dismissal. Either button logs an event carrying its name, marks the dismissal handled,
 * records the exit and then dismisses. Any other dismissal records the exit from onDismiss
 * instead.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lifecycle.TextDecoder;
import app.util.StepUtils;
import app.util.EventLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class QuitSafeDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Stops onDismiss from recording the exit a second time after a button already did.
     */
    boolean handled = false;

    public QuitSafeDialog(Context context) {
        super(context);

        View content = LayoutInflater.from(context).inflate(R.layout.dialog_quit_safe, null);
        content.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        content.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(content);
        // Outside touches cannot close it; the back key still can, and that path records the exit
        // in onDismiss.
        setCanceledOnTouchOutside(false);

        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel_button || v.getId() == R.id.tv_confirm_button) {
            // Defaults to the confirm button's name and switches to the cancel name below.
            String buttonName = TextDecoder.decode("lKHa5dya","testflag");
            if (v.getId() == R.id.tv_cancel_button) {
                buttonName = TextDecoder.decode("loXH6eWt","testflag");
            }
            EventLogger.logEventWithTimestamp(getContext(), TextDecoder.decode("lILN5fW7","testflag"),
                    TextDecoder.decode("mqbi5t6hgIDu5eC6g7zW582X","testflag"), buttonName, null);

            handled = true; recordExit(); dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(!handled)
          recordExit();
    }

    /**
     * Both button choices and plain dismissals end here, saving the flag as true and notifying
     * local receivers.
     */
    private void recordExit() {
        StepUtils.saveBooleanPref(getContext(), TextDecoder.decode("GGUNXwN1AHQxdRRlZA==","testflag"), true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEYuUmJUbUMTSTdLOlEmSVQ=","testflag")));
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Sized to its content over a transparent window background.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}

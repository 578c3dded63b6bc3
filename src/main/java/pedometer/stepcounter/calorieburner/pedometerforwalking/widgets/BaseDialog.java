/*
 * Dialog base class. onCreate removes the title, inflates the subclass layout, wires the optional
 * confirm and cancel buttons to this listener, then lets initView set up the rest. A button click
 * sets clicked, sends the matching action as a local broadcast to receivers in this process, and
 * dismisses the dialog.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Base of the permission prompts: inflates the subclass layout, and its confirm and cancel buttons
 * send the local broadcast actions given to the constructor, then close the dialog.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private final String confirmAction;
    private final String cancelAction;
    /** True once any button was used. */
    protected boolean clicked = false;

    public BaseDialog(Context context, String confirmAction, String cancelAction) {
        super(context);
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since the window refuses feature
        // requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(view);
        View confirm = view.findViewById(R.id.tv_confirm_button);
        // Layouts without one of the buttons are allowed; the missing one is simply not wired.
        if (confirm != null) {
            confirm.setOnClickListener(this);
        }
        View cancel = view.findViewById(R.id.tv_cancel_button);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
        initView(view);
    }

    @Override
    public void onClick(View view) {
        clicked = true;
        int id = view.getId();
        // Any other view routed here maps to no action; like a null or empty action it sends
        // nothing and only closes the dialog.
        String action = id == R.id.tv_confirm_button ? confirmAction : id == R.id.tv_cancel_button ? cancelAction : null;
        if (!TextUtils.isEmpty(action)) {
            LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(action));
        }
        dismiss();
    }
}

/*
 * Same bottom-dialog setup as BaseBottomDialog, but a tap outside the dialog does not close it.
 * The constructor inflates and binds the subclass layout before any subclass initializer runs.
 * onStart logs the screen name and stretches the window full width at the bottom with a no_color
 * background.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.util.EventLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public abstract class NonCancelableBottomDialog extends AlertDialog {
    protected final DialogCallback listener;

    public NonCancelableBottomDialog(Context context, DialogCallback listener) {
        super(context, R.style.BottomUpDialog);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        bindViews(view);
        setView(view);
        // Only outside taps are blocked. setCancelable is not called, so the back key follows the
        // AlertDialog default.
        setCanceledOnTouchOutside(false);
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    protected abstract String getScreenName();

    @Override
    public void onStart() {
        super.onStart();
        EventLogger.logMessage(getContext(), getScreenName());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            // This runs inside super.dismiss() for subclasses, so onDismiss reaches the listener
            // before any callback a subclass fires after its own dismiss call.
            listener.onDismiss();
        }
    }
}

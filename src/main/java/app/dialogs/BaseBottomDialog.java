/*
 * Base for alert dialogs pinned to the bottom of the screen. The constructor inflates the subclass
 * layout, lets the subclass bind its views and installs the view. getLayoutId and bindViews
 * therefore run before the subclass's field initializers and constructor body. onStart logs the
 * screen name and sizes the window, and dismiss notifies the listener after closing.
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

public abstract class BaseBottomDialog extends AlertDialog {
    protected boolean isAnimated = true;
    protected boolean isCancelable = true;
    protected boolean isDraggable = true;
    protected final DialogCallback listener;
    protected int bottomOffset = 0;

    public BaseBottomDialog(Context context, DialogCallback listener) {
        super(context, R.style.BottomUpDialog);
        this.listener = listener;
        // With a null parent, the layout_ sizes of the root element are not applied; the window
        // size set in onStart decides the width instead.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        bindViews(view);
        setView(view);
        // Tapping outside cancels this dialog, which is the one setting that differs from
        // NonCancelableBottomDialog.
        setCanceledOnTouchOutside(true);
    }


    protected abstract int getLayoutId();

    protected abstract void bindViews(View view);

    protected abstract String getScreenName();

    @Override
    public void onStart() {
        super.onStart();
        EventLogger.logMessage(getContext(), getScreenName());
        Window window = getWindow();
        // getWindow can be null, in which case the layout, gravity and background are left as the
        // style sets them.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A null listener is allowed; dismiss then only closes the dialog.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}

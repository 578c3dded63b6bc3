/*
 * Base class for dialog fragments that subclasses fill with a layout and a setup hook, with small
 * overridable hooks for height, gravity, cancel behaviour and window animations. The framework
 * calls onCreateDialog first, which removes the title and applies the cancel settings.
 * onCreateView then inflates the subclass layout and passes it to setupView, onActivityCreated may
 * zero the window animations, and onStart sizes and positions the window. showSafe and
 * dismissSafely wrap showing and dismissing so that failures print a stack trace instead of
 * propagating.
 */
package app.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lifecycle.TextDecoder;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Layout inflated in onCreateView; the container supplies layout params only, since the view
     * is not attached to it.
     */
    public abstract int getLayoutRes();
    /**
     * Called after inflation on every view creation, with the inflater's context; subclasses bind
     * and fill their views here.
     */
    public abstract void setupView(View rootView, Context context);

    /**
     * Height passed to Window.setLayout in onStart; the width is always MATCH_PARENT.
     */
    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
    /**
     * Applied to the Dialog in onCreateDialog, together with the touch-outside setting below.
     */
    public boolean isCancelable() { return true; }

    public boolean isCanceledOnTouchOutside() { return true; }

    /**
     * When true, onActivityCreated sets the window's animation style to 0.
     */
    public boolean shouldDisableAnimations() { return true; }

    /**
     * Default anchors the window to the bottom edge, centred horizontally; applied in onStart.
     */
    public int getGravity() { return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; }

    // Falls back to adding the dialog through a transaction if showing it fails
    public final void showSafe(FragmentManager manager) {
        // Throws at once if manager is null, before any attempt to show.
        Intrinsics.checkNotNullParameter(manager, TextDecoder.decode("FXIVZx9lB3QjYQlhAWVy", "testflag"));
        try {
            // If show throws, the dialog is added through a transaction tagged with the class's
            // simple name. A failure there is printed and swallowed, so the dialog may not appear.
            show(manager, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FragmentTransaction ft = manager.beginTransaction();
                Intrinsics.checkNotNullExpressionValue(ft, TextDecoder.decode("FXIVZx9lB3QjYQlhAWUdLgVlVmlcVC1hGnMEYwdpG25bKQ==", "testflag"));
                ft.add(this, getClass().getSimpleName());
                // commitAllowingStateLoss lets the add go through after the host has saved its
                // state, where a plain commit would throw.
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public final void dismissSafely() {
        try {
            // Allowing state loss keeps dismissal from failing once state has been saved; any
            // other exception is printed and ignored.
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, TextDecoder.decode("Gm4SbBN0DHI=", "testflag"));
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        Intrinsics.checkNotNullExpressionValue(rootView, TextDecoder.decode("BWkRdw==", "testflag"));
        Context context = inflater.getContext();
        Intrinsics.checkNotNullExpressionValue(context, TextDecoder.decode("Gm4SbBN0DHJAYwhuEmUXdA==", "testflag"));
        setupView(rootView, context);
        return rootView;
    }

    @Override
    public void onStart() {
        try {
            // super.onStart is inside the try as well, so any failure during start or window setup
            // only prints a trace.
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    // The width fills the screen; the height comes from getDialogHeight, which is
                    // WRAP_CONTENT unless a subclass overrides it.
                    window.setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            getDialogHeight()
                    );
                    window.setGravity(getGravity());
                    window.setBackgroundDrawable(ContextCompat.getDrawable(window.getContext(), R.color.no_color));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onCreateDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, TextDecoder.decode("AHUEZQAuBm4tcgJhEmUraQZsXmcacz52EWQsbgB0FW4QZSd0E3QMKQ==", "testflag"));
        Window window = dialog.getWindow();
        if (window != null) {
            // A window feature must be requested before content is set, which is why this is done
            // at dialog creation and not in onStart.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (shouldDisableAnimations()) {
            Dialog dialog = getDialog();
            // If the dialog or its window is null, attr stays null and the animations are left
            // unchanged.
            WindowManager.LayoutParams attr = dialog != null ? dialog.getWindow() != null? dialog.getWindow().getAttributes() : null : null;
            if (attr != null) {
                attr.windowAnimations = 0;
            }
        }
    }
}

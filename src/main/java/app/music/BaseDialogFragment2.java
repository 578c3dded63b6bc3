/*
 * A dialog-fragment base class that sizes its window when it starts and wraps showing and
 * dismissing in catch-all handlers. onStart sets the window width from a fraction of the screen's
 * dp width, capped at 400dp, and the height from the constant -2. showSafely falls back to a
 * state-loss commit when show throws. Every caught exception is only printed.
 */
package app.music;

import android.app.Dialog;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.web.DisplayHelper;

public abstract class BaseDialogFragment2 extends androidx.fragment.app.DialogFragment {
    /**
     * Fraction of the screen width, in dp, that the dialog takes before the 400dp cap applies.
     */
    private float dialogWidthRatio = 0.83f;

    @Override
    public void onStart() {
        try {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog == null) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            DisplayHelper displayHelper = DisplayHelper.instance;
            // For example, a 360dp-wide screen gives 360 × 0.83 = 298.8dp. A 600dp-wide screen
            // gives 498dp, which the cap below cuts to 400dp.
            float width = displayHelper.getScreenWidthDp(activity) * this.dialogWidthRatio;
            if (width > 400) {
                width = 400f;
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // The width is worked out in dp and turned into pixels only here, because
                // setLayout takes pixels.
                window.setLayout(displayHelper.dpToPx(activity, width), -2);
                window.setBackgroundDrawableResource(17170445);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses without failing when the fragment's state is already saved; any exception is
     * printed and swallowed.
     */
    public final void dismissSafely() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The simple class name serves as the fragment tag. If show throws, the fragment is added
     * through a new transaction committed with state loss allowed; a second failure is printed and
     * dropped.
     */
    public final void showSafely(FragmentManager fm) {
        try {
            show(fm, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, getClass().getSimpleName());
                ft.commitAllowingStateLoss();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }
}

/*
 * Shows a bottom sheet fragment whose subclasses supply the layout and view binding, with
 * overridable hooks for cancel behaviour, window animations and full-screen sizing. onCreateDialog
 * sets up the dialog, onCreateView inflates the layout and calls bindView, and onActivityCreated
 * can clear window animations. onStart then clears the window background and finds the
 * BottomSheetBehavior on the sheet's parent. It stores that behavior, registers sheetCallback and
 * requests state 3. The callback requests state 3 again whenever the sheet reports state 1.
 * showSafely and dismissSafely print any exception instead of throwing it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Null until onStart finds it, and stays null if the sheet's parent has no CoordinatorLayout
     * params carrying a BottomSheetBehavior; getBehavior and sheetCallback both read it.
     */
    private BottomSheetBehavior<?> behavior;
    /**
     * Read in onCreateDialog, where the result goes to setCancelable.
     */
    public boolean isCancelableOnBack () {
        return true;
    }
    /**
     * Read in onCreateDialog, where the result goes to setCanceledOnTouchOutside.
     */
    public boolean isOutsideTouchCancelable () {
        return true;
    }
    /**
     * Any exception from dismissAllowingStateLoss is printed and swallowed rather than thrown.
     */
    public final void dismissSafely() {
        try {
            dismissAllowingStateLoss();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Inflated in onCreateView against the container with attachToRoot false, so the root's layout
     * params are resolved but the view is not attached there.
     */
    public abstract int getLayoutRes() ;

    /**
     * Returns null before onStart or when the lookup failed, so callers must check for null as
     * sheetCallback does; a null argument throws NullPointerException.
     */
    public static final BottomSheetBehavior getBehavior(BaseBottomSheetDialogFragment dialog) { return dialog.behavior; }

    /**
     * Called after inflation and the optional resizing, before the view is returned, so the view
     * is not yet inside the dialog.
     */
    public abstract void bindView(View view, Context context) ;

    /**
     * Checked in onActivityCreated; true sets the window's windowAnimations to 0.
     */
    public boolean shouldRemoveAnimations() {
        return true;
    }

    /** Whether the sheet's view is stretched to the screen height; false keeps the layout's height. */
    public boolean getIsViewMatchParent() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutRes(), container, false);
        if (getIsViewMatchParent()) {
            // These params replace whatever the inflater derived from the container.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Context context = inflater.getContext();
        this.bindView(view, context);
        return view;
    }

    /**
     * The tag is the simple class name, so instances of the same subclass share one tag. If show
     * throws, the fragment is added through a transaction, and any failure there is also only
     * printed.
     */
    public final void showSafely(FragmentManager fragmentManager) {
        try {
            // Plain show throws IllegalStateException once the host's state has been saved, which
            // is the case the fallback below handles.
            this.show(fragmentManager, this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();

            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this, this.getClass().getSimpleName());
                // Allowing state loss lets the add be committed even after state was saved.
                transaction.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

    }

    @Override
    public void onStart() {
        try {
            // DialogFragment.onStart shows the dialog, so after this call the content view has its
            // parent and that parent's layout params.
            super.onStart();
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                Window platformWindow = dialog.getWindow();
                if (platformWindow != null) {
                    platformWindow.setBackgroundDrawable(ContextCompat.getDrawable(platformWindow.getContext(), R.color.no_color));
                    View rootView = getView();
                    Object rootObject = null;
                    // The parent of getView() is the view the sheet behavior is attached to; a
                    // missing view or a parent that is not a View leaves behavior null.
                    ViewParent parent = (rootView != null ? rootView.getParent() : null);
                    if (parent instanceof View) {
                        rootObject = parent;
                    }
                    else { rootObject = null;}

                    View rootViewWithCoordinatorLayoutParams = (View)rootObject;
                    ViewGroup.LayoutParams outerParams = (rootViewWithCoordinatorLayoutParams != null ? rootViewWithCoordinatorLayoutParams.getLayoutParams() : null);
                    Object bottomSheetBehaviorObject = null;
                    // Only CoordinatorLayout params can carry a behavior; any other params type
                    // leads to a null behavior.
                    if(outerParams instanceof CoordinatorLayout.LayoutParams)
                        bottomSheetBehaviorObject = outerParams;
                    else {
                        bottomSheetBehaviorObject = (Object)null;
                    }

                    CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams)bottomSheetBehaviorObject;
                    bottomSheetBehaviorObject = (coordinatorLayoutParams != null ? (Object)coordinatorLayoutParams.getBehavior() : (Object)null);
                    if (!(bottomSheetBehaviorObject instanceof BottomSheetBehavior))
                        bottomSheetBehaviorObject = null;
                    this.behavior = (BottomSheetBehavior<?>)bottomSheetBehaviorObject;
                    if (this.behavior != null) {
                        // Registered so that later state changes reach onStateChanged below.
                        this.behavior.addBottomSheetCallback(this.sheetCallback);
                    }

                    if (this.behavior != null) {
                        // Requested as soon as the behavior is found; the callback repeats this
                        // request on state 1.
                        this.behavior.setState(3);

                    }
                    if (rootViewWithCoordinatorLayoutParams != null) {
                        // Colour 0 is fully transparent in ARGB, so only the inflated layout
                        // paints the sheet area.
                        rootViewWithCoordinatorLayoutParams.setBackgroundColor(0);
                    }
                }
            }


        } catch (Exception e) {
            // Any failure while styling is only printed; the dialog stays shown with whatever was
            // applied before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to be called before content is set, which is why it runs right
            // after the dialog is created and before onCreateView's view is added.
            window.requestFeature(1);
        }
        dialog.setCancelable(this.isCancelableOnBack());
        dialog.setCanceledOnTouchOutside(this.isOutsideTouchCancelable());
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.shouldRemoveAnimations()) {
            Dialog dialog = this.getDialog();
            // attributes first serves as a null placeholder and later holds the window's
            // WindowManager.LayoutParams.
            Object attributes = null;
            Window windows = null;
            if (dialog != null) {
                windows = dialog.getWindow();
            }
            else {
                windows = (Window)attributes;
            }

            if (windows != null) {
                attributes = windows.getAttributes();
            }

            // The params are edited in place, before onStart shows the dialog; a value of 0 means
            // no animation resource.
            if (attributes != null) {
                ((WindowManager.LayoutParams)attributes).windowAnimations = 0;
            }
        }

    }
    /**
     * A single instance per fragment, created with the fragment and registered in onStart.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // On state 1, state 3 is requested again through the stored behavior, the same call
            // that onStart makes.
            if (newState == 1) {
                // Read through getBehavior, so nothing happens if onStart found no behavior.
                BottomSheetBehavior behavior = getBehavior(BaseBottomSheetDialogFragment.this);
                if (behavior != null) {
                    behavior.setState(3);
                    return;
                }
            }

        }
    };
}

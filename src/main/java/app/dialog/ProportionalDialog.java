/*
 * Builds a bottom-anchored AlertDialog whose content height is a subclass-chosen fraction of the
 * screen height. The subclass hooks supply the layout, binding, background and cancel rules. The
 * constructor inflates and binds the content and sizes it; show then installs the content, and
 * onStart stretches the window across the bottom. scaleFraction is a helper for computing such a
 * fraction from the screen width.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.util.DimenUtil;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public abstract class ProportionalDialog extends androidx.appcompat.app.AlertDialog {
    private ViewGroup contentView;
    /**
     * The abstract hooks run inside this super constructor, before subclass field initialisers, so
     * implementations must not depend on their own instance fields.
     */
    public ProportionalDialog(final Context context, int themeResId) {
        super(context, themeResId);

        // 由contentView承载了该Dialog的内容区
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutRes(), null);
        bindContent(contentView);
        // For example, a 2000px-high screen with fraction 0.6 gives a content height of 1200px.
        contentView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (Resources.getSystem().getDisplayMetrics().heightPixels * getHeightFraction())));

        Window window = getWindow();
        if (window != null) {
            // A nonzero getBackgroundColor is passed as a drawable resource id, so it must be a
            // resource id rather than an ARGB value.
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), (getBackgroundColor() != 0)? getBackgroundColor() : R.color.no_color));


        }

        // 是否可以点击外面关闭
        setCanceledOnTouchOutside(shouldCancelOnTouchOutside());
        // 是否可以点击关闭
        setCancelable(shouldCancel());
    }

    /**
     * Example: base 0.5 with a screen width of 480 or less returns 0.65. With a width of 360dp on
     * a wider screen, 360/0.462 ≈ 779 and 0.5 times that exceeds the cap, so the result is 0.91.
     */
    public static float scaleFraction(Context context, float baseHeightFraction) {
        final float deviceWidth = DimenUtil.getScreenWidth(context);
        final float deviceWidthDp = deviceWidth / DimenUtil.getDensity(context);
        // This test uses the value from getScreenWidth, not the dp value.
        if (deviceWidth <= 480) {
            return baseHeightFraction + 0.15f;
        }
        float f = deviceWidthDp / 0.462f;
        f = baseHeightFraction * f;
        if (f > 0.91f) {
            f = 0.91f;
        }
        // The base value is a floor, and 0.91 is the cap unless the base itself is above it.
        if (f < baseHeightFraction) {
            return baseHeightFraction;
        }
        return f;
    }
    protected abstract int getBackgroundColor();
    protected abstract float getHeightFraction();
    protected abstract boolean shouldCancelOnTouchOutside();
    protected abstract int getLayoutRes();
    protected abstract boolean shouldCancel();
    protected abstract void bindContent(final ViewGroup contentView);

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();

        if (window != null) {

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void show() {
        super.show();
        // The content is set only after super.show(), so the bound view replaces whatever
        // AlertDialog installed while showing.
        if (contentView != null) {
            setContentView(contentView);
        }
    }
}

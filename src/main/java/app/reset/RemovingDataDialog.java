/*
 * Centered progress dialog that cannot be cancelled and spins its header view for as long as it is
 * open. A copy restored from saved state closes itself. Key events go to onKey, which consumes key
 * code 4 unless keyBlocked is set.
 */
package app.reset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import app.music.BaseDialogFragment;
import app.util.LocaleUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class RemovingDataDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    /**
     * When true, onKey consumes no key at all; set it before the dialog receives key events.
     */
    private boolean keyBlocked;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_removing_data;
    }

    @Override
    public void setupView(View view, Context context) {
        View ivHeader = view.findViewById(R.id.iv_header_bg);
        // The pivot is half the dimension, so the header turns about the center of a square of
        // that size.
        float pivotXY = (context.getResources().getDimension(R.dimen.cm_dp_30) / 2f);
        RotateAnimation rotate;
        // Positive degrees turn clockwise, so right-to-left layouts spin clockwise and
        // left-to-right layouts spin counterclockwise.
        if (LocaleUtils.isRtlLayout(context)) {
            rotate = new RotateAnimation(0.0f, 360.0f, pivotXY, pivotXY);
        } else {
            rotate = new RotateAnimation(0.0f, -360.0f, pivotXY, pivotXY);
        }
        // One full turn each second at constant speed, repeated until the view goes away.
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        ivHeader.startAnimation(rotate);
    }

    public final void setKeyBlocked(boolean keyBlocked) {
        this.keyBlocked = keyBlocked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null state means the framework recreated the dialog, so the recreated copy closes
        // itself instead of staying on screen.
        if (savedInstanceState != null) {
            dismissSafely();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            // Registering here lets onKey see every key event sent to the dialog window.
            dialog.setOnKeyListener(this);
        }
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Returning false passes the key on and true consumes it, so with keyBlocked set nothing
        // is consumed; otherwise only key code 4 is consumed.
        return this.keyBlocked ? false : i == 4;
    }

    /**
     * Both back-press and outside-touch cancelling are turned off.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }
}

/*
 * Supplies a span drawable loaded from a resource id and sized either to a given width and height
 * or to a square of the cm_sp_13 dimension. CenterVerticalDrawableSpan builds on this and reads
 * these bounds to position and size itself.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ResourceDrawableSpan extends DynamicDrawableSpan {
    private Context context;
    private int resId;
    private Drawable drawable;
    private int width = 0;
    private int height = 0;
    int extraOffset = 0;
    public ResourceDrawableSpan(Context context, int resId, int verticalAlignment) {
        super(verticalAlignment);
        this.context = context;
        this.resId = resId;
    }
    public ResourceDrawableSpan(Context context, int resId, int width, int height) {
        // The ALIGN_BOTTOM passed here has no effect in CenterVerticalDrawableSpan, which
        // overrides both draw and getSize.
        this(context, resId, DynamicDrawableSpan.ALIGN_BOTTOM);
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getDrawable() {
        // The drawable field is only read here; a new load happens whenever it is null.
        Drawable drawable = this.drawable;
        if (drawable == null) {
            try {
                drawable = ContextCompat.getDrawable(context, resId);
                int defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.cm_sp_13);
                int defaultHeight = defaultWidth;

                // Custom size applies only when both width and height are positive; otherwise the
                // drawable is a square with the dimension's pixel size on each side.
                if (width > 0 && height > 0) {
                    defaultWidth = width;
                    defaultHeight = height;
                }
                drawable.setBounds(0, 0, defaultWidth, defaultHeight);
            } catch (Exception e) {
                // The failure is logged with the resId. The method then returns null if loading
                // failed, or the unsized drawable if only the dimension lookup failed.
                Log.e(TextDecoder.decode("Om0VZxdTGWFu","testflag"), TextDecoder.decode("Jm4VYh5lSXQBIAFpCGRPcgJzXnVAYzo6IA==","testflag") + resId);
            }
        }
        return drawable;
    }
}

/*
 * Wraps an AdChoicesIcon in a frame that can be pinned to a forced size. The constructor builds
 * and adds the icon, and setForcedSize stores dimensions that onMeasure applies on the next layout
 * pass.
 */
package ads4;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdChoicesContainer extends FrameLayout {
    public int forcedWidth;
    public final AdChoicesIcon adChoicesView;
    public int forcedHeight;

    public AdChoicesContainer(Context context) {
        this(context, null);
    }

    public AdChoicesContainer(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public AdChoicesContainer(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.adChoicesView = new AdChoicesIcon(context);
        // Padding is 2 dp on every side and the fixed height is 17 dp, both converted to pixels
        // for the current display density.
        int e = DensityHelper.dpToPx(2, context);
        this.adChoicesView.setPadding(e, e, e, e);
        this.adChoicesView.setFixedHeight(DensityHelper.dpToPx(17, context));
        addView(this.adChoicesView);
    }

    public void setForcedSize(int i, int i2) {
        this.forcedWidth = i;
        this.forcedHeight = i2;
    }

    public AdChoicesIcon getAdChoicesView() {
        return this.adChoicesView;
    }

    @Override // android.view.View
    public void onMeasure(int width, int height) {
        int w = this.forcedWidth;
        // Both forced sizes must be positive, so zero or a negative value in either leaves the
        // parent's specs untouched. Integer.MIN_VALUE is MeasureSpec.AT_MOST and 1073741824 is
        // MeasureSpec.EXACTLY: width may shrink below forcedWidth, while height is fixed at
        // forcedHeight.
        if (w > 0 && this.forcedHeight > 0) {
            width = MeasureSpec.makeMeasureSpec(w, Integer.MIN_VALUE);
            height = MeasureSpec.makeMeasureSpec(this.forcedHeight, 1073741824);
        }
        super.onMeasure(width, height);
    }
}

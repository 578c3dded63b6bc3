/*
 * A horizontal ProgressBar that tracks time in milliseconds internally. setMaxTime and
 * setTimeChanged take seconds and scale them by 1000, and setColor swaps in a solid clipped fill.
 */
package ads4;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class TimerProgressBar extends ProgressBar implements TimerRing {

    public TimerProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setColor(int color) {
        ColorDrawable colorDrawable = new ColorDrawable(color);
        ClipDrawable clipDrawable = new ClipDrawable(colorDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        ColorDrawable backgroundDrawable = new ColorDrawable(0);

        // Throws ClassCastException if the current progress drawable is not a LayerDrawable. The
        // background becomes transparent, and the progress layer becomes a ClipDrawable clipped
        // from the start edge to show the filled fraction.
        LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();
        layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);
        setProgressDrawable(layerDrawable);
    }

    @Override
    public void setMaxTime(float f) {
        // Seconds are truncated to int milliseconds: 15.5 s gives a max of 15500.
        int i = (int) (f * 1000f);
        setMax(i);
    }

    @Override
    public void setTimeChanged(float f) {
        // API 26 and later animate through setProgress(int, boolean). Older versions animate the
        // "progress" property from its current value over 200 ms with deceleration.
        if (Build.VERSION.SDK_INT >= 26) {
            setProgress((int) (f * 1000f), true);
        } else {
            ObjectAnimator objectAnimatorOfInt = ObjectAnimator.ofInt(this, "progress", getProgress(), (int) (f * 1000f));
            objectAnimatorOfInt.setDuration(200L);
            objectAnimatorOfInt.setInterpolator(new DecelerateInterpolator());
            objectAnimatorOfInt.start();
        }
    }

    @Override
    public void setVisible(boolean z) {
        // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
        setVisibility(z ? View.VISIBLE : View.GONE);
    }
}

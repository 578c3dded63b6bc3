/*
 * Gives the bar the horizontal style in code, so layouts need no style attribute, and sends every
 * plain progress update through the animated overload.
 */
package android.ab.cf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The guide page's loading bar: a horizontal progress bar that moves smoothly to each new value.
 */
public class AnimatedProgressBar extends ProgressBar {
    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Any caller of setProgress(int) gets the animated move to the new value.
        setProgress(progress, true);
    }
}

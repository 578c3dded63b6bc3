package app.util4;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The purpose of this class is to enable the repetition of click events
 * on a View after a long click. The user has to hold the finger down on
 * the View until the repetition has been finished.
 */
public final class LongPressRepeater implements View.OnLongClickListener {

    public static final Companion companion = new Companion();

    /**
     * After @property delayMs it starts perform click on the button/view
     */
    private long delayMs = 400;

    /**
     * When this property is true the button/view is repeating a click
     * action with a configured delay of @property delayMs
     */
    private boolean repeating = false;

    /**
     * This object holds an instance of the runnable which runs in an interval
     * if the repetition is enabled
     */
    private RepeatRunnable repeatRunnable;

    /**
     * Set as the view's touch listener when the repetition starts; when the
     * finger is lifted or the gesture is canceled it sets repeating to false,
     * which stops the repetition.
     */
    private TouchListener touchListener = new TouchListener();

    /**
     * Returns the delay before the next click is performed on the button/view
     */
    public final long getDelay() {
        return this.delayMs;
    }

    /**
     * After @property delayMs it starts perform click on the button/view
     */
    public final void setDelay(long delay) {
        this.delayMs = delay;
    }

    /**
     * When this property is true the button/view is repeating a click
     * action with a configured delay of @property delayMs
     */
    public final boolean isRepeating() {
        return this.repeating;
    }

    /**
     * When this property is true the button/view is repeating a click
     * action with a configured delay of @property delayMs
     */
    public final void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * This method activates/starts the repetition.
     */
    @Override
    public boolean onLongClick(View v) {
        repeating = true;
        // Each long press resets the delay to 400 ms, overriding any setDelay value.
        delayMs = 400L;
        // This replaces any touch listener the view already had.
        v.setOnTouchListener(touchListener);
        // Created once and kept, so it keeps clicking the view it was first created for.
        if (repeatRunnable == null) {
            repeatRunnable = new RepeatRunnable(v);
        }

        v.postDelayed(repeatRunnable, delayMs);
        // Returning true consumes the long click, so releasing the finger does not fire an extra
        // normal click.
        return true;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final class RepeatRunnable implements Runnable {
        private final WeakReference<View> viewRef;

        public RepeatRunnable(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // Once the view is collected, the chain stops without reposting.
            View v = viewRef.get();
            if (v != null) {
                // A disabled view stops the repetition and is not clicked.
                if (!v.isEnabled()) {
                    repeating = false;
                }

                if (repeating) {
                    // The delay shrinks by 50 ms per click: 400, 350, … 100, then 50, where it
                    // stays.
                    if (delayMs > 50L) {
                        delayMs -= 50;
                    }

                    v.performClick();
                    v.postDelayed(this, delayMs);
                }
            }
        }
    }

    public final class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL.
            if (isRepeating() && (event.getAction() == 1 || event.getAction() == 3)) {
                // This only clears the flag. An already posted run still fires once, sees false,
                // and stops.
                repeating = false;
            }

            // Returning false lets the view still process the touch normally.
            return false;
        }
    }
}

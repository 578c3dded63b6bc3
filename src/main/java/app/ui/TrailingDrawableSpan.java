/*
 * Subclass that only forwards the drawable to CenteredImageSpan and adds no behavior of its own.
 */
package app.ui;

import android.graphics.drawable.Drawable;

/**
 * An icon set after the text, on the placeholder character that follows it, centred like
 * CenteredImageSpan.
 */
public class TrailingDrawableSpan extends CenteredImageSpan {

    public TrailingDrawableSpan(Drawable drawable) {
        super(drawable);
    }
}

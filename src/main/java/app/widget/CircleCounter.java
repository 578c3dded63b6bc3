/*
 * Hosts a frosted panel whose look is handed off to a Style. attach stores the style, then
 * setRadius passes the view and the radius to that style, which draws the frosting. Both methods
 * return the view, so calls can be chained.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frosted panel behind the notification preview of the notification prompt. attach picks how the
 * frosting is drawn; setRadius sets its blur radius.
 */
public class CircleCounter extends FrameLayout {
    private Style style;

    public CircleCounter(Context context) {
        super(context);
    }

    public CircleCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** root: the dialog content that the panel sits on. */
    public CircleCounter attach(ViewGroup root, Style style) {
        // Only the style is kept. setRadius does nothing until this has run, because it skips a
        // null style.
        this.style = style;
        return this;
    }

    public CircleCounter setRadius(float radius) {
        if (style != null) {
            // Each call applies the style again, so a new radius replaces the earlier frosting.
            style.apply(this, radius);
        }
        return this;
    }

    /** How the panel is frosted. */
    public interface Style {
        void apply(CircleCounter view, float radius);
    }
}

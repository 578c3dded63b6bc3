/*
 * A frosting style that ignores the radius and paints a fixed translucent background on the panel.
 */
package app.widget;

import android.content.Context;

/**
 * Frosting before Android 12, where no blur effect exists: a translucent white panel.
 */
public class LegacyCounterStyle implements CircleCounter.Style {
    /**
     * ARGB value: the top byte is the alpha, so the white stays partly see-through.
     */
    private static final int FROST_COLOR = 0xB3FFFFFF;

    public LegacyCounterStyle(Context context) {
    }

    @Override
    public void apply(CircleCounter view, float radius) {
        view.setBackgroundColor(FROST_COLOR);
    }
}

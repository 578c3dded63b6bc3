package app.display;

import android.content.Context;

/**
 * Sizes of the screen's system parts, for views that must leave room for them.
 */
public final class ScreenMetrics {
    public static final ScreenMetrics INSTANCE = new ScreenMetrics();

    private ScreenMetrics() {
    }

    /** Height in pixels of the status bar that the save-picture snack keeps clear; 0 when unknown. */
    public int getHolderHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

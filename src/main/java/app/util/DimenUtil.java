/*
 * Static pixel conversions based on the context's display metrics.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels and reads the screen width for the given context.
 */
public class DimenUtil {
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
        // 1.5, 10 dp is 15.0 and gives 15, while 1 dp is 1.5 + 0.5 and gives 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // sp also applies the user's font scale, so the result can differ from dpToPx for the same
        // number.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}

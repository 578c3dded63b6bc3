/*
 * Converts dp to pixels using the system display density plus 0.5 for rounding, so 2 dp at density
 * 2.75 gives 6.0. It also reads dimension resources as pixel sizes.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DimenUtils {


    public static float dpToPx(float dp) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dp * dm.density + 0.5f;
    }

    public static int getPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }
}

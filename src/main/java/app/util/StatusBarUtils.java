/*
 * Colors an activity's status bar, optionally darkened toward black by an alpha amount.
 * applyStatusBar and the $default helper both end in setStatusBarColor3, which changes nothing on
 * API 22 and lower.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Static helpers for talking to the status bar.
 */

public final class StatusBarUtils {

    /**
     * Scales each RGB channel by 1 - alpha/255 and forces full opacity; alpha 0 returns the color
     * unchanged. Example: channel 128 with alpha 51 gives 0.8 × 128 + 0.5 = 102.9, which truncates
     * to 102.
     */
    private static final int blendColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }

        float factor = 1 - (alpha / 255f);

        return 0xff000000
                | // blue
                (((int) (0.5 + factor * (color & 0xff))) << 0)
                | // green
                (((int) (0.5 + factor * ((color >> 8) & 0xff))) << 8)
                | // red
                (((int) (0.5 + factor * ((color >> 16) & 0xff))) << 16);
    }


    public static final void applyStatusBar(Activity act, int color) {
        setStatusBarColor3$default(act, color, 0, 2, null);
    }



    public static final void setStatusBarColor3(Activity activity, int color, int alpha) {
        if (activity == null) {
            return;
        }

        // Drawing system bar backgrounds must be on and translucent status off, or
        // setStatusBarColor has no visible effect.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            activity.getWindow().setStatusBarColor(blendColor(color, alpha));
        }
    }

    /**
     * Bit 2 in flags discards the given alpha and uses 0 instead; the last argument is ignored.
     */
    public static void setStatusBarColor3$default(Activity activity, int color, int alpha, int flags, Object unused) {
        if ((flags & 2) != 0) {
            alpha = 0;
        }

        setStatusBarColor3(activity, color, alpha);
    }
}

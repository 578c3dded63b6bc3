/*
 * Static helpers that read display metrics and named dimension resources and switch an Activity to
 * immersive full screen. isNarrowScreen builds on the aspect ratio helper. The two dimension
 * lookups resolve resource names at runtime through getIdentifier.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.lifecycle.TextDecoder;

public class ScreenUtils {

    public static float getScreenAspectRatio(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics.widthPixels > 0 && displayMetrics.heightPixels > 0) {
            // Height is divided by width, so a 1080 x 1920 portrait screen gives about 1.777. Zero
            // sizes fall back to 1.777.
            return displayMetrics.heightPixels * 1f / displayMetrics.widthPixels;
        }
        return 1.777f;
    }

    public static int getDimensionSafely(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            int dimenId = resources.getIdentifier(TextDecoder.decode("HWECaRVhHWkBbjhiB3IwaAJpVmh0", "testflag"), TextDecoder.decode("F2kZZW4=", "testflag"), TextDecoder.decode("Em4Qch1pZA==", "testflag"));
            // If the name does not resolve, getIdentifier returns 0 and getDimensionPixelSize
            // throws, which the catch turns into a result of 0.
            result = resources.getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getDimensionIfDefined(Context context) {
        int resourceId = context.getResources().getIdentifier(TextDecoder.decode("AHQVdAdzNmIPcjhoA2kIaHQ=", "testflag"), TextDecoder.decode("F2kZZW4=", "testflag"), TextDecoder.decode("Em4Qch1pZA==", "testflag"));
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static boolean isNarrowScreen(Context c) {
        float ratio = getScreenAspectRatio(c);
        // Returns true only for ratios under 1.178, for example a 1200 x 1340 window (about 1.117)
        // or any landscape window.
        if (ratio < 1.178f) {
            return true;
        }
        return false;
    }

    public static void setFullScreen(Activity c) {
        if (c != null) {
            // The window flags are set first. The decor view flags then hide the status and
            // navigation bars, and the immersive flag keeps them hidden until the user swipes from
            // an edge.
            c.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = c.getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                ViewUtils.enableCutoutMode(c);
            }
        }
    }


}

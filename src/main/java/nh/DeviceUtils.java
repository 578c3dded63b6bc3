/*
 * Static helpers that act directly on an activity's window and decor view, or read the display
 * metrics. initWindow sets the window up for edge-to-edge drawing, and setLightStatusBar later
 * flips a single visibility bit without disturbing the layout bits. fitText measures the text with
 * StaticLayout, shrinking the size until the text fits, and only then sets the size on the view.
 * None of the methods keep any state between calls.
 */
package nh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;

/**
 * Screen and window helpers of the pages: window setup around setContentView, status and
 * navigation bar styling, screen size classes, and text that shrinks to fit.
 */
public class DeviceUtils {

    /** Lays the page out behind a transparent status bar; called before or after setContentView. */
    public static void initWindow(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the translucent flag is cleared and the window
        // draws the system bar backgrounds, so these two lines must come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // The existing visibility bits are OR-ed in, so a light-status-bar flag set earlier
        // survives. LAYOUT_FULLSCREEN puts the content under the status bar, so each page has to
        // pad its own top.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * prepareWindow and setupWindow are other names for initWindow; changing initWindow changes
     * all three.
     */
    public static void prepareWindow(Activity activity) {
        initWindow(activity);
    }

    public static void setupWindow(Activity activity) {
        initWindow(activity);
    }

    /** Hides the status bar. */
    public static void applyFullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setWindowFlag(Activity activity, int flag, boolean on) {
        if (on) {
            activity.getWindow().addFlags(flag);
        } else {
            activity.getWindow().clearFlags(flag);
        }
    }

    /** Dark status bar icons on a light bar when light is true. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other bits, such as the layout flags set by
        // initWindow, are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** Mode 1 asks for dark icons (light bar), any other mode for light icons. */
    public static void setStatusBarMode(Activity activity, int mode) {
        // Any mode other than 1 gives light icons; for example, mode 0 and mode 2 behave the same.
        setLightStatusBar(activity, mode == 1);
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        // colorRes is a color resource id, not a color value; it is resolved through
        // ContextCompat.getColor.
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Gives the page's banner container to the ad code under the page's placement. */
    public static void setupAd(Activity activity, int adLayoutId, String placement) {
        // Nothing happens unless the activity is a BaseAdActivity and its layout contains the
        // given view; in that case the loading is left to BaseAdActivity.loadAndShowBanner.
        if (activity instanceof BaseAdActivity && activity.findViewById(adLayoutId) != null) {
            ((BaseAdActivity) activity).loadAndShowBanner();
        }
    }

    /** Screen height over width, e.g. 2.17 for a 1080 x 2340 phone. */
    public static float getScreenRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the min and max makes the ratio the same in portrait and landscape. A zero side
        // returns 0 rather than dividing by zero.
        int shorter = Math.min(dm.widthPixels, dm.heightPixels);
        return shorter == 0 ? 0f : Math.max(dm.widthPixels, dm.heightPixels) / (float) shorter;
    }

    public static float screenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // heightPixels follows the current orientation, so a phone turned to landscape reports its
        // short side; for example, 1080 px at density 3.0 is 360 dp.
        return dm.heightPixels / dm.density;
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, unlike the height used by
        // isSmallScreen.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Screens under 600 dp high. */
    public static boolean isSmallScreen(Context context) {
        // For example, 1920 px at density 3.0 is 640 dp, which is not small, while 1280 px at
        // density 2.75 is about 465 dp, which is small.
        return screenHeightDp(context) < 600f;
    }

    /** Short screens put the close button of result pages beside the title. */
    public static boolean useAltCloseButton(Activity activity) {
        // This depends on screen height, so rotating to landscape can change the answer.
        return isSmallScreen(activity);
    }

    /**
     * Sets text and shrinks its size until it takes at most maxLines lines at widthDp.
     */
    public static void fitText(TextView textView, String text, int maxLines, int widthDp) {
        textView.setText(text);
        // StaticLayout measures in pixels, so the dp width is converted first; for example, 200 dp
        // at density 3.0 is 600 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                textView.getResources().getDisplayMetrics());
        // The search starts from the view's current pixel size and drops 1 px per try, so text
        // that already fits keeps its size.
        float size = textView.getTextSize();
        // The loop stops at the first size that fits, or once the size reaches 1 px or less,
        // whatever the line count is then.
        while (size > 1f) {
            textView.getPaint().setTextSize(size);
            // A new layout is built on every try; for example, going from 48 px down to 30 px
            // builds 19 layouts.
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            if (layout.getLineCount() <= maxLines) {
                break;
            }
            size -= 1f;
        }
        // The unit is pixels because the size came from getTextSize, which returns pixels; passing
        // it as sp would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static void setFitText(TextView textView, String text, int maxLines, int widthDp) {
        // Another name for fitText.
        fitText(textView, text, maxLines, widthDp);
    }
}

/*
 * Static helpers with no shared state: text width and null-tolerant text setting for a TextView,
 * the first visible list row, the screen height in dp, and window setup. initWindow builds on
 * prepareWindow. prepareWindow replaces all system UI flags, so setStatusBarStyle has to run after
 * it for the light-status-bar choice to last.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Window and view helpers of the full-screen pages, and text measuring for notices.
 */
public class DeviceUtils {

    public static float measureTextWidth(TextView textView) {
        CharSequence text = textView.getText();
        // Width in pixels of the whole text on one line with the view's current paint, ignoring
        // wrapping; null text gives 0.
        return text == null ? 0f : textView.getPaint().measureText(text.toString());
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** -1 when the list has no linear layout manager. */
    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are covered as well; a list that
        // shows no item also gives -1 (RecyclerView.NO_POSITION).
        return manager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : -1;
    }

    public static float getScreenHeightDp(Context context) {
        // 2400 px at density 3 gives 800 dp.
        return context.getResources().getDisplayMetrics().heightPixels
                / context.getResources().getDisplayMetrics().density;
    }

    /** Draws the page under a transparent status bar. */
    public static void prepareWindow(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // This replaces every system UI flag, so a light-status-bar flag set earlier is cleared.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Full screen, with the page kept on while a workout runs. */
    public static void initWindow(Activity activity) {
        prepareWindow(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Style 1 gives dark status bar icons (for light pages), anything else light icons. */
    public static void setStatusBarStyle(Activity activity, int style) {
        // Below API 23 the light-status-bar flag does not exist, and the call does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // The other flags on the decor view are kept; only the light-status-bar bit is set or
            // cleared.
            decor.setSystemUiVisibility(style == 1 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}

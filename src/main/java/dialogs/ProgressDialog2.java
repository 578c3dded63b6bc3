/*
 * The constructor moves the shared loading view into this dialog and reads the display time once.
 * show starts a main-thread timer that dismisses the dialog. Every dismissal, early or timed,
 * clears the timer and then calls the listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import adextras.AdExtras;

/**
 * The loading cover shown just before a full-screen ad: the configured loading layout, for the
 * configured time in milliseconds (one second without one), then it closes and tells its listener.
 */
public class ProgressDialog2 extends Dialog {
    private static final long DEFAULT_MILLIS = 1000L;

    /** Told when the cover has closed. */
    public interface DismissListener {
        void onDismiss();
    }

    private final long showMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DismissListener dismissListener;

    public ProgressDialog2(Context context, AdExtras extras) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View layout = extras.loadingLayout;
        // A view can have only one parent, so it is detached from any earlier container first;
        // otherwise setContentView would throw.
        if (layout.getParent() instanceof ViewGroup) ((ViewGroup) layout.getParent()).removeView(layout);
        setContentView(layout);
        setCancelable(false);
        long millis = DEFAULT_MILLIS;
        // Example: configValue " 2500 " gives 2500 ms after trimming, while "abc" keeps 1000.
        if (!TextUtils.isEmpty(extras.configValue)) {
            try {
                millis = Long.parseLong(extras.configValue.trim());
            } catch (NumberFormatException ignored) {
                // not a number: the default time
            }
        }
        showMillis = millis;
        setOnDismissListener(d -> {
            // Dropping the pending timer keeps an earlier timer from cutting a later show short.
            handler.removeCallbacksAndMessages(null);
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(() -> {
            if (isShowing()) dismiss();
        }, showMillis);
    }
}

package app.dialog2;

import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * Holds the one custom toast that is showing, softly, so that it can be cancelled.
 */
public final class ToastHolder {
    public static final ToastHolder INSTANCE = new ToastHolder();

    private SoftReference<Toast> toast;

    private ToastHolder() {
    }

    public SoftReference<Toast> getToast() {
        return toast;
    }

    public void setToast(SoftReference<Toast> toast) {
        this.toast = toast;
    }
}

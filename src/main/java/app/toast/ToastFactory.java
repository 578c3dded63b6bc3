/*
 * Returns a bare Toast built from only a context, so the caller must give it a view before showing
 * it.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the empty toasts that custom views are shown in.
 */
public final class ToastFactory {
    private ToastFactory() {
    }

    public static Toast create(Context context) {
        return new Toast(context);
    }
}

/*
 * Dialog listener. Only onPositiveClick must be implemented; the other two callbacks do nothing by
 * default.
 */
package app.dialogs;

import androidx.appcompat.app.AppCompatDialog;

public interface DialogCallback {
    void onPositiveClick(AppCompatDialog dialog);
    default void onNegativeClick() {
    }

    default void onDismiss() {
    }
}

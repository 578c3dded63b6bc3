package app.dialogs;

import androidx.appcompat.app.h_2;

public interface DialogCallback {
    /**
     * The dialogs here always pass null for dialog.
     */
    void onPositiveClick(h_2 dialog);
    void onNegativeClick();
    void onDismiss();
}

/*
 * DialogFragment whose AlertDialog has a title and two buttons that forward to listeners set by
 * the caller. The positive button calls the select listener and the neutral button the more
 * listener, each with a null view; AlertDialog closes the dialog after either.
 */
package prefs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The "can't hear the voice?" dialog: offers more engines from the store, or another installed engine. */
public class PathResolver extends DialogFragment {
    /**
     * Listeners are held only in fields, not in arguments or saved state, so a recreated fragment
     * starts with both null.
     */
    private View.OnClickListener onMore;
    private View.OnClickListener onSelect;

    public void setOnMoreClickListener(View.OnClickListener listener) {
        onMore = listener;
    }

    public void setOnSelectClickListener(View.OnClickListener listener) {
        onSelect = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tts_not_heard)
                .setPositiveButton(R.string.tts_select_engine, (d, w) -> {
                    // The null checks let a button with no listener just close the dialog.
                    if (onSelect != null) onSelect.onClick(null);
                })
                .setNeutralButton(R.string.tts_more_engines, (d, w) -> {
                    if (onMore != null) onMore.onClick(null);
                })
                .create();
    }
}

/*
 * Bottom sheet that offers logout and delete actions for a backup. It is shown through the
 * Companion helpers, which do nothing when a BackupSettingDialog is already in the activity's
 * fragment manager. A listener must be set before the view is bound, or the sheet closes at once.
 * Delete mode swaps in a fallback title when the stored title is empty and the current time when
 * no timestamp is stored. Logout and delete clicks go to the listener, and every click then closes
 * the sheet.
 */
package app.reset;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.BaseBottomSheetDialogFragment;
import app.lifecycle.TextDecoder;
import app.util.AnalyticsLogger;
import app.util.StepUtils;

import java.util.Collection;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class BackupSettingDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Single shared holder of the show helpers, so callers never build a dialog by hand.
     */
    public static final Companion companion = new Companion();

    private AppCompatTextView titleView;
    private AppCompatTextView descriptionView;
    private AppCompatTextView logoutView;
    private AppCompatTextView deleteView;
    private AppCompatImageView cancelView;

    /**
     * Set by setDeleteMode before showing and read only in bindView, where it chooses the
     * fallbacks for an empty title and a zero timestamp.
     */
    private boolean deleteMode;

    /**
     * Receives the logout and delete choices; a fresh instance made without setListener leaves
     * this null and bindView then closes the sheet.
     */
    private Listener listener;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_backup_setting;
    }

    @Override
    public boolean shouldRemoveAnimations() {
        return false;
    }

    @Override
    public void bindView(View view, Context context) {
        // With no listener the choices cannot reach anyone, so the sheet closes before any view is
        // wired or any event is counted.
        if (listener == null) {
            dismissSafely();
            return;
        }
        // Counts one analytics event on each bind, whether or not delete mode is on.
        AnalyticsLogger.instance.incrementCount(context,
            TextDecoder.decode("B3IVYxlfBG8cZQ==", "testflag"), TextDecoder.decode("EWEXawdwNnMGb3c=", "testflag"));
        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);
        logoutView = view.findViewById(R.id.tv_logout);
        deleteView = view.findViewById(R.id.tv_delete);
        cancelView = view.findViewById(R.id.iv_cancel);
        // Each view may be missing from the layout, so each one is checked before a click listener
        // is attached.
        if (logoutView != null) {
            logoutView.setOnClickListener(this);
        }
        if (deleteView != null) {
            deleteView.setOnClickListener(this);
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        String titleText = StepUtils.getStringSafe(context, TextDecoder.decode("GGUNXxVvBmcCZThkFGkZZThhUmNddTF0K24EbWU=", "testflag"));
        // The fallback applies only in delete mode; in normal mode an empty stored title is shown
        // as it is.
        if (deleteMode && TextUtils.isEmpty(titleText)) {
            titleText = TextDecoder.decode("F2UWdRVADm0PaQsuBW9t", "testflag");
        }
        if (titleView != null) {
            titleView.setText(titleText);
        }

        long timestamp = StepUtils.getLongSafe(context, TextDecoder.decode("GGUNXx5hGnQxcx5uBV8baQpl", "testflag"), 0);
        // A stored value of 0 is the default for an unset key; in delete mode the label then shows
        // the current time instead of time zero.
        if (deleteMode && timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        if (descriptionView != null) {
            descriptionView.setText(StepUtils.formatDateLabel(context, timestamp));
        }
        if (deleteView != null) {
            // The delete label is underlined so it reads as a link-style action.
            String delete = context.getString(2131886258);
            deleteView.setText(underlineText(delete));
        }
    }

    public final void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the text into a new builder so the caller's sequence is not changed, then underlines
     * it from the first character to the last.
     */
    public final CharSequence underlineText(CharSequence charSequence) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(charSequence);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the bound fields; the cancel view matches neither
        // branch and only reaches the dismiss below.
        if (view == logoutView) {
            if (this.listener != null) {
                this.listener.onLogout();
            }
        } else if (view == deleteView) {
            // Only delete logs an extra event before calling back; logout calls back straight
            // away.
            AnalyticsLogger.instance.incrementCount(this.getContext(), TextDecoder.decode("B3IVYxlfBG8cZQ==", "testflag"),
                TextDecoder.decode("EWEXawdwNmENYwh1CHQwYwtpUms=", "testflag"));
            if (this.listener != null) {
                this.listener.onDelete();
            }
        }
        // Runs after every click, including cancel, so the sheet never stays open after a choice.
        dismissSafely();
    }

    public static final class Companion {

        private Companion() {}

        /**
         * A null activity is ignored; otherwise a new sheet is created only when the fragment
         * manager holds no BackupSettingDialog.
         */
        public final void show(FragmentActivity activity, Listener listener) {
            if (activity != null) {
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                boolean bol;
                if (fragments instanceof Collection && fragments.isEmpty()) {
                    bol = false;
                } else {
                    bol = false;
                    // The scan stops at the first existing instance, so repeated taps do not stack
                    // sheets.
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof BackupSettingDialog) {
                            bol = true;
                            break;
                        }
                    }
                }
                if (!bol) {
                    BackupSettingDialog backupSettingDialog = new BackupSettingDialog();
                    backupSettingDialog.setListener(listener);
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    backupSettingDialog.showSafely(supportFragmentManager);
                }
            }
        }

        /**
         * Same as show, but delete mode is set before showSafely so that bindView sees it when the
         * view is built.
         */
        public final void showDeleteMode(FragmentActivity activity, Listener listener) {
            if (activity != null) {
                List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                boolean bol;
                if (fragments instanceof Collection && fragments.isEmpty()) {
                    bol = false;
                } else {
                    bol = false;
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof BackupSettingDialog) {
                            bol = true;
                            break;
                        }
                    }
                }
                if (!bol) {
                    BackupSettingDialog backupSettingDialog = new BackupSettingDialog();
                    backupSettingDialog.setListener(listener);
                    backupSettingDialog.setDeleteMode(true);
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    backupSettingDialog.showSafely(supportFragmentManager);
                }
            }
        }
    }

    /**
     * Callbacks for the two actions; each is called at most once per sheet, because the sheet
     * closes after a click.
     */
    public interface Listener {
        void onDelete();

        void onLogout();
    }
}

/*
 * A bottom-sheet confirmation for deleting either data or the account. The mode is a boolean that
 * Factory.newInstance stores in the arguments bundle and bindView reads back. bindView picks the
 * icon, title and message for the mode, wires the cancel, close and delete clicks, and logs a show
 * event. Delete marks the dialog confirmed, sends a local broadcast carrying the mode, logs, and
 * dismisses. onDismiss logs a close event only when the dialog was not confirmed and an activity
 * is started.
 */
package app.dialog.delete;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.dialog.BaseBottomSheetDialogFragment;
import app.font.FontProvider;
import app.lifecycle.AppLifecycleTracker;
import app.lifecycle.TextDecoder;
import app.unlock.StyleTypefaceSpan;
import app.util.AnalyticsLogger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeleteDataDialog extends BaseBottomSheetDialogFragment {
    /**
     * Shared factory; use newInstance so the mode reaches bindView through the arguments.
     */
    public static final Factory FACTORY = new Factory(null);
    private AppCompatTextView titleView;
    private AppCompatTextView contentView;
    private AppCompatImageView topIconView;
    private AppCompatTextView deleteView;
    private AppCompatTextView cancelView;
    private AppCompatImageView cancelIconView;
    /**
     * Read from the arguments in bindView, and false when there are no arguments.
     */
    private boolean isDeleteAccount;
    /**
     * Set only by the delete click. It stops onDismiss from logging the close event.
     */
    private boolean confirmed;

    /**
     * Cancel and close both dismiss without setting confirmed, so onDismiss may log the close
     * event.
     */
    private static final void onCancelClick(DeleteDataDialog deleteDataDialog, View it) {
        Intrinsics.checkNotNullParameter(deleteDataDialog, TextDecoder.decode("B2gdc1Yw","testflag"));
        deleteDataDialog.dismissSafely();
    }

    private static final void onCloseClick(DeleteDataDialog deleteDataDialog, View it) {
        Intrinsics.checkNotNullParameter(deleteDataDialog,TextDecoder.decode("B2gdc1Yw","testflag"));
        deleteDataDialog.dismissSafely();
    }

    private static final void onDeleteClick(DeleteDataDialog deleteDataDialog, Context context, View it) {
        Intrinsics.checkNotNullParameter(deleteDataDialog,TextDecoder.decode("B2gdc1Yw","testflag"));
        Intrinsics.checkNotNullParameter(context,TextDecoder.decode("V2MAeA==","testflag"));
        // Set before dismissSafely so that onDismiss, which can run during the dismiss, sees the
        // delete as confirmed.
        deleteDataDialog.confirmed = true;
        Context context2 = deleteDataDialog.getContext();
        // The broadcast and the analytics event need the fragment to still have a context. The
        // dismiss happens either way.
        if (context2 != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context2);
            Intent intent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMEQiTHRUd18bQSBB","testflag"));
            intent.putExtra(TextDecoder.decode("EXUaZB5lNmsLeThpFV8LZQtlRWVtYTxjG3ULdA==","testflag"),deleteDataDialog.isDeleteAccount);
            manager.sendBroadcast(intent);
            // The count is keyed by the mode, so deleting the account and deleting data are
            // tracked separately.
            AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfBG8cZQ==","testflag"), TextDecoder.decode(deleteDataDialog.isDeleteAccount ? "F2UYZQZlNmENYwh1CHQwb2s=" : "F2UYZQZlNmQPdAZfCWs=","testflag"));
        }
        deleteDataDialog.dismissSafely();
    }

    // Restyles every span of the HTML text with the accent typeface and color.
    private final CharSequence buildMessage(Context context, int resId) {
        String string = context.getString(resId);
        Spanned spanned = HtmlCompat.fromHtml(string, 0);
        Intrinsics.checkNotNullExpressionValue(spanned,TextDecoder.decode("FXIbbTp0BGxGdA9pFSxPSBNtXUNdbS9hAC4jUjxNK0gnTThfP08tRTFMIkcnQzYp","testflag"));
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        Object[] spans = builder.getSpans(0, builder.length(), Object.class);
        Intrinsics.checkNotNullExpressionValue(spans,TextDecoder.decode("FGUAUwJhB3NGcxNhFHRDIAJuVSwSVGU6F2wEcwAuHmEFYSk=","testflag"));
        // When the HTML produced no spans, the text is returned unstyled.
        if (!(spans.length == 0)) {
            // getSpans took a snapshot, so the spans added in this loop are not visited again.
            // Each original span is replaced over the same range by an accent typeface and an
            // accent colour, using flag 33 (SPAN_EXCLUSIVE_EXCLUSIVE). For example, a bold span
            // over 0..3 becomes two spans over 0..3.
            for (Object span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new StyleTypefaceSpan(FontProvider.getInstance().getTypeface(context)), start, end, 33);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff953f)), start, end, 33);
            }
        }
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, and the theme supplies the bottom-up look.
        setStyle(0, R.style.BottomUpDialog);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_delete_data;
    }

    @Override
    public void bindView(View view, Context context) {
        Intrinsics.checkNotNullParameter(view, TextDecoder.decode("BWkRdw==","testflag"));
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EHR4","testflag"));
        Bundle bundleArguments = getArguments();
        // The key must match the one written by Factory.newInstance, which decodes the same input.
        isDeleteAccount = bundleArguments != null ? bundleArguments.getBoolean(TextDecoder.decode("GnMwZR5lHWUvYwRvE250","testflag")) : false;
        titleView = (AppCompatTextView) view.findViewById(R.id.tv_title);
        contentView = (AppCompatTextView) view.findViewById(R.id.tv_content);
        deleteView = (AppCompatTextView) view.findViewById(R.id.tv_delete);
        cancelView = (AppCompatTextView) view.findViewById(R.id.tv_cancel);
        cancelIconView = (AppCompatImageView) view.findViewById(R.id.iv_cancel);
        topIconView = (AppCompatImageView) view.findViewById(R.id.iv_delete_top);
        AppCompatImageView appCompatImageView = topIconView;
        // Each view is null-checked, so a layout that lacks one of these views simply skips it.
        if (appCompatImageView != null) {
            appCompatImageView.setImageResource(isDeleteAccount ? R.drawable.ic_delete_account : R.drawable.ic_delete_data);
        }
        TextView textView = titleView;
        if (textView != null) {
            textView.setText(isDeleteAccount ? 2131886260 : 2131886261);
        }
        TextView textView2 = contentView;
        if (textView2 != null) {
            textView2.setText(buildMessage(context, isDeleteAccount ? 2131886259 : 2131886262));
        }
        TextView textView3 = cancelView;
        if (textView3 != null) {
            final DeleteDataDialog deleteDataDialog = this;
            textView3.setOnClickListener(p0 -> onCancelClick(deleteDataDialog, p0));
        }
        ImageView imageView = cancelIconView;
        if (imageView != null) {
            final DeleteDataDialog deleteDataDialog2 = this;
            imageView.setOnClickListener(p0 -> onCloseClick(deleteDataDialog2, p0));
        }
        TextView textView4 = deleteView;
        if (textView4 != null) {
            final DeleteDataDialog deleteDataDialog3 = this;
            textView4.setOnClickListener(p0 -> onDeleteClick(deleteDataDialog3, context, p0));
        }
        // The show event is logged every time bindView runs.
        AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfBG8cZQ==","testflag"), TextDecoder.decode(isDeleteAccount ? "F2UYZQZlNmENYwh1CHQwcw9vdw==" : "F2UYZQZlNmQPdAZfFWgAdw==","testflag"));
    }

    @Override
    public boolean shouldRemoveAnimations() {
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog,TextDecoder.decode("F2kVbB1n","testflag"));
        super.onDismiss(dialog);
        Context context = getContext();
        // The close event is skipped after a confirmed delete, after the fragment has lost its
        // context, and while the lifecycle tracker counts no started activity.
        if (context != null && !confirmed && AppLifecycleTracker.Companion.getStartedCount() > 0) {
            AnalyticsLogger.instance.incrementCount(context, TextDecoder.decode("B3IVYxlfBG8cZQ==","testflag"), TextDecoder.decode(isDeleteAccount ? "F2UYZQZlNmENYwh1CHQwYwtvQmU=" : "F2UYZQZlNmQPdAZfBWwAc2U=","testflag"));
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Stores the mode in a fresh arguments bundle, so it survives the fragment being recreated
         * from its arguments.
         */
        public final DeleteDataDialog newInstance(boolean isDeleteAccount) {
            DeleteDataDialog dialog = new DeleteDataDialog();
            Bundle args = new Bundle();
            args.putBoolean(TextDecoder.decode("GnMwZR5lHWUvYwRvE250","testflag"), isDeleteAccount);
            dialog.setArguments(args);
            return dialog;
        }
    }
}

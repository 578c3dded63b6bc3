/*
 * Builds a bottom sheet that explains dark mode. The title shows only when the device language is
 * English, and the tip text has the dark-mode phrase in bold. The positive button dismisses the
 * dialog, then notifies an optional listener. Instances come from Companion2.create, which
 * constructs the dialog and calls setupContent so the content view and click handlers exist before
 * the caller shows it. Each Intrinsics check throws with its message if a platform call returns
 * null.
 */
package dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DarkModeDialog extends ExpandedBottomSheetDialog {

    public static final Companion Companion2 = new Companion((DefaultConstructorMarker) null);
    private final DarkModeListener listener;

    public DarkModeDialog(@NonNull Context context, @Nullable DarkModeListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used; older versions read
     * the single deprecated locale field.
     */
    private final Locale getCurrentLocale(Context context) {
        Locale locale;
        String message;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
            message = "{\n        context.resour\u2026guration.locales[0]\n    }";
        } else {
            locale = context.getResources().getConfiguration().locale;
            message = "{\n        context.resour\u2026onfiguration.locale\n    }";
        }

        Intrinsics.checkNotNullExpressionValue(locale, message);
        return locale;
    }

    private final Spanned buildDarkModeTip(Context context) {
        String darkModeStr = context.getResources().getString(R.string.dark_mode);
        Intrinsics.checkNotNullExpressionValue(darkModeStr, "context.resources.getString(R.string.dark_mode)");
        String darkModeTip = context.getResources().getString(R.string.dark_mode_tip);
        Intrinsics.checkNotNullExpressionValue(darkModeTip, "context.resources.getStr\u2026g(R.string.dark_mode_tip)");
        // Case-sensitive search for the phrase inside the tip; StyleSpan(1) is bold. For the tip
        // 'Turn on Dark Mode' and the phrase 'Dark Mode', index 8 gives a span from 8 to 17. A
        // match at 0, or no match (-1), leaves the text plain.
        int indexTip = kotlin.text.StringsKt.indexOf(darkModeTip, darkModeStr, 0, false);
        SpannableString spannableString = new SpannableString((CharSequence) darkModeTip);
        if (indexTip > 0) {
            spannableString.setSpan(new StyleSpan(1), indexTip, indexTip + darkModeStr.length(), 0);
        }

        return (Spanned) spannableString;
    }

    private final boolean isEnglish(Context context) {
        String language = this.getCurrentLocale(context).getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "locale.language");
        // Lowercased with the default locale, so 'EN' also matches 'en'; regional variants such as
        // en-GB still report the language 'en'.
        language = language.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(language, (String) "this as java.lang.String).toLowerCase()");
        return Intrinsics.areEqual((Object) "en", (Object) language);
    }

    /**
     * Dismisses before notifying, so the listener runs after the dialog is closed; with a null
     * listener it only dismisses.
     */
    private static final void onPositiveClicked(DarkModeDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
        DarkModeListener listener = this$0.listener;
        if (listener != null) {
            listener.onPositive();
        }

    }

    private static final void onNegativeClicked(DarkModeDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
    }

    public final void setupContent() {
        this.setCancelable(true);
        this.setContentView(R.layout.layout_bottom_dialog_dark_mode);
        AppCompatTextView tvTitle = (AppCompatTextView) this.findViewById(R.id.tv_title);
        AppCompatTextView tvContent = (AppCompatTextView) this.findViewById(R.id.tv_content);
        Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        int visibility;
        // 0 is View.VISIBLE and 8 is View.GONE, so non-English locales remove the title from the
        // layout.
        if (this.isEnglish(context)) {
            if (tvTitle != null) {
                visibility = 0;
                tvTitle.setVisibility(visibility);
            }
        } else if (tvTitle != null) {
            visibility = 8;
            tvTitle.setVisibility(visibility);
        }

        if (tvContent != null) {
            context = this.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            tvContent.setText(this.buildDarkModeTip(context));
        }

        View button = this.findViewById(R.id.tv_bt_positive);
        if (button != null) {
            button.setOnClickListener(view -> onPositiveClicked(this, view));
        }

        button = this.findViewById(R.id.tv_bt_negative);
        if (button != null) {
            button.setOnClickListener(view -> onNegativeClicked(this, view));
        }

    }

    /**
     * Called only from the positive button; the negative button has no callback.
     */
    public interface DarkModeListener {
        void onPositive();
    }


    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a dialog ready to show; context must be non-null or the check throws.
         */
        public final DarkModeDialog create(@NonNull Context context, @Nullable DarkModeDialog.DarkModeListener listener) {
            Intrinsics.checkNotNullParameter(context, "context");
            DarkModeDialog dialog = new DarkModeDialog(context, listener);
            dialog.setupContent();
            return dialog;
        }
    }
}

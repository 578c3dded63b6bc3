/*
 * Shows a bottom-sheet dialog that urges the user to update, with a highlighted number in its
 * guide text, one of two copy styles, a pulsing update button and analytics counts for the show,
 * update and skip paths. bindView finds the views, then resolves the style and number in
 * bindGuideText, starts the pulse and counts an event, in that order. The update button records
 * the click, sets the shared updated flag, asks the host activity's guide to start an update check
 * and dismisses. onDismiss then reads updated to decide whether to count a skip, and sends it in a
 * local broadcast. Factory builds instances, optionally with a style type argument.
 */
package app.upgrade;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialog.BaseBottomSheetDialogFragment;
import flags.FeatureFlags;
import app.guide.GuideProvider;
import app.lifecycle.AppLifecycleTracker;
import app.lifecycle.TextDecoder;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import app.random.BaseRandom;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import app.update.UpdateStarter;
import app.util.FileLogger;
import app.util.StepUtils;
import app.util.AnalyticsLogger;

import java.util.Arrays;

/**
 * 升级引导弹窗
 */
public final class UpgradeGuideDialog extends BaseBottomSheetDialogFragment {

    /**
     * Static entry point for creating the dialog; both factory methods attach an arguments Bundle
     * before returning.
     */
    public static final Factory Companion = new Factory(null);

    /**
     * Style forced by the type argument. It stays null unless logging is enabled and the argument
     * is present; when null, bindGuideText uses the version-driven rotation instead.
     */
    private Integer argType;
    /**
     * The host activity when it implements GuideProvider, else null; the update click only starts
     * an update check when this is non-null.
     */
    private GuideProvider host;
    private AppCompatTextView guideText;
    private AppCompatTextView askUpdateTextA;
    private AppCompatTextView askUpdateTextB;
    /**
     * Background view behind the update button; startPulseAnimation scales it.
     */
    private View updateBgView;
    private AppCompatTextView updateButton;

    /**
     * Set by recordUpdateClick and read by onDismiss, both to suppress the skip count and as the
     * broadcast extra, so it must be set before the dialog is dismissed.
     */
    private boolean updated;

    @Override
    public boolean shouldRemoveAnimations() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.upgrade_bottom_dialog_upgrade_guide;
    }

    @Override
    public void bindView(@NonNull View view,
                         @NonNull Context ctx) {
        // The type argument is only honoured when logging is enabled; otherwise argType keeps its
        // previous value, null on a fresh instance.
        if (StepUtils.isLogEnabled()) {
            Bundle arguments = getArguments();
            if (arguments != null &&
                arguments.containsKey(TextDecoder.decode("F2UWdRVQBWEAQSB1D2QKVAJ4dA==", "testflag"))) {
                argType = arguments.getInt(TextDecoder.decode("F2UWdRVQBWEAQSB1D2QKVAJ4dA==", "testflag"));
            } else {
                argType = null;
            }
        }
        Object currentActivity = getActivity();
        // Any activity that does not implement GuideProvider leaves host null, and the update
        // button then only records the click and dismisses.
        host = currentActivity instanceof GuideProvider ? (GuideProvider) currentActivity : null;
        guideText = view.findViewById(R.id.tv_guide_A);
        askUpdateTextA = view.findViewById(R.id.tv_ask_update_A);
        askUpdateTextB = view.findViewById(R.id.tv_ask_update_B);
        updateBgView = view.findViewById(R.id.tv_bg_update);
        updateButton = view.findViewById(R.id.tv_update);
        View closeButton = view.findViewById(R.id.iv_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseClick(UpgradeGuideDialog.this, v));
        }
        if (updateButton != null) {
            updateButton.setOnClickListener(v -> onUpdateClick(UpgradeGuideDialog.this, v));
        }
        // The view fields above must be assigned before these calls, because bindGuideText and
        // startPulseAnimation read them rather than the local view.
        bindGuideText(ctx);
        startPulseAnimation();
        recordLaterClick();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including after the update button, so it relies on updated to
        // count only real skips.
        recordSkipClick();
        FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("HG4waQFtAHNz", "testflag"));
        Context ctx = getContext();
        if (ctx != null) {
            // The local broadcast carries updated as a boolean extra, so in-process listeners
            // learn whether the user chose to update.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ctx);
            Intent intent = new Intent(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABNNUkrXzdJJ006UydfJ1AuUi9EIl8iSS5MKEc=", "testflag"));
            intent.putExtra(TextDecoder.decode("GnM3bBtjAlUeZAZ0ZQ==", "testflag"), updated);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public boolean getIsViewMatchParent() {
        return false;
    }

    /**
     * 记录用户点击本次更新的行为
     */
    private void recordUpdateClick() {
        // Assigned before the activity null check, so onDismiss still sees the update click even
        // if the activity is already gone.
        updated = true;
        if (getActivity() == null) return;
        // Resets a stored integer preference to 0 when the user taps update.
        StepUtils.saveIntPref(getActivity(), TextDecoder.decode("GGUNXwdwDnIPZAJfCmEcdDhjXWlRawBpGmQAeA==", "testflag"), 0);
        // The event string joins a decoded prefix, the flag-dependent variant tag, a decoded
        // separator and a stored string (empty if unset).
        StepUtils.setUpgradeEvent(
            getActivity(),
            TextDecoder.decode("AGgbd18=", "testflag")
                + variantTag()
                + TextDecoder.decode("LDhHXw==", "testflag")
                + StepUtils.accessNonsenseString(getActivity(), TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "")
        );
        // The same counter group gets one of two event names depending on the remote flag; the
        // same split is used for skip and show events.
        if (isOverseasUser()) {
            AnalyticsLogger.instance.incrementCount(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm4BcgphCl8acANhRWU=", "testflag"));
        } else {
            AnalyticsLogger.instance.incrementCount(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm0PaghyOXUfZAZ0ZQ==", "testflag"));
        }
    }

    /**
     * 弹窗关闭时，若用户未点击更新则记录
     */
    private void recordSkipClick() {
        // Counts nothing if the update button was used, or if the lifecycle tracker reports no
        // started activity.
        if (!updated && AppLifecycleTracker.Companion.getStartedCount() > 0) {
            if (isOverseasUser()) {
                AnalyticsLogger.instance.incrementCount(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm4BcgphCl8MbAhzZQ==", "testflag"));
            } else {
                AnalyticsLogger.instance.incrementCount(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm0PaghyOWMDbxRl", "testflag"));
            }
        }
    }

    private void recordLaterClick() {
        if (isOverseasUser()) {
            AnalyticsLogger.instance.incrementCount(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm4BcgphCl8caAh3", "testflag"));
        } else {
            AnalyticsLogger.instance.incrementCount(getActivity(), TextDecoder.decode("B3IVYxlfHHAKYRNl", "testflag"), TextDecoder.decode("BnAQYQZlNm0PaghyOXMHb3c=", "testflag"));
        }
    }

    /**
     * Reads a remote boolean feature flag for the current context; the result picks event names
     * and the variant tag.
     */
    private final boolean isOverseasUser() {
        return FeatureFlags.getRemoteBoolean(getContext());
    }

    private void bindGuideText(Context ctx) {
        if (guideText == null) {
            return;
        }
        // Stored number shown in the guide text; 0 means none stored yet, which forces a new
        // random pick below.
        int lastUseDays = StepUtils.accessVersionPref(getActivity(), TextDecoder.decode("BnATchNkDF8ebAZuOWEwdgJyQmldbgByFW4Bbx4y", "testflag"), null, 0);
        int style;
        // An explicit type argument bypasses the rotation and the version bookkeeping entirely.
        if (argType != null) {
            style = argType;
        } else {
            String lastCacheVersion = StepUtils.accessNonsenseString(getActivity(), TextDecoder.decode("BnATchNkDF8ebAZuOWEwdgJyQmldbg==", "testflag"), null, "");
            String latestVersion = StepUtils.accessNonsenseString(getActivity(), TextDecoder.decode("GGUNXwdwDnIPZAJfFTMwdgJybmNdZGU=", "testflag"), null, "");
            style = StepUtils.accessVersionPref(getActivity(), TextDecoder.decode("BnATchNkDF8ebAZuOWEwdgJyQmldbgBpGmQAeA==", "testflag"), null, 0);
            // The style advances only when the cached version differs from the latest stored one.
            // Example: stored style 2 and a new version gives 3, which is out of [1,3) and wraps
            // to 1; stored 0 becomes 1. The new version and style are saved so the next show keeps
            // the style until another version arrives.
            if (!Intrinsics.areEqual(lastCacheVersion, latestVersion)) {
                style++;
                if (!(1 <= style && style < 3)) {
                    style = 1;
                }
                StepUtils.accessNonsenseString(getActivity(), TextDecoder.decode("BnATchNkDF8ebAZuOWEwdgJyQmldbg==", "testflag"), latestVersion, "");
                StepUtils.accessVersionPref(getActivity(), TextDecoder.decode("BnATchNkDF8ebAZuOWEwdgJyQmldbgBpGmQAeA==", "testflag"), style, 0);
                // Forces a fresh random number for each new version.
                lastUseDays = 0;
            }
        }
        if (lastUseDays == 0) {
            // Example: nothing stored yet, so a value in 100001..106000 is picked and saved, and
            // later shows reuse it.
            lastUseDays = pickRandomCount();
            StepUtils.accessVersionPref(getActivity(), TextDecoder.decode("BnATchNkDF8ebAZuOWEwdgJyQmldbgByFW4Bbx4y", "testflag"), lastUseDays, 0);
        }

        // Clamps again because argType may hold any integer; for example, newInstance(5) falls
        // back to style 1.
        if (!(1 <= style && style < 3)) {
            style = 1;
        }
        FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("A2wVbjNHHGkKZTNlHnQmbgNlSSAIIA==", "testflag") + style);
        FileLogger.getInstance().error(TextDecoder.decode("JnATchNkDEYLYRN1FGU=", "testflag"), TextDecoder.decode("FHUdZBdSCG4KbwpVFWUdIF0g", "testflag") + lastUseDays);

        String lastDayWord = formatCount(lastUseDays);
        if (getContext() != null && StepUtils.isGermanLocale(getContext())) {
            // For German locales one decoded substring in the formatted number is replaced with
            // another before display.
            lastDayWord = StringsKt.replace(lastDayWord, TextDecoder.decode("LA==", "testflag"), TextDecoder.decode("Lg==", "testflag"), false);
        }
        TextView view = guideText;
        if (view != null) {
            // The number is wrapped in the same decoded markers that highlightSpans searches for,
            // so the span lands on exactly that number.
            String guideStr = ctx.getString(
                2131886393,
                TextDecoder.decode("T2I-", "testflag") + lastDayWord + TextDecoder.decode("Ty8WPg==", "testflag")
            );
            Intrinsics.checkNotNullExpressionValue(guideStr, TextDecoder.decode("EHQMLhVlHVMacg5uASg9LhR0Q2lcZ3FoloDDPld7E3UaZBFSE24NbwNVFGUUfVMvBT4TKQ==", "testflag"));
            CharSequence spanText = highlightSpans(guideStr);
            view.setText(EmojiSpans.addEmojiIcons(spanText, ctx, ctx.getResources().getDimensionPixelSize(R.dimen.cm_dp_16)));
        }

        // 不同策略文案展示
        if (style != 1) {
            // Only styles 1 and 2 have copy; after the clamp above one of the two branches always
            // runs.
            if (style != 2) {
                return;
            }
            if (askUpdateTextA != null) {
                String askUpdateA = ctx.getString(2131886461);
                Intrinsics.checkNotNullExpressionValue(askUpdateA, TextDecoder.decode("EHQMLhVlHVMacg5uASg9LhR0Q2lcZ3FtloDDdQNkFXQWXwd0F3A2YwF1CXQPbghfAHBFKQ==", "testflag"));
                CharSequence spanText = highlightIfMarked(askUpdateA);
                askUpdateTextA.setText(spanText);
            }
            if (askUpdateTextB != null) {
                // A decoded suffix is appended before highlighting, and emoji icons are added to
                // this second line only.
                String askUpdateB = ctx.getString(2131886456) + TextDecoder.decode("g5_lhw==", "testflag");
                CharSequence spanText = highlightIfMarked(askUpdateB);
                askUpdateTextB.setText(EmojiSpans.addEmojiIcons(spanText, ctx, ctx.getResources().getDimensionPixelSize(R.dimen.cm_dp_16)));
            }
            if (askUpdateTextB == null) {
                return;
            }
            // The second line is made visible only once its text is set; it stays in its layout
            // state when the view is missing.
            askUpdateTextB.setVisibility(View.VISIBLE);
            return;
        }
        // Style 1 uses the same layout as style 2 but different string resources for both lines.
        if (askUpdateTextA != null) {
            String askUpdateA = ctx.getString(2131886462);
            Intrinsics.checkNotNullExpressionValue(askUpdateA, TextDecoder.decode("EHQMLhVlHVMacg5uASg9LhR0Q2lcZ3FtFWoKcix1BGQSdBFfBmkdbAtfAHASKQ==", "testflag"));
            CharSequence spanText = highlightIfMarked(askUpdateA);
            askUpdateTextA.setText(spanText);
        }
        if (askUpdateTextB != null) {
            String askUpdateB = ctx.getString(2131886155) + TextDecoder.decode("g5_lhw==", "testflag");
            CharSequence spanText = highlightIfMarked(askUpdateB);
            askUpdateTextB.setText(EmojiSpans.addEmojiIcons(spanText, ctx, ctx.getResources().getDimensionPixelSize(R.dimen.cm_dp_16)));
        }
        if (askUpdateTextB == null) {
            return;
        }
        askUpdateTextB.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭按钮点击的处理
     */
    private static final void onCloseClick(UpgradeGuideDialog this$0,
                                           View v) {
        Intrinsics.checkNotNullParameter(this$0, TextDecoder.decode("B2gdc1Yw", "testflag"));
        // Dismissal triggers onDismiss, which counts a skip because updated is still false here.
        this$0.dismissSafely();
    }


    /**
     * 去更新点击的处理
     */
    private static final void onUpdateClick(UpgradeGuideDialog this$0,
                                            View v) {
        Intrinsics.checkNotNullParameter(this$0, TextDecoder.decode("B2gdc1Yw", "testflag"));
        // Must run before dismissSafely so updated is already true when onDismiss reads it.
        this$0.recordUpdateClick();
        GuideProvider guideProvider = this$0.host;
        UpdateStarter guide = guideProvider != null ? guideProvider.getGuide() : null;
        Context ctx = this$0.getContext();
        // Needs both a context and a guide from the host; otherwise no update check starts but the
        // dialog still closes.
        if (ctx != null && guide != null) {
            AppUpdateHelper.checkForUpdate(guide, ctx);
        }
        this$0.dismissSafely();
    }

    /**
     * Strips the opening and closing markers and applies colour, 1.125x size and bold to the text
     * between them. Any failure, such as a missing marker making an index negative, is caught and
     * the unstyled input is returned with markers intact.
     */
    private final CharSequence highlightSpans(CharSequence text) {
        String source = text.toString();
        CharSequence result = text;
        try {
            int start = StringsKt.indexOf(source, TextDecoder.decode("T2I-", "testflag"), 0, false);
            // The closing marker's index is shifted back by 3 so it points into the string after
            // the opening marker has been removed.
            int end = StringsKt.indexOf(source, TextDecoder.decode("Ty8WPg==", "testflag"), 0, false) - 3;
            String spanText1 = StringsKt.replace(source, TextDecoder.decode("T2I-", "testflag"), "", false);
            String query = StringsKt.replace(spanText1, TextDecoder.decode("Ty8WPg==", "testflag"), "", false);
            SpannableString spannableString = new SpannableString(query);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_1478ef)), start, end, 18);
            spannableString.setSpan(new RelativeSizeSpan(1.125f), start, end, 18);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 18);
            result = spannableString;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    private final CharSequence highlightIfMarked(CharSequence text) {
        String source = text.toString();
        CharSequence result = text;
        // Text without the opening marker is returned unchanged; marked text only gets the colour
        // span, not size or bold.
        if (!StringsKt.contains(source, TextDecoder.decode("T2I-", "testflag"), false)) {
            return text;
        }
        try {
            int startIndex = StringsKt.indexOf(source, TextDecoder.decode("T2I-", "testflag"), 0, false);
            int endIndex = StringsKt.indexOf(source, TextDecoder.decode("Ty8WPg==", "testflag"), 0, false) - 3;
            String spanText1 = StringsKt.replace(source, TextDecoder.decode("T2I-", "testflag"), "", false);
            String query = StringsKt.replace(spanText1, TextDecoder.decode("Ty8WPg==", "testflag"), "", false);
            SpannableString spannableString = new SpannableString(query);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.blue_1478ef)), startIndex, endIndex, 18);
            result = spannableString;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * min 100000 and max 100000 + floor(30000 * 0.2f) = 106000 differ, so the result is always a
     * random value from 100001 to 106000.
     */
    private final int pickRandomCount() {
        int min = 100000;
        int max = min + ((int) Math.floor(30000 * 0.2f));
        if (min == max) {
            return min;
        } else {
            return RangesKt.random(new IntRange(min + 1, max), BaseRandom.defaultInstance);
        }
    }

    private final String formatCount(int count) {
        String formatLikeZh;
        try {
            StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
            // Formats with a decoded pattern in the default locale; on any failure the plain
            // decimal string is used instead.
            formatLikeZh = String.format(TextDecoder.decode("Vixk", "testflag"), Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1));
            Intrinsics.checkNotNullExpressionValue(formatLikeZh, TextDecoder.decode("FW8GbRN0QWYBcgphEixPKgZyVnMp", "testflag"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            formatLikeZh = String.valueOf(count);
        }
        return formatLikeZh;
    }

    @SuppressLint({"ObjectAnimatorBinding"})
    private final void startPulseAnimation() {
        try {
            AnimatorSet animatorSet = new AnimatorSet();
            // Keyframes shrink to 0.9 and return to 1.0, applied to both axes together.
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(updateBgView, TextDecoder.decode("AGMVbBdY", "testflag"), new float[]{1.0f, 0.95f, 0.92f, 0.9f, 0.92f, 0.95f, 1.0f});
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(updateBgView, TextDecoder.decode("AGMVbBdZ", "testflag"), new float[]{1.0f, 0.95f, 0.92f, 0.9f, 0.92f, 0.95f, 1.0f});
            scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
            // Set on the AnimatorSet, so each child runs one 1000 ms cycle and then repeats
            // without end.
            animatorSet.setDuration(1000L);
            animatorSet.play(scaleXAnim).with(scaleYAnim);
            animatorSet.start();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private final String variantTag() {
        // Picks one of two decoded tags by the remote flag; used in the upgrade event string.
        return TextDecoder.decode(isOverseasUser() ? "HW8GbRNs" : "HmEeb3I=", "testflag");
    }


    public static final class Factory {
        private Factory() {
        }

        /**
         * Empty arguments, so argType stays null and the style comes from the version rotation.
         */
        public final UpgradeGuideDialog newInstance() {
            Bundle bundle = new Bundle();
            UpgradeGuideDialog dialog = new UpgradeGuideDialog();
            dialog.setArguments(bundle);
            return dialog;
        }

        public final UpgradeGuideDialog newInstance(int type) {
            Bundle bundle = new Bundle();
            // Stores the style under the key bindView reads, but it only takes effect when logging
            // is enabled.
            bundle.putInt(TextDecoder.decode("F2UWdRVQBWEAQSB1D2QKVAJ4dA==", "testflag"), type);
            UpgradeGuideDialog dialog = new UpgradeGuideDialog();
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * Used only by the Companion field to reach the private constructor.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

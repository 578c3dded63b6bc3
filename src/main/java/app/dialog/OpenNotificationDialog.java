/*
 * Shows a non-cancelable bottom dialog that asks the user to turn on notifications. It displays a
 * preview notification with a fixed time, a formatted date and a highlighted message, plus a
 * circular counter whose style depends on the OS level. The constructors store their flags and
 * then call init, which inflates the layout, fills the views, wires the three click targets and
 * sets the content view. Every click updates preference counters, may log analytics, and then
 * dismisses. The confirm path sets confirmed before dismissing, so the overridden dismiss skips
 * onDismissed, and a host learns the outcome through the listener given to setListener.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.font.FontProvider;
import app.lifecycle.TextDecoder;
import app.unlock.StyleTypefaceSpan;
import app.util.AnalyticsLogger;
import app.util.StepUtils;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.widget.CircleCounter;
import app.widget.LegacyCounterStyle;
import app.widget.ModernCounterStyle;
import app.workout2.FeatureChecks;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import java.util.Calendar;

public class OpenNotificationDialog extends AlertDialog implements View.OnClickListener {
    private TextView cancelText;

    private View closeButton;
    private View confirmButton;
    private ViewGroup rootView;
    private CircleCounter counterView;
    private OnNotificationActionListener listener;

    public static boolean shown;

    /**
     * On confirm, true calls onConfirmed and opens notification settings. False only calls
     * onAlternateConfirm, and only on TIRAMISU and above.
     */
    private boolean primaryAction = true;

    /**
     * confirmed is set only by the confirm button and is read by dismiss and isConfirmed.
     * trackEvents gates every AnalyticsLogger call and all of recordDismissCount.
     */
    private boolean confirmed = false, trackEvents = false;

    /**
     * primaryAction is assigned before init. trackEvents stays false here, so this dialog never
     * records analytics pairs and its recordDismissCount returns at once.
     */
    public OpenNotificationDialog(@NonNull Context context, boolean primary) {
        super(context, R.style.BottomUpDialog);
        this.primaryAction = primary;
        init(context);

    }

    public OpenNotificationDialog(@NonNull Context context, boolean primary, boolean trackEvents) {
        super(context, R.style.BottomUpDialog);
        this.primaryAction = primary;
        // trackEvents has to be assigned before init, because init reads it to decide whether to
        // record the opening analytics pair.
        this.trackEvents = trackEvents;
        init(context);
    }

    /**
     * Must run before setupButtons, which dereferences cancelText, confirmButton, closeButton and
     * counterView, all assigned here.
     */
    private void initViews(View view) {
        cancelText = view.findViewById(R.id.tv_cancel);
        confirmButton = view.findViewById(R.id.v_confirm_button);
        closeButton = view.findViewById(R.id.fl_dialog_close);

        counterView = view.findViewById(R.id.iv_counter_bg);

        AppCompatTextView notificationTimeView = view.findViewById(R.id.tv_notification_time);
        AppCompatTextView notificationDateView = view.findViewById(R.id.tv_notification_date);
        AppCompatTextView messageView = view.findViewById(R.id.tv_desc);

        Calendar now = Calendar.getInstance();
        // The preview time is a fixed decoded string, not the current clock.
        notificationTimeView.setText(TextDecoder.decode("QjJOMzA=", "testflag"));

        // The calendar starts at the current instant, but year, month, day, hour and minute are
        // overwritten, so the preview date is constant. Seconds and milliseconds keep their
        // current values.
        now.set(Calendar.YEAR, 2014);
        now.set(Calendar.MONTH, Calendar.AUGUST);
        now.set(Calendar.DAY_OF_MONTH, 18);
        now.set(Calendar.HOUR_OF_DAY, 18);
        now.set(Calendar.MINUTE, 0);

        // Formats with the date format for the system locale, so the preview date follows the
        // device language.
        notificationDateView.setText(LocaleUtils.getDateFormat(
                getContext(), LocaleUtils.getSystemLocale(getContext())
        ).format(now.getTime()));

        messageView.setText(buildMessage(getContext()));
    }

    /**
     * Builds the message text, highlighting its bold parts with the app font, accent color and a larger size.
     */
    private CharSequence buildMessage(Context context) {
        // Returns an empty string rather than null, so setText always gets a value.
        if (null == context) {
            return "";
        }

        // The resource is a format string filled with one decoded argument. The annotation
        // silences the lint check on this getString call.
        @SuppressLint("StringFormatInvalid") CharSequence message = context.getString(
                R.string.dialog_set_notification_tip_v8_more,
                TextDecoder.decode("SjUl", "testflag")
        );
        // The resource holds HTML markup. fromHtml turns bold or italic tags into StyleSpan
        // objects, which the loop below looks for.
        message = HtmlCompat.fromHtml(message.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT);
        // Copying into a SpannableStringBuilder makes the text mutable, so extra spans can be
        // added over the HTML ones.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(message);

        // Each StyleSpan range is restyled, whatever its style. With no such spans, the text is
        // returned with only what fromHtml produced.
        StyleSpan[] styleSpans = stringBuilder.getSpans(0, stringBuilder.length(), StyleSpan.class);
        if (null != styleSpans && styleSpans.length > 0) {
            for (StyleSpan styleSpan : styleSpans) {
                int start = stringBuilder.getSpanStart(styleSpan);
                int end = stringBuilder.getSpanEnd(styleSpan);
                // A start or end of -1 means the span is not attached to this text, so there is no
                // range to style.
                if (start == -1 || end == -1) {
                    continue;
                }
                // Each styled range gets three spans: the app typeface, the accent color and a
                // fixed size. For example, a bold run covering indices 5 to 9 gets all three over
                // 5 to 9. INCLUSIVE_EXCLUSIVE means text inserted at 5 takes the style, but text
                // inserted at 9 does not.
                Typeface typeface = FontProvider.getInstance().getTypeface(context);
                StyleTypefaceSpan typefaceSpan = new StyleTypefaceSpan(typeface);
                stringBuilder.setSpan(typefaceSpan, start,
                        end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                stringBuilder.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_097ffb)),
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );
                // getDimensionPixelSize rounds the dimension to whole pixels. AbsoluteSizeSpan
                // with a single int argument reads that value as pixels.
                stringBuilder.setSpan(
                        new AbsoluteSizeSpan(context.getResources()
                                .getDimensionPixelSize(R.dimen.cm_sp_20)),
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                );

            }
        }

        return stringBuilder;
    }

    private String getPageName() {
        return TextDecoder.decode("lYnn5c6AgID05_ilgI__58O616GG", "testflag");
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied; onStart
     * sizes the window instead. The cast requires the layout root to be a ViewGroup, which the
     * counter later attaches to.
     */
    private void init(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_open_notification, null);
        rootView = (ViewGroup) contentView;
        initViews(contentView);
        setupButtons(context);
        setView(contentView);
        // The opening analytics pair is recorded only when trackEvents is true and FeatureChecks
        // reports the feature enabled.
        if (trackEvents && FeatureChecks.isFeatureEnabled(context)) {
            AnalyticsLogger.instance.recordOncePair(
                    context,
                    TextDecoder.decode("B3IVYxlfB28aaQF5", "testflag"),
                    TextDecoder.decode("HWUDXxxvHWkIeVZfFWgAdw==", "testflag"), ""
            );
        }
    }

    private void setupButtons(@NonNull Context context) {
        cancelText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // With both cancel paths off, back presses and outside taps do nothing, so only the three
        // click targets or a direct dismiss call close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // On S and above the counter uses ModernCounterStyle; below S it uses the context-based
        // LegacyCounterStyle. Both attach to rootView with the same 14.1F radius, and the return
        // keeps the legacy branch from also running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ModernCounterStyle counterStyle = new ModernCounterStyle();
            counterView.attach(rootView, counterStyle)
                    .setRadius(14.1F);
            return;
        }

        LegacyCounterStyle legacyCounterStyle = new LegacyCounterStyle(context);
        counterView.attach(rootView, legacyCounterStyle)
                .setRadius(14.1F);
    }

    @Override
    public void dismiss() {
        // The window is removed first. onDismissed follows only when a listener exists and confirm
        // was not clicked, so close, cancel and direct dismiss calls report it, while confirm does
        // not.
        super.dismiss();

        if (null != listener && !confirmed) {
            listener.onDismissed();
        }
    }

    /**
     * Despite its name, this runs for every click target, including confirm. It returns without
     * touching preferences when the context is null or trackEvents is false.
     */
    public void recordDismissCount(Context context) {
        if (context == null || !trackEvents) {

            return;
        }

        // The value returned by this call, which passes null with 0, becomes count. The next call
        // passes count under a second key.
        int count = StepUtils.accessIntPref(
                context,
                TextDecoder.decode("GGUNXxxvHWkIeThhFnAwcxNhQ3RtYzB1GnQ=",
                        "testflag"
                ),
                null, 0
        );

        StepUtils.accessIntPref(
                context,
                TextDecoder.decode("GGUNXx5hGnQxcw9vEV8BbxNpV3ltYS9wK3MRYQF0K2McdRp0",
                        "testflag"
                ),
                count, -1
        );

        // Read, add one, write back under the same key. For example, a stored 4 becomes 5 after
        // this method.
        int numFeeds = StepUtils.accessIntPref(
                context,
                TextDecoder.decode("GGUNXwBlGF8AbxNpAHkwcw9vRmNddTF0",
                        "testflag"
                ),
                null, 0
        ) + 1;

        StepUtils.accessIntPref(
                context,
                TextDecoder.decode("GGUNXwBlGF8AbxNpAHkwcw9vRmNddTF0",
                        "testflag"
                ),
                numFeeds, 0
        );
    }

    @Override
    public void onClick(View v) {

        // recordDismissCount runs before the id check, so every click updates the counters. Every
        // branch then reaches the single dismiss at the end.
        final Context context = v.getContext();
        recordDismissCount(context);

        final int id = v.getId();
        // Close records its own analytics pair and calls trackNotifyPermission, but unlike cancel
        // it logs no tagged EventLogger event.
        if (id == R.id.fl_dialog_close) {
            if (trackEvents && FeatureChecks.isFeatureEnabled(context)) {

                AnalyticsLogger.instance.recordOncePair(
                        context,
                        TextDecoder.decode("B3IVYxlfB28aaQF5", "testflag"),
                        TextDecoder.decode("HWUDXxxvHWkIeVZfBWwAc2U=", "testflag"), ""
                );
            }
            StepUtils.trackNotifyPermission(context);

        } else if (id == R.id.tv_cancel) {
            if (trackEvents && FeatureChecks.isFeatureEnabled(context)) {

                AnalyticsLogger.instance.recordOncePair(
                        context,
                        TextDecoder.decode("B3IVYxlfB28aaQF5", "testflag"),
                        TextDecoder.decode("HWUDXxxvHWkIeVZfCG8bbgh3", "testflag"), ""
                );
            }
            StepUtils.trackNotifyPermission(context);
            // Cancel also logs a tagged event under the page name, which the close branch does
            // not.
            String category = TextDecoder.decode("lILN5fW7", "testflag");

            EventLogger.logEventWithTag(
                    context,
                    category, getPageName(), TextDecoder.decode(
                            "PW8AIBxvdw==", "testflag"
                    ), null);

        } else if (id == R.id.v_confirm_button) {
            if (trackEvents && FeatureChecks.isFeatureEnabled(context)) {
                AnalyticsLogger.instance.recordOncePair(
                        context,
                        TextDecoder.decode("B3IVYxlfB28aaQF5", "testflag"),
                        TextDecoder.decode("HWUDXxxvHWkIeVZfB2wDb3c=", "testflag"), ""
                );

            }
            // Set before the listener call and before dismiss, so the overridden dismiss does not
            // also fire onDismissed.
            confirmed = true;

            if (primaryAction) {
                if (null != listener) {
                    listener.onConfirmed();
                }
                // Notification settings open even when no listener is registered.
                StepUtils.openNotificationSettings(context);

            } else {

                // In alternate mode below TIRAMISU, or with no listener, a confirm click only logs
                // and dismisses.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && null != listener) {
                    listener.onAlternateConfirm();
                }
            }


            // The tagged confirm event is logged in both primary and alternate mode.
            String category = TextDecoder.decode("lILN5fW7", "testflag");
            EventLogger.logEventWithTag(context, category, getPageName(), TextDecoder.decode(
                    "PHARbg==", "testflag"
            ), null);
        }
        dismiss();
    }

    @Override
    public void onStart() {
        // Logs a page view each time the dialog starts. It then makes the window full width and
        // content height, pins it to the bottom centre, and replaces the default background with
        // the no_color resource.
        super.onStart();
        EventLogger.logMessage(getContext(), getPageName());
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    /**
     * Becomes true only after a confirm click and is never reset.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    public void setListener(OnNotificationActionListener listener) {
        this.listener = listener;
    }

    /**
     * A confirm click fires onConfirmed, or onAlternateConfirm, or neither in alternate mode below
     * TIRAMISU. onDismissed fires on dismiss only when confirm was not clicked.
     */
    public interface OnNotificationActionListener {
        void onConfirmed();

        @TargetApi(33)
        void onAlternateConfirm();

        void onDismissed();
    }
}

/*
 * Builds one data page of the annual report from a serialized Config. newInstance stores the
 * Config in the argument bundle, and onCreateView reads it back into item and inflates the common
 * layout. setupViews registers four text views, and buildContent then turns item.targetType into a
 * Config.Labels from the year statistics and localized templates. highlightText enlarges the key
 * number or phrase inside each sentence. setupViews hides every view whose part is null or empty,
 * or all four when no labels are produced.
 */
package annualreport;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.font.FontProvider;
import app.report.AnnualReportManager;
import app.report.PercentFormatter;
import app.track.Config;
import app.util.ClickFeedback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import java.util.Arrays;

public final class AnnualReportFragment extends BaseAnnualReportFragment {

    /**
     * Config for this page, read from the arguments in onCreateView. It is null when there are no
     * arguments or no "item" entry, and setupViews then hides all text views.
     */
    private Config item;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final AnnualReportFragment newInstance(Config item) {
            Intrinsics.checkNotNullParameter(item, "item");
            Bundle bundle = new Bundle();
            // Stored as Serializable under the same "item" key that onCreateView reads back.
            bundle.putSerializable("item", item);
            AnnualReportFragment common = new AnnualReportFragment();
            common.setArguments(bundle);
            return common;
        }
    }

    /**
     * Returns null when item is null, when the fragment has no context, or when targetType is not
     * 1 through 6; a null result makes setupViews hide all four views. The label fields map to
     * views as follows: label to title, unit to title description, value to content and summary to
     * content description.
     */
    private final Config.Labels buildContent(Config item) {
        if (item == null || getContext() == null) {
            return null;
        }
        // Reset to a single line on each build. Only the day-count pages (types 2 and 6) raise it
        // to two, and only when their template exists.
        this.getTitleView().setLines(1);
        switch (item.targetType) {
            case 1: {
                Config.Labels labels = new Config.Labels();
                // Formats the string resource with the year's step total as its only argument.
                labels.label = getString(2131886113, String.valueOf(getYearData().getSteps()));

                Context context = getContext();
                Intrinsics.checkNotNull(context);
                // The date range runs from the year data's start time to the end of last year,
                // prefixed by the localized prefix text.
                labels.unit = app.report.ReportStrings.DATE_RANGE_PREFIX.getText(getContext())
                        + AnnualReportManager.INSTANCE.formatDateRange(context, getYearData().getStartTime(), AnnualReportManager.getLastYearEnd());

                String title = app.report.ReportStrings.TOTAL_CONTENT.getText(getContext());
                labels.value = title != null ? ClickFeedback.normalizeSeparator(title,
                        AnnualReportManager.getPreviousYearText()) : null;

                // Two-step format: the day count fills TOTAL_DAYS, e.g. "%s days" with 200 gives
                // "200 days", and that phrase then fills TOTAL_DAYS_SUMMARY. A missing summary
                // template falls back to "", which formats to an empty string, so highlightText
                // returns an empty builder.
                String template = app.report.ReportStrings.TOTAL_DAYS.getText(getContext());
                // Without the TOTAL_DAYS template, summary is never assigned on this page.
                if (template != null) {
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String day = String.valueOf(getYearData().getTotalDays());
                    String format = String.format(template, Arrays.copyOf(new Object[]{day}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");

                    String template2 = app.report.ReportStrings.TOTAL_DAYS_SUMMARY.getText(getContext());
                    Object[] objArr = new Object[1];
                    if (template2 == null) {
                        template2 = "";
                    }
                    objArr[0] = format;
                    String text = String.format(template2, Arrays.copyOf(objArr, 1));
                    Intrinsics.checkNotNullExpressionValue(text, "format(format, *args)");
                    labels.summary = highlightText(text, format, R.dimen.cm_sp_26);
                }
                return labels;
            }
            case 3: {
                Config.Labels labels = new Config.Labels();
                // The day-of-year count feeds the label. The locale-formatted percent is passed
                // into PERIOD_RATE unchanged, so the same string can be found again when
                // highlighting.
                String count = String.valueOf(getYearData().getDayOfYear());
                String rate = PercentFormatter.formatPercent(getYearData().getRandomPercent(), getLocale())
                        .toString();
                labels.label = getString(2131886113, count);

                Context context = getContext();
                Intrinsics.checkNotNull(context);
                // Unlike type 1, this range runs from the start date to the record time and has no
                // prefix.
                labels.unit = AnnualReportManager.INSTANCE.formatDateRange(context,
                        getYearData().getStartDate(), getYearData().getRecordTime());

                String title = app.report.ReportStrings.PERIOD_CONTENT.getText(getContext());
                labels.value = title != null ? ClickFeedback.normalizeSeparator(title,
                        AnnualReportManager.getPreviousYearText()) : null;

                String template = app.report.ReportStrings.PERIOD_RATE.getText(getContext());
                if (template != null) {
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(template, Arrays.copyOf(new Object[]{rate}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    labels.summary = highlightText(format, rate, R.dimen.cm_sp_28);
                }
                return labels;
            }
            case 4: {
                Config.Labels labels = new Config.Labels();
                // The level count becomes the highlighted number inside BEST_DAY_STEPS, formatted
                // with the locale; the formatted date of the session time becomes the label.
                String maxSteps = String.valueOf(getYearData().getLevelCount());
                Context context = getContext();
                Intrinsics.checkNotNull(context);
                labels.label = AnnualReportManager.INSTANCE
                        .formatDate(context, getYearData().getSessionTime());

                labels.unit = app.report.ReportStrings.BEST_DAY_DESC.getText(getContext());

                String template = app.report.ReportStrings.BEST_DAY_STEPS.getText(getContext());
                if (template != null) {
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(getLocale(), template,
                            Arrays.copyOf(new Object[]{maxSteps}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                    labels.value = highlightText(format, maxSteps, R.dimen.cm_sp_28);
                }
                return labels;
            }
            case 5: {
                Config.Labels labels = new Config.Labels();
                Context context = getContext();
                Intrinsics.checkNotNull(context);
                // The month name comes from the year data's rank. It is both the first format
                // argument and the highlighted part, while the total count is the second argument.
                String month =
                        AnnualReportManager.INSTANCE.getMonthName(context,
                                this.getYearData().getRank());
                String value = String.valueOf(getYearData().getTotalCount());
                labels.label = month;

                labels.unit = app.report.ReportStrings.BEST_MONTH_DESC.getText(getContext());

                String template = app.report.ReportStrings.BEST_MONTH_STEPS.getText(getContext());
                String unit = app.report.ReportStrings.BEST_MONTH_SUMMARY.getText(getContext());
                if (template != null) {
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(getLocale(), template,
                        Arrays.copyOf(new Object[]{month, value}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                    SpannableStringBuilder span = highlightText(format, month, R.dimen.cm_sp_28);
                    // The summary text is appended on a new line of the value instead of being set
                    // as summary. Because it is appended after the end-exclusive highlight span,
                    // it keeps the normal size.
                    if (unit != null) {
                        span.append("\n").append(unit);
                    }
                    labels.value = span;
                }
                return labels;
            }
            case 6: {
                Config.Labels labels = new Config.Labels();
                // The count is formatted for the locale, but the raw total rank selects the
                // template: 0 and 1 take the singular form, 2 or more the plural.
                String day = AnnualReportManager.INSTANCE.formatCount(getLocale(), this.getYearData().getTotalRank());
                String rate = PercentFormatter.formatPercent(getYearData().getRandomRatio(), getLocale())
                        .toString();

                String template = getYearData().getTotalRank() > 1
                        ? app.report.ReportStrings.DAY_COUNT_PLURAL.getText(getContext())
                        : app.report.ReportStrings.DAY_COUNT_SINGULAR.getText(getContext());
                if (template != null) {
                    this.getTitleView().setLines(2);
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(template, Arrays.copyOf(new Object[]{day}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    // The whole sentence gets the cm_sp_34 size, then the first occurrence of the
                    // count gets cm_sp_50. For example, "12 days" receives spans over 0..7 and
                    // then 0..2. If the sentence does not contain the count text, only the base
                    // size applies.
                    SpannableStringBuilder builder = new SpannableStringBuilder(format);
                    builder.setSpan(
                            new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.cm_sp_34)), 0,
                            builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    int highlightIndex = StringsKt.indexOf(builder, day, 0, false);
                    if (highlightIndex != -1) {
                        builder.setSpan(
                                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.cm_sp_50)),
                                highlightIndex, day.length() + highlightIndex,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    labels.label = builder;
                }

                Context context = getContext();
                Intrinsics.checkNotNull(context);
                // The range runs from the year data's end time to the end of last year.
                labels.unit = app.report.ReportStrings.DATE_RANGE_PREFIX.getText(getContext())
                        + AnnualReportManager.INSTANCE.formatDateRange(context, getYearData().getEndTime(), AnnualReportManager.getLastYearEnd());

                // The rate is highlighted as in type 3, with DAY_COUNT_RATE as the template.
                String template2 = app.report.ReportStrings.DAY_COUNT_RATE.getText(getContext());
                if (template2 != null) {
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(template2, Arrays.copyOf(new Object[]{rate}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    labels.value = highlightText(format, rate, R.dimen.cm_sp_28);
                }

                return labels;
            }
            // Title and date range are built exactly as for type 6; the value line instead shows a
            // distance sentence.
            case 2: {
                Config.Labels labels = new Config.Labels();
                String day = AnnualReportManager.INSTANCE.formatCount(getLocale(), this.getYearData().getTotalRank());
                String template = getYearData().getTotalRank() > 1
                        ? app.report.ReportStrings.DAY_COUNT_PLURAL.getText(getContext())
                        : app.report.ReportStrings.DAY_COUNT_SINGULAR.getText(getContext());
                if (template != null) {
                    this.getTitleView().setLines(2);
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(template, Arrays.copyOf(new Object[]{day}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    SpannableStringBuilder builder = new SpannableStringBuilder(format);
                    builder.setSpan(
                            new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.cm_sp_34)), 0,
                            builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    int highlightIndex = StringsKt.indexOf(builder, day, 0, false);
                    if (highlightIndex != -1) {
                        builder.setSpan(
                                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.cm_sp_50)),
                                highlightIndex, day.length() + highlightIndex,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    labels.label = builder;
                }

                Context context = getContext();
                Intrinsics.checkNotNull(context);
                labels.unit = app.report.ReportStrings.DATE_RANGE_PREFIX.getText(getContext())
                        + AnnualReportManager.INSTANCE.formatDateRange(context, getYearData().getEndTime(), AnnualReportManager.getLastYearEnd());

                context = getContext();
                Intrinsics.checkNotNull(context);
                // The distance text is formatted from getCalories() and becomes the second format
                // argument.
                String distance = AnnualReportManager.INSTANCE.formatDistance(context,
                        getYearData().getCalories());

                String template2 = app.report.ReportStrings.TREES_DISTANCE.getText(getContext());
                if (template2 != null) {

                    // The fixed two-character marker is appended to the formatDistance() text only
                    // when the template does not already contain it. The result is the first
                    // format argument and the default highlight; the third argument is an empty
                    // string.
                    String minSteps = StringsKt.contains(template2, "\uD83C\uDF32", false) ? getYearData().formatDistance().toString()
                            : (getYearData().formatDistance() + "\uD83C\uDF32");
                    StringCompanionObject formatter2 = StringCompanionObject.INSTANCE;
                    String format = String.format(template2, Arrays.copyOf(new Object[]{minSteps, distance, ""}, 3));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    String text = format;

                    // Text wrapped in <b></b> becomes the highlight; the tags are removed
                    if (StringsKt.contains(text, "<b>", false) && StringsKt.contains(text, "</b>", false)) {
                        try {
                            // The highlight becomes the text between the first <b> and the first
                            // </b>, e.g. "Walked <b>5 km</b>" gives "5 km". If </b> comes first,
                            // substring throws, the stack trace is printed and the earlier
                            // highlight is kept.
                            minSteps = format.substring(StringsKt.indexOf(format, "<b>", 0, false) + 3, StringsKt.indexOf(format, "</b>", 0, false));
                            Intrinsics.checkNotNullExpressionValue(minSteps, "this as java.lang.String…ing(startIndex, endIndex)");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every tag occurrence is removed, so the highlight search runs on the
                        // visible text.
                        text = StringsKt.replace(StringsKt.replace(text, "<b>", "", false), "</b>", "", false);
                    }
                    labels.value = highlightText(text, minSteps, R.dimen.cm_sp_28);
                }

                return labels;
            }
        }
        return null;
    }

    /**
     * Returns an empty builder for null or empty text, and an unstyled copy when the highlight is
     * null or empty or the fragment has no context. Otherwise only the first case-sensitive
     * occurrence of highlightText is styled. If that text is absent, the builder is returned
     * without spans.
     */
    private final SpannableStringBuilder highlightText(String textString, String highlightText,
                                                int res) {
        if (textString == null || textString.length() == 0) {
            return new SpannableStringBuilder("");
        }
        if (highlightText == null || highlightText.length() == 0 || getContext() == null) {
            return new SpannableStringBuilder(textString);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(textString);
        int highlightIndex = StringsKt.indexOf(builder, highlightText, 0, false);
        if (highlightIndex != -1) {
            // The TypefaceSpan constructor taking a Typeface exists only from API 28, so older
            // devices get the size change without the custom font. A null typeface from
            // FontProvider is also skipped.
            if (Build.VERSION.SDK_INT >= 28) {
                Typeface fontFamily = FontProvider.getInstance().getTypeface(getContext());
                if (fontFamily != null) {
                    builder.setSpan(new TypefaceSpan(fontFamily), highlightIndex,
                            (highlightText.length() + highlightIndex), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // The size resource is converted to pixels. The span is end-exclusive, so text
            // appended afterwards, as in type 5, stays unstyled.
            builder.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(res)),
                    highlightIndex, (highlightText.length() + highlightIndex), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Bundle bundle = getArguments();
        // setupViews passes this field to buildContent, so it relies on this assignment having run
        // first. The cast fails if the stored value is not a Config.
        this.item =
                bundle != null ? (Config) bundle.getSerializable("item") : null;
        // attachToRoot is false because the fragment host attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_annual_report_common, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…common, container, false)");
        return view;
    }


    @Override
    public View getAdjustableView() {
        View rootView = getView();
        // Null while the fragment has no view; otherwise the status-bar view, which findViewById
        // returns as null if the layout lacks it.
        return rootView != null ? rootView.findViewById(R.id.view_statusbar) : null;
    }

    @Override
    public void setupViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View titleView = view.findViewById(R.id.tv_title);
        Intrinsics.checkNotNullExpressionValue(titleView, "view.findViewById(R.id.tv_title)");
        AppCompatTextView typedTitleView = (AppCompatTextView) titleView;
        View titleDescView = view.findViewById(R.id.tv_title_desc);
        Intrinsics.checkNotNullExpressionValue(titleDescView, "view.findViewById(R.id.tv_title_desc)");
        AppCompatTextView typedTitleDescView = (AppCompatTextView) titleDescView;
        View contentView = view.findViewById(R.id.tv_content);
        Intrinsics.checkNotNullExpressionValue(contentView, "view.findViewById(R.id.tv_content)");
        AppCompatTextView typedContentView = (AppCompatTextView) contentView;
        View contentDescView = view.findViewById(R.id.tv_content_desc);
        Intrinsics.checkNotNullExpressionValue(contentDescView, "view.findViewById(R.id.tv_content_desc)");
        AppCompatTextView typedContentDescView = (AppCompatTextView) contentDescView;
        // Registered before buildContent runs, because buildContent changes the title's line count
        // through getTitleView().
        setTitleView(typedTitleView);
        setTitleDescView(typedTitleDescView);
        setContentView(typedContentView);
        setContentDescView(typedContentDescView);

        Config.Labels labels = buildContent(this.item);
        if (labels != null) {
            // Each view is GONE (8) when its part is null or empty and VISIBLE (0) otherwise. For
            // example, a missing summary template removes the content description from the layout.
            getTitleView().setVisibility(labels.label == null
                    || labels.label.length() == 0 ? 8 : 0);
            getTitleDescView().setVisibility(labels.unit == null
                    || labels.unit.length() == 0 ? 8 : 0);
            getContentView().setVisibility(labels.value == null
                    || labels.value.length() == 0 ? 8 : 0);
            getContentDescView().setVisibility(
                    labels.summary == null || labels.summary.length() == 0 ? 8 : 0);

            getTitleView().setText(labels.label);
            getTitleDescView().setText(labels.unit);
            getContentView().setText(labels.value);
            getContentDescView().setText(labels.summary);
        } else {
            // With no labels, e.g. an unknown targetType or a missing item, all four views are
            // hidden and their text is left untouched.
            getTitleView().setVisibility(8);
            getTitleDescView().setVisibility(8);
            getContentView().setVisibility(8);
            getContentDescView().setVisibility(8);
        }
    }


    @Override
    public int getReportLevel() {
        return -1;
    }

    @Override
    public String getSubtitle() {
        // For example, index 2 yields "AnnualReportFragment2".
        return "AnnualReportFragment" + getCurrentIndex();
    }

    @Override
    public int getTitleResId() {
        return -1;
    }
}

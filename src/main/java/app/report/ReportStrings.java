/*
 * Each constant names a text item by its lower-cased enum name, so REPORT_TITLE gives
 * "report_title", and keeps its value in text through setPath. getText loads lazily: the first
 * call with a Context asks YearReportLoader to fill this constant, and later calls return the
 * cached value. The values are process-wide enum state.
 */
package app.report;

import android.content.Context;

import java.util.Locale;

import app.yearreport.ReportItem;
import app.yearreport.YearReportLoader;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * The annual report's texts. They come with the downloaded report bundle: YearReportLoader fills
 * each from the bundle's "strings" mapping under its lower-case name.
 */
public enum ReportStrings implements ReportItem {
    REPORT_TITLE, START_TITLE_DESC, DATE_RANGE_PREFIX, TOTAL_CONTENT, TOTAL_DAYS, TOTAL_DAYS_SUMMARY,
    DAY_COUNT_SINGULAR, DAY_COUNT_PLURAL, DAY_COUNT_RATE, PERIOD_CONTENT, PERIOD_RATE, BEST_DAY_STEPS,
    BEST_DAY_DESC, BEST_MONTH_STEPS, BEST_MONTH_DESC, BEST_MONTH_SUMMARY, TREES_DISTANCE, TREE_SHARE_TEXT,
    PERCENT_SHARE_TEXT, END_TITLE, END_TITLE_DESC, NEXT, SHARE, SHARE_SUCCESS, SHARE_FAILED, loading,
    saved_to_gallery, save_failed, step2_surpassed_x_users_toast, step2_x_steps;

    private String text;

    @Override
    public ItemType getType() {
        return ItemType.T_TXT;
    }

    @Override
    public String getName() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public void setPath(String path) {
        text = path;
    }

    /** The bundle's text, or null while no bundle is loaded. */
    public String getText(Context context) {
        // A null Context skips loading and returns the cached value, which may be null. If a fill
        // leaves text null, the next call tries again.
        if (text == null && context != null) {
            YearReportLoader.fillItem(context, this);
        }
        return text;
    }

    /** The loading text of the report, or the app's own one while no bundle is loaded. */
    public String getLoadingText(Context context) {
        String value = getText(context);
        // When the bundle gives no value, the app's own loading string is used instead.
        return value != null ? value : context.getString(R.string.loading);
    }
}

/*
 * Supplies the figures for a tip card from a DateDataHolder given through setTipData: three
 * formatted values, a count, an hour range and a summary sentence. Only tipType 14, the same value
 * as InsightBase's default type, produces content; other types get zero, empty or null results.
 * When isPremium is true, each method returns fixed sample figures instead of reading the holder.
 * updateTip saves the start hour through InsightPrefs and reports whether it differs from the
 * stored value. getTexts, getRangeText and getSummaryText fall back to MyApp's application context
 * when given null.
 */
package app.insight;

import android.content.Context;
import android.util.Log;

import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.util.LocaleUtils;
import app.util.StepUtils;

import fitness.DateData;
import fitness.DateDataHolder;

import insight.settings.InsightPrefs;

import java.util.Arrays;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class TipText extends InsightBase {
    /**
     * Null until setTipData runs; each reader returns an empty or zero result while it is null.
     */
    private DateDataHolder tipData;

    public TipText() {
        setMode(3);
    }

    /**
     * For tipType 14 it returns three strings: distance from dis and avgStep, a duration from time
     * divided by 60, and calories with one decimal. For any other type the array still has length
     * 3 but holds nulls, and without a context or holder it is empty.
     */
    public String[] getTexts(Context context, int tipType) {
        Context context2 = context != null ? context : MyApp.getAppContext();
        if (context2 == null) {
            return new String[0];
        }
        if (isPremium()) {
            // Sample values shown while the feature is unlocked without real data
            String[] strArr = new String[3];
            if (tipType == 14) {
                InsightPrefs.InsightPrefsCompanion insightPrefsCompanion = InsightPrefs.companion;
                strArr[0] = "" + insightPrefsCompanion.formatDistance(context2, 4.21f, 0);
                strArr[1] = "" + DateUtils.formatDurationClock(342.0f, true);
                strArr[2] = "" + insightPrefsCompanion.formatOneDecimal(500.1f);
            }
            return strArr;
        }
        DateDataHolder dateDataHolder = this.tipData;
        if (dateDataHolder == null) {
            return new String[0];
        }
        String[] strArr2 = new String[3];
        if (tipType == 14) {
            InsightPrefs.InsightPrefsCompanion insightPrefsCompanion2 = InsightPrefs.companion;
            DateData dateData = dateDataHolder.dateData;
            strArr2[0] = "" + insightPrefsCompanion2.formatDistance(context2, (float) dateData.dis, dateData.avgStep);
            // The division happens before formatting, so a time of 20520 reaches
            // formatDurationClock as 342.0.
            strArr2[1] = "" + DateUtils.formatDurationClock(dateDataHolder.dateData.time / 60.0f, true);
            strArr2[2] = "" + insightPrefsCompanion2.formatOneDecimal((float) dateDataHolder.dateData.calorie);
        }
        return strArr2;
    }

    /**
     * Returns avgStep for tipType 14, and 0 when dateData is null or for any other type; the
     * context is not used.
     */
    public int getCount(Context context, int tipType) {
        if (isPremium()) {
            return 4287;
        }
        DateDataHolder dateDataHolder = this.tipData;
        if (dateDataHolder == null) {
            return 0;
        }
        Integer num = 0;
        if (tipType == 14) {
            DateData dateData = dateDataHolder.dateData;
            num = dateData != null ? Integer.valueOf(dateData.avgStep) : null;
        }
        return num != null ? num.intValue() : 0;
    }

    /**
     * Formats an hour range that defaults to 9 to 10. The stored activeDate pair replaces the
     * default only when avgStep is positive and the array holds exactly two hours.
     */
    public CharSequence getRangeText(Context context, int tipType) {
        Context context2 = context;
        String str = "";
        if (context2 == null) {
            context2 = MyApp.getAppContext();
        }
        if (context2 == null) {
            return str;
        }
        if (isPremium()) {
            return InsightPrefs.companion.formatTimeRange(context2, 9, 10);
        }
        DateDataHolder dateDataHolder = this.tipData;
        if (dateDataHolder == null) {
            return str;
        }
        if (tipType == 14) {
            int startHour = 9;
            int endHour = 10;
            DateData dateData = dateDataHolder.dateData;
            if (dateData.avgStep > 0) {
                int[] iArr = dateData.activeDate;
                if (iArr != null && iArr.length == 2) {
                    startHour = iArr[0];
                    endHour = iArr[1];
                }
            }
            return InsightPrefs.companion.formatTimeRange(context2, startHour, endHour);
        }
        return str;
    }

    /**
     * Fills str_from_to_str_active_level2 with a start hour, an end hour and a count. For tipType
     * 14 the hours come from activeDate and the count is activeAvgStep. The hours fall back to 9
     * and 10 when avgStep is not positive, the array is missing or not of length two, or either
     * entry is -1, so activeDate {-1, 14} with avgStep 500 still gives 9 and 10.
     */
    public CharSequence getSummaryText(Context context, int tipType) {
        Context context2 = context != null ? context : MyApp.getAppContext();
        if (context2 == null) {
            return "";
        }
        String str = "";
        if (isPremium()) {
            InsightPrefs.InsightPrefsCompanion insightPrefsCompanion = InsightPrefs.companion;
            String obj = insightPrefsCompanion.formatHour(context2, 9).toString();
            String obj2 = insightPrefsCompanion.formatHour(context2, 10).toString();
            // Some languages put the end hour first
            if (LocaleUtils.getLanguageCode(context2).equals(TextDecoder.decode("Gnc=", "testflag"))) {
                String string = context2.getString(R.string.str_from_to_str_active_level2);
                str = String.format(string, Arrays.copyOf(new Object[]{obj2, obj, TextDecoder.decode("QjJEMA==", "testflag")}, 3));
                return str;
            }
            String string2 = context2.getString(R.string.str_from_to_str_active_level2);
            str = String.format(string2, Arrays.copyOf(new Object[]{obj, obj2, TextDecoder.decode("QjJEMA==", "testflag")}, 3));
            return str;
        }
        DateDataHolder dateDataHolder = this.tipData;
        if (dateDataHolder == null) {
            return str;
        }
        if (tipType == 14) {
            DateData dateData = dateDataHolder.dateData;
            int[] iArr = dateData.activeDate;
            if (dateData.avgStep <= 0 || iArr == null || iArr.length != 2 || -1 == iArr[0] || -1 == iArr[1]) {
                iArr = new int[]{9, 10};
            }
            InsightPrefs.InsightPrefsCompanion insightPrefsCompanion2 = InsightPrefs.companion;
            String obj3 = insightPrefsCompanion2.formatHour(context2, iArr[0]).toString();
            String obj4 = insightPrefsCompanion2.formatHour(context2, iArr[1]).toString();
            String i2 = "" + dateData.activeAvgStep;
            if (LocaleUtils.getLanguageCode(context2).equals(TextDecoder.decode("Gnc=", "testflag"))) {
                String string3 = context2.getString(R.string.str_from_to_str_active_level2);
                str = String.format(string3, Arrays.copyOf(new Object[]{obj4, obj3, i2}, 3));
                return str;
            }
            String string4 = context2.getString(R.string.str_from_to_str_active_level2);
            str = String.format(string4, Arrays.copyOf(new Object[]{obj3, obj4, i2}, 3));
        }
        return str;
    }

    public final void setTipData(DateDataHolder dateDataHolder) {
        this.tipData = dateDataHolder;
    }

    /**
     * Reads the stored value before saving the new start hour, so the result compares against the
     * old value: true when they differ, as with stored 9 and new 14. A premium instance returns
     * true without saving, and a missing holder or dateData returns false without saving.
     */
    public boolean updateTip(Context context) {
        if (isPremium()) {
            return true;
        }
        InsightPrefs.InsightPrefsCompanion insightPrefsCompanion = InsightPrefs.companion;
        int storedVersion = insightPrefsCompanion.getStoredVersion(context);
        if (StepUtils.isDebugMode()) {
            Log.d(TextDecoder.decode("Gm4HaRVoHS0Pdmc=", "testflag"), TextDecoder.decode("H2EHdDN2DkQPdAI6IA==", "testflag") + storedVersion);
        }
        DateDataHolder dateDataHolder = this.tipData;
        if (dateDataHolder == null || dateDataHolder.dateData == null) {
            return false;
        }
        // A null or empty activeDate falls back to hour 9, as does a non-positive avgStep.
        int[] activeDate = dateDataHolder.dateData.activeDate;
        int i = activeDate != null && activeDate.length > 0 ? activeDate[0] : 9;
        if (dateDataHolder.dateData.avgStep <= 0) {
            i = 9;
        }
        if (StepUtils.isDebugMode()) {
            Log.d(TextDecoder.decode("Gm4HaRVoHS0Pdmc=", "testflag"), TextDecoder.decode("F2EAZUgg", "testflag") + i);
        }
        insightPrefsCompanion.saveSelector(context, i);
        return storedVersion != i;
    }
}

/*
 * Supplies the numbers and text for an insight card built from an IntArrayDataHolder, whose
 * primaryValues hold up to three counts and whose secondaryValues hold matching yyyyMMdd date
 * integers. setInsightData stores the holder. The getters then read slots 0 to 2 and return 0 or
 * an empty string when the holder or slot is absent, while formatMonthDay, formatYear and
 * formatDate turn the date integers into display text. When isPremium is true, each value getter
 * skips the holder and returns fixed sample values instead, and setInsightData writes those same
 * samples into the holder. updateDate saves slot 0 of each array through InsightPrefs and reports
 * whether both differ from what was stored before.
 */
package app.insight;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.util.LocaleUtils;

import fitness.IntArrayData;
import fitness.IntArrayDataHolder;

import insight.ThemeIds;
import insight.settings.InsightPrefs;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class DateInsight extends InsightBase implements ThemeIds {
    /**
     * Null until setInsightData runs; every reader checks it for null and falls back to 0 or an
     * empty string.
     */
    private IntArrayDataHolder insightData;
    /**
     * Starts true, the constructor clears it when isPremium is true, and setVisible can change it
     * afterwards.
     */
    private boolean visible = true;

    /**
     * InsightBase's constructor has already read the premium flag by the time this body runs, so
     * isPremium is valid here.
     */
    public DateInsight() {
        setMode(5);
        if (isPremium()) {
            this.visible = false;
        }
    }

    /**
     * Returns the first primary value, or 0 when there is no holder or the array is empty; a
     * premium instance returns the same constant that setInsightData writes into slot 0.
     */
    public int getFirstGoal() {
        if (isPremium()) {
            return 75627;
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return 0;
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        return iArr.length != 0 ? intArrayDataHolder.data.primaryValues[0] : 0;
    }

    /**
     * Needs at least two primary values; a shorter array gives 0 instead of an out-of-bounds read.
     */
    public int getSecondGoal() {
        if (isPremium()) {
            return 60415;
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return 0;
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        if (iArr.length == 0 || intArrayDataHolder.data.primaryValues.length < 2) {
            return 0;
        }
        return intArrayDataHolder.data.primaryValues[1];
    }

    /**
     * Needs at least three primary values; a shorter array gives 0.
     */
    public int getThirdGoal() {
        if (isPremium()) {
            return 6041;
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return 0;
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        if (iArr.length == 0 || intArrayDataHolder.data.primaryValues.length < 3) {
            return 0;
        }
        return intArrayDataHolder.data.primaryValues[2];
    }

    /**
     * Renders the first date integer as month/day through formatMonthDay, or returns an empty
     * string when there is no holder or no date.
     */
    public String getFirstMonthDay() {
        if (isPremium()) {
            return TextDecoder.decode("Ri8x", "testflag");
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        int[] iArr = intArrayDataHolder.data.secondaryValues;
        if (iArr.length != 0) {
            return formatMonthDay(intArrayDataHolder.data.secondaryValues[0]);
        }
        return "";
    }

    /**
     * Returns month/day for the second date slot when the holder has at least two primary values,
     * and otherwise an empty string.
     */
    public String getSecondMonthDay() {
        if (isPremium()) {
            return TextDecoder.decode("QC84", "testflag");
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        if (iArr.length == 0 || intArrayDataHolder.data.primaryValues.length < 2) {
            return "";
        }
        return formatMonthDay(intArrayDataHolder.data.secondaryValues[1]);
    }

    /**
     * Returns month/day for the third date slot when the holder has at least three primary values.
     */
    public String getThirdMonthDay() {
        if (isPremium()) {
            return TextDecoder.decode("QC84", "testflag");
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        if (iArr.length == 0 || intArrayDataHolder.data.primaryValues.length < 3) {
            return "";
        }
        return formatMonthDay(intArrayDataHolder.data.secondaryValues[2]);
    }

    /**
     * Returns the year part of the first date integer through formatYear.
     */
    public String getFirstYear() {
        if (isPremium()) {
            return TextDecoder.decode("QTBGMw==", "testflag");
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        int[] iArr = intArrayDataHolder.data.secondaryValues;
        if (iArr.length != 0) {
            return formatYear(intArrayDataHolder.data.secondaryValues[0]);
        }
        return "";
    }

    public String getSecondYear() {
        if (isPremium()) {
            return TextDecoder.decode("QTBGMQ==", "testflag");
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        if (iArr.length == 0 || intArrayDataHolder.data.primaryValues.length < 2) {
            return "";
        }
        return formatYear(intArrayDataHolder.data.secondaryValues[1]);
    }

    public String getThirdYear() {
        if (isPremium()) {
            return TextDecoder.decode("QTBGMA==", "testflag");
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        int[] iArr = intArrayDataHolder.data.primaryValues;
        if (iArr.length == 0 || intArrayDataHolder.data.primaryValues.length < 3) {
            return "";
        }
        return formatYear(intArrayDataHolder.data.secondaryValues[2]);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean z) {
        this.visible = z;
    }

    /**
     * Returns the first date integer as rendered by formatDate. A value of 0 counts as no date and
     * yields an empty string, as do a missing holder, a missing data object or an empty array.
     */
    public String getDateText() {
        if (isPremium()) {
            return formatDate(20230501);
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return "";
        }
        IntArrayData data = intArrayDataHolder.data;
        if (data == null) {
            return "";
        }
        int[] iArr = data.secondaryValues;
        if (iArr.length != 0) {
            int i = data.secondaryValues[0];
            return i == 0 ? "" : formatDate(i);
        }
        return "";
    }

    /**
     * Gives the same result as getFirstGoal but also guards against a null data object;
     * getDescription uses it both for the count and to pick the unit string.
     */
    public int getStepGoal() {
        if (isPremium()) {
            return 75627;
        }
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null) {
            return 0;
        }
        IntArrayData data = intArrayDataHolder.data;
        if (data == null) {
            return 0;
        }
        int[] iArr = data.primaryValues;
        return iArr.length != 0 ? data.primaryValues[0] : 0;
    }

    /**
     * Fills str_you_walked_str1_in_the_last_str2_days with three arguments: the theme string at
     * InsightPrefs' nextStep index in THEME_IDS, the step goal followed by the separator and a
     * unit, and getDateText. For example, a goal of 3 gives "3" + " " + the str_times text, while
     * a goal of 1 or less uses str_days.
     */
    public CharSequence getDescription(Context context, boolean z) {
        int nextStep = InsightPrefs.companion.nextStep(context, z);
        // nextStep has to be a valid index into THEME_IDS, or this throws
        // ArrayIndexOutOfBoundsException.
        int i = ThemeIds.THEME_IDS[nextStep];
        String languageCode = LocaleUtils.getLanguageCode(context);
        // No space between the count and its unit for this language
        String str = " ";
        if (languageCode.equals(TextDecoder.decode("CWgrQ04=", "testflag"))) {
            str = "";
        }
        String string = context.getString(R.string.str_you_walked_str1_in_the_last_str2_days);
        String format = String.format(string, Arrays.copyOf(new Object[]{context.getString(i), getStepGoal() + str + context.getString(getStepGoal() > 1 ? R.string.str_times : R.string.str_days), getDateText()}, 3));
        return format;
    }

    /**
     * Stores the holder as given. For a premium instance it creates a holder when none is passed
     * and overwrites slots 0 to 2 of both arrays, which changes the caller's holder and assumes
     * each array has at least three slots.
     */
    public final void setInsightData(IntArrayDataHolder intArrayDataHolder) {
        this.insightData = intArrayDataHolder;
        if (isPremium()) {
            // Fill in sample values when the feature is unlocked
            if (this.insightData == null) {
                this.insightData = new IntArrayDataHolder();
            }
            IntArrayDataHolder intArrayDataHolder2 = this.insightData;
            if (intArrayDataHolder2 != null) {
                IntArrayData data = intArrayDataHolder2.data;
                data.primaryValues[0] = 75627;
                data.primaryValues[1] = 60415;
                data.primaryValues[2] = 6041;
                data.secondaryValues[0] = 20230501;
                data.secondaryValues[1] = 20210308;
                data.secondaryValues[2] = 20200308;
            }
        }
    }

    /**
     * Reads the previously stored values before saving the new ones, so the comparison sees the
     * old values. It returns true only when both old values differ from the new ones: stored (5,
     * 100) against new (6, 100) gives false. A premium instance returns true without touching
     * preferences, and a missing holder, data object or empty secondary array returns false before
     * anything is saved.
     */
    public boolean updateDate(Context context) {
        if (isPremium()) {
            return true;
        }
        boolean z = false;
        InsightPrefs.InsightPrefsCompanion insightPrefsCompanion = InsightPrefs.companion;
        int storedMode = insightPrefsCompanion.getStoredMode(context);
        int storedDistance = insightPrefsCompanion.getStoredSteps(context);
        IntArrayDataHolder intArrayDataHolder = this.insightData;
        if (intArrayDataHolder == null || intArrayDataHolder.data == null) {
            return false;
        }
        int[] iArr = intArrayDataHolder.data.secondaryValues;
        if (iArr.length == 0) {
            return false;
        }
        int i = intArrayDataHolder.data.secondaryValues[0];
        // Only secondaryValues was length-checked, so primaryValues must hold at least one entry
        // here.
        int i2 = intArrayDataHolder.data.primaryValues[0];
        insightPrefsCompanion.saveHour(context, i);
        insightPrefsCompanion.saveDistance(context, i2);
        if (!(storedMode == i || storedDistance == i2)) {
            z = true;
        }
        return z;
    }

    // Dates are stored as yyyyMMdd integers
    private final String formatMonthDay(int i) {
        // The last two digits are the day and the two before them are the month, so 12345678 gives
        // "56/78"; leading zeros are not kept.
        int day = i % 100;
        return (i / 100) % 100 + "/" + day;
    }

    private final String formatYear(int i) {
        // Integer division drops the last four digits, so 12345678 / 10000 = 1234, and the modulo
        // keeps at most four digits.
        String valueOf = String.valueOf((i / 10000) % 10000);
        return valueOf;
    }

    /**
     * Parses the integer's decimal string with the first pattern and reformats it with the second,
     * both in Locale.ENGLISH; any parse exception yields an empty string. New formatter instances
     * are built on every call.
     */
    private final String formatDate(int i) {
        String valueOf = String.valueOf(i);
        String str = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TextDecoder.decode("CnkNeT9NDWQ=", "testflag"), Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(TextDecoder.decode("CnkNeV1NRmQ=", "testflag"), Locale.ENGLISH);
        try {
            Date parse = simpleDateFormat.parse(valueOf);
            valueOf = simpleDateFormat2.format(parse);
        } catch (Exception unused) {
            valueOf = str;
        }
        return valueOf;
    }
}

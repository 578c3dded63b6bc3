/*
 * Shows a dialog with three scrolling wheels for year, month and day, limited so that no date
 * after today can be picked, and reports the chosen date to a listener as epoch milliseconds.
 * Factory.create stores the starting millis in the fragment arguments. onCreateView reads them,
 * widens the year span if needed, loads today's date and calls bindViews, which fills the wheels
 * through updatePickers. After that, the year and month change handlers rebuild the month and day
 * labels, and onSaveClick turns the three wheel positions back into a Calendar time. Every wheel
 * value is handled as a zero-based position in its label list, turned into a date part by
 * yearFromIndex, monthIndex or dayValue.
 */
package app.music;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.font.FontProvider;
import app.lifecycle.TextDecoder;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.util.ArrayList;
import java.util.Calendar;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fields are filled in a fixed order: selectedMillis and yearRange from the arguments, then
 * today's date from loadToday, then the views in bindViews; the change handlers read all of them.
 */
public final class DatePickerHelper extends BaseDialogFragment2 {

    /**
     * Bundle key for the starting date; Factory.create writes it and onCreateView reads it,
     * treating a missing value or 0 as "no date given".
     */
    public static final String ARG_DATE_MILLIS = TextDecoder.decode("J0k5RS1TPUEjUA==", "testflag");

    /**
     * Receives the picked date only when the save button is pressed, as milliseconds from
     * Calendar.getTimeInMillis.
     */
    public interface DateSelectListener {
        void onDateSelected(long dateMillis);
    }

    /**
     * Shared instance through which callers build the dialog; the constructor that takes a marker
     * argument just delegates to the private one.
     */
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The date goes in the arguments Bundle, but the listener is passed only to the
         * constructor and kept in a field, so it is not part of the arguments.
         */
        public final DatePickerHelper create(long dateMillis, DateSelectListener listener) {
            DatePickerHelper helper = new DatePickerHelper(listener);
            Bundle args = new Bundle();
            args.putLong(DatePickerHelper.ARG_DATE_MILLIS, dateMillis);
            helper.setArguments(args);
            return helper;
        }
    }

    /**
     * Each wheel stays null until bindViews finds it in the inflated layout; reads before that
     * throw through Intrinsics.
     */
    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;

    private AppCompatTextView saveButton;

    private AppCompatTextView cancelButton;

    /**
     * May be null, for example when the no-argument constructor is used; onSaveClick then skips
     * the callback and only dismisses.
     */
    private DateSelectListener listener;
    /**
     * Today's year, zero-based month and day of month, set by loadToday; these are the upper
     * bounds for every wheel.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Starts as the time of construction and is replaced in onCreateView only by a nonzero
     * argument value.
     */
    private long selectedMillis = System.currentTimeMillis();

    /**
     * Number of years shown before the current year, so the year wheel holds yearRange + 1 labels;
     * updateYearRange may enlarge it.
     */
    private int yearRange = 2;

    // The year picker starts at (currentYear - yearRange), so the index is an offset from that year.
    private final int yearFromIndex(int index) {
        return ((currentYear - yearRange) + index);
    }

    /**
     * Month labels run "1" to "12" while positions run 0 to 11, so the position already equals the
     * zero-based Calendar month.
     */
    private final int monthIndex(int index) {
        return index;
    }

    /**
     * Day labels start at "01" at position 0, so position 3 means day 4.
     */
    private final int dayValue(int index) {
        return index + 1;
    }

    /**
     * Enlarges yearRange only when the selected year lies more than two years back, so the wheel
     * can reach it. Example: selected year five years before now gives diff 5, so the wheel shows
     * six years. A future or recent year leaves the default of 2.
     */
    private final void updateYearRange() {
        Calendar nowCal = Calendar.getInstance();
        int currentYearValue = nowCal.get(1);
        nowCal.setTimeInMillis(this.selectedMillis);
        int selectedYear = nowCal.get(1);
        // Field 1 of Calendar is Calendar.YEAR, so both values are plain years.
        int diff = currentYearValue - selectedYear;
        if (diff > 2) {
            this.yearRange = diff;
        }
    }

    /**
     * Must run before bindViews, because updatePickers and both change handlers compare against
     * these fields.
     */
    private final void loadToday() {
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Finds the views, applies the font, fills the wheels, and only then attaches the listeners.
     * Because of this order, the setValue calls in updatePickers run before any change listener is
     * registered.
     */
    private final void bindViews(View root) {
        // With a null root no lookup happens, and the checks below throw unless the fields were
        // set earlier.
        if (root != null) {
            View findViewById = root.findViewById(R.id.npv_year);
            Intrinsics.checkNotNullExpressionValue(findViewById, TextDecoder.decode("GnRaZhtuDVYHZRBCH0kLKDUuWGQcbi92K3kAYQEp", "testflag"));
            yearPicker = (NumberPickerView) findViewById;
            View findViewById2 = root.findViewById(R.id.npv_month);
            Intrinsics.checkNotNullExpressionValue(findViewById2, TextDecoder.decode("GnRaZhtuDVYHZRBCH0kLKDUuWGQcbi92K20KbgdoKQ==", "testflag"));
            monthPicker = (NumberPickerView) findViewById2;
            View findViewById3 = root.findViewById(R.id.npv_day);
            Intrinsics.checkNotNullExpressionValue(findViewById3, TextDecoder.decode("GnRaZhtuDVYHZRBCH0kLKDUuWGQcbi92K2QEeSk=", "testflag"));
            dayPicker = (NumberPickerView) findViewById3;
            View findViewById4 = root.findViewById(R.id.tv_bt_save);
            Intrinsics.checkNotNullExpressionValue(findViewById4, TextDecoder.decode("GnRaZhtuDVYHZRBCH0kLKDUuWGQcdClfFnQ6cxJ2ESk=", "testflag"));
            saveButton = (AppCompatTextView) findViewById4;
            View findViewById5 = root.findViewById(R.id.tv_bt_cancel);
            Intrinsics.checkNotNullExpressionValue(findViewById5, TextDecoder.decode("GnRaZhtuDVYHZRBCH0kLKDUuWGQcdClfFnQ6YxJuF2UfKQ==", "testflag"));
            cancelButton = (AppCompatTextView) findViewById5;
        }

        // Each field is copied to a local and checked; a null field makes Intrinsics throw an
        // uninitialized-property exception before it is used.
        NumberPickerView numberPickerView2 = yearPicker;
        AppCompatTextView appCompatTextView = null;
        if (numberPickerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            numberPickerView2 = null;
        }
        applyTypeface(numberPickerView2);
        NumberPickerView numberPickerView3 = monthPicker;
        if (numberPickerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
            numberPickerView3 = null;
        }
        applyTypeface(numberPickerView3);
        NumberPickerView numberPickerView4 = dayPicker;
        if (numberPickerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            numberPickerView4 = null;
        }
        applyTypeface(numberPickerView4);

        // Builds the labels and sets the starting positions from selectedMillis, which needs
        // currentYear and yearRange to be set already.
        updatePickers();
        NumberPickerView numberPickerView5 = yearPicker;
        if (numberPickerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            numberPickerView5 = null;
        }
        // Only the year and month wheels get change listeners; the day wheel is read only when
        // Save is pressed.
        numberPickerView5.setOnValueChangeListenerInScrolling((picker, oldVal, newVal) ->
                onYearChanged(this, picker, oldVal, newVal));

        NumberPickerView numberPickerView6 = monthPicker;
        if (numberPickerView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
            numberPickerView6 = null;
        }
        numberPickerView6.setOnValueChangeListenerInScrolling((picker, oldVal, newVal) ->
                onMonthChanged(this, picker, oldVal, newVal));

        // Both buttons close the dialog; only Save reads the wheels and calls the listener.
        AppCompatTextView appCompatTextView2 = saveButton;
        if (appCompatTextView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("AGECZSZWK1Q=", "testflag"));
            appCompatTextView2 = null;
        }
        appCompatTextView2.setOnClickListener((view) ->
                onSaveClick(this, view));
        AppCompatTextView appCompatTextView3 = cancelButton;
        if (appCompatTextView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("EGEaYxdsPVYsVA==", "testflag"));
        } else {
            appCompatTextView = appCompatTextView3;
        }
        appCompatTextView.setOnClickListener((view) ->
                onCancelClick(this, view));
    }

    /**
     * Runs while the year wheel scrolls. It rebuilds the month labels for the new year, keeps the
     * month where it can, and then rebuilds the day labels and clamps the day. The month and day
     * are read before any labels change, so the earlier choice is carried over to the new year.
     */
    private static final void onYearChanged(DatePickerHelper this$0, NumberPickerView picker, int oldVal, int newVal) {
        Intrinsics.checkNotNullParameter(this$0, TextDecoder.decode("B2gdc1Yw", "testflag"));

        // newVal is the new year position, turned into a year by offsetting from currentYear -
        // yearRange.
        int year = this$0.yearFromIndex(newVal);
        NumberPickerView numberPickerView3 = null;
        NumberPickerView monthView = this$0.monthPicker;
        if (monthView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
            monthView = null;
        }
        int month = this$0.monthIndex(monthView.getValue());
        NumberPickerView dayView = this$0.dayPicker;
        if (dayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            dayView = null;
        }
        int day = this$0.dayValue(dayView.getValue());
        Calendar calendar = Calendar.getInstance();

        NumberPickerView numberPickerView2;
        int maxDay;
        // The year labels end at currentYear, so this branch is taken for the current year and
        // limits the months to those that have begun.
        if (year >= this$0.currentYear) {
            NumberPickerView numberPickerView4 = this$0.monthPicker;
            if (numberPickerView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView4 = null;
            }
            // Shows months 1 to currentMonth + 1, so the highest position is currentMonth.
            // Example: with currentMonth 4, labels "1" to "5" have positions 0 to 4.
            this$0.setNumericRange(numberPickerView4, 1, this$0.currentMonth + 1);

            NumberPickerView numberPickerView5 = this$0.monthPicker;
            if (numberPickerView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView5 = null;
            }
            NumberPickerView maxMonthView = this$0.monthPicker;
            if (maxMonthView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                maxMonthView = null;
            }
            // A month past the new limit is pulled back to the last allowed one. Example: month
            // position 9 with a maximum of 4 becomes 4.
            if (month > maxMonthView.getMaxValue()) {
                numberPickerView2 = this$0.monthPicker;
                if (numberPickerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                    numberPickerView2 = null;
                }
                month = numberPickerView2.getMaxValue();
            }
            numberPickerView5.setValue(month);

            numberPickerView2 = this$0.monthPicker;
            if (numberPickerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView2 = null;
            }
            // Day 1 is used so that getActualMaximum measures the chosen month itself and is not
            // thrown off by rolling an out-of-range day into the next month.
            calendar.set(year, numberPickerView2.getValue(), 1);
            NumberPickerView valueMonthView = this$0.monthPicker;
            if (valueMonthView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                valueMonthView = null;
            }
            int monthValue = valueMonthView.getValue();
            NumberPickerView lastMonthView = this$0.monthPicker;
            if (lastMonthView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                lastMonthView = null;
            }
            // When the last allowed month, which is the current one, is selected, the days stop at
            // today; any earlier month shows its full length.
            if (monthValue == lastMonthView.getMaxValue()) {
                numberPickerView2 = this$0.dayPicker;
                if (numberPickerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                    numberPickerView2 = null;
                }
                maxDay = this$0.currentDay;
            } else {
                numberPickerView2 = this$0.dayPicker;
                if (numberPickerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                    numberPickerView2 = null;
                }
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        } else {
            // For a past year all twelve months are allowed, so the month position needs no
            // clamping.
            NumberPickerView numberPickerView6 = this$0.monthPicker;
            if (numberPickerView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView6 = null;
            }
            this$0.setNumericRange(numberPickerView6, 1, 12);

            NumberPickerView numberPickerView7 = this$0.monthPicker;
            if (numberPickerView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView7 = null;
            }
            numberPickerView7.setValue(month);
            // Day 1 again keeps getActualMaximum on the chosen month; this gives 29 for February
            // in a leap year and 28 otherwise.
            calendar.set(year, month, 1);

            numberPickerView2 = this$0.dayPicker;
            if (numberPickerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView2 = null;
            }
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Both branches end here with the day wheel and its last day number, for example 30 for a
        // thirty-day month.
        this$0.setDayRange(numberPickerView2, 1, maxDay);

        NumberPickerView numberPickerView8 = this$0.dayPicker;
        if (numberPickerView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            numberPickerView8 = null;
        }
        // The earlier day is turned back into a position and clamped. Example: day 31 moved to a
        // thirty-day month gives position 30, which exceeds the maximum of 29 and becomes 29, so
        // day 30 is shown.
        int index = day - 1;
        NumberPickerView maxDayView = this$0.dayPicker;
        if (maxDayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            maxDayView = null;
        }
        if (index > maxDayView.getMaxValue()) {
            NumberPickerView numberPickerView9 = this$0.dayPicker;
            if (numberPickerView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            } else {
                numberPickerView3 = numberPickerView9;
            }
            index = numberPickerView3.getMaxValue();
        }
        numberPickerView8.setValue(index);
    }

    /**
     * Runs while the month wheel scrolls. It reads the year from the year wheel and the day from
     * the day wheel, then rebuilds the day labels for the new month and clamps the day, in the
     * same way as the day part of onYearChanged.
     */
    private static final void onMonthChanged(DatePickerHelper this$0, NumberPickerView picker, int oldVal, int newVal) {
        Intrinsics.checkNotNullParameter(this$0, TextDecoder.decode("B2gdc1Yw", "testflag"));

        NumberPickerView numberPickerView4 = null;
        NumberPickerView numberPickerView2 = this$0.yearPicker;
        if (numberPickerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            numberPickerView2 = null;
        }
        int year = this$0.yearFromIndex(numberPickerView2.getValue());
        int month = this$0.monthIndex(newVal);
        NumberPickerView numberPickerView3 = this$0.dayPicker;
        if (numberPickerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            numberPickerView3 = null;
        }
        int day = this$0.dayValue(numberPickerView3.getValue());
        Calendar calendar = Calendar.getInstance();
        // Day 1 lets getActualMaximum below report the length of the chosen month.
        calendar.set(year, month, 1);
        NumberPickerView numberPickerView5;
        int maxDay;
        // Only today's month is cut short at currentDay; every other month shows all its days.
        if (year == this$0.currentYear && month == this$0.currentMonth) {
            numberPickerView5 = this$0.dayPicker;
            if (numberPickerView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView5 = null;
            }
            maxDay = this$0.currentDay;
        } else {
            numberPickerView5 = this$0.dayPicker;
            if (numberPickerView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView5 = null;
            }
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        this$0.setDayRange(numberPickerView5, 1, maxDay);

        NumberPickerView numberPickerView6 = this$0.dayPicker;
        if (numberPickerView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            numberPickerView6 = null;
        }
        // The previous day is kept if the new month has it, or else set to the new last day; for
        // example, day 30 moved to February becomes day 28 or 29.
        int index = day - 1;
        NumberPickerView maxDayView = this$0.dayPicker;
        if (maxDayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            maxDayView = null;
        }
        if (index > maxDayView.getMaxValue()) {
            NumberPickerView numberPickerView7 = this$0.dayPicker;
            if (numberPickerView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            } else {
                numberPickerView4 = numberPickerView7;
            }
            index = numberPickerView4.getMaxValue();
        }
        numberPickerView6.setValue(index);
    }

    /**
     * Rebuilds the date from the three wheel positions and reports it, then always dismisses,
     * whether a listener is set or not.
     */
    private static final void onSaveClick(DatePickerHelper this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, TextDecoder.decode("B2gdc1Yw", "testflag"));
        Calendar calendar = Calendar.getInstance();
        NumberPickerView yearView = this$0.yearPicker;
        if (yearView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            yearView = null;
        }
        int year = this$0.yearFromIndex(yearView.getValue());
        NumberPickerView monthView = this$0.monthPicker;
        if (monthView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
            monthView = null;
        }
        int month = this$0.monthIndex(monthView.getValue());
        NumberPickerView dayView = this$0.dayPicker;
        if (dayView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            dayView = null;
        }
        int day = this$0.dayValue(dayView.getValue());
        // set(year, month, day) changes only those fields, so the reported millis keep the hour,
        // minute, second and millisecond of the moment Save was pressed.
        calendar.set(year, month, day);
        DateSelectListener dateSelectListener = this$0.listener;
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(calendar.getTimeInMillis());
        }
        // dismissSafely comes from the base class and is also used by the cancel button.
        this$0.dismissSafely();
    }

    /**
     * Closes without calling the listener, so the caller's date stays as it was.
     */
    private static final void onCancelClick(DatePickerHelper this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, TextDecoder.decode("B2gdc1Yw", "testflag"));
        this$0.dismissSafely();
    }

    /**
     * Fills all three wheels and sets their positions from selectedMillis. Each position is
     * clamped to the new label count, so a date beyond today or beyond the month's length lands on
     * the last allowed entry.
     */
    private final void updatePickers() {
        NumberPickerView numberPickerView;
        NumberPickerView numberPickerView2;
        Calendar cal = Calendar.getInstance();
        // A zero selectedMillis leaves cal at the current time, so the wheels open on today.
        if (this.selectedMillis != 0) {
            cal.setTimeInMillis(this.selectedMillis);
        }
        int targetYear = cal.get(Calendar.YEAR);
        int targetMonth = cal.get(Calendar.MONTH);
        int targetDay = cal.get(Calendar.DAY_OF_MONTH);
        NumberPickerView numberPickerView3 = yearPicker;
        if (numberPickerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            numberPickerView3 = null;
        }
        int i;
        // Year labels run from currentYear - yearRange up to currentYear.
        setNumericRange(numberPickerView3, this.currentYear - this.yearRange, this.currentYear);
        NumberPickerView numberPickerView5 = yearPicker;
        if (numberPickerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            numberPickerView5 = null;
        }
        // Gives the target year's position. Example: yearRange 2 and a target one year back gives
        // 2 - 1 = 1, the middle label. A target after currentYear would go past the end and is
        // clamped just below.
        int safeYearValue = this.yearRange - (this.currentYear - targetYear);
        NumberPickerView numberPickerView6 = yearPicker;
        if (numberPickerView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
            numberPickerView6 = null;
        }
        // Clamping keeps the year wheel on currentYear when the target year is later.
        if (safeYearValue > numberPickerView6.getMaxValue()) {
            NumberPickerView numberPickerView7 = yearPicker;
            if (numberPickerView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("CmUVcjxQVg==", "testflag"));
                numberPickerView2 = null;
            } else {
                numberPickerView2 = numberPickerView7;
            }
            safeYearValue = numberPickerView2.getMaxValue();
        }
        numberPickerView5.setValue(safeYearValue);

        // In the current year only the months up to now are listed; in a past year all twelve are.
        if (this.currentYear == targetYear) {
            numberPickerView = this.monthPicker;
            if (numberPickerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView = null;
            }
            i = this.currentMonth + 1;
        } else {
            numberPickerView = this.monthPicker;
            if (numberPickerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView = null;
            }
            i = 12;
        }
        setNumericRange(numberPickerView, 1, i);
        NumberPickerView numberPickerView8 = monthPicker;
        if (numberPickerView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
            numberPickerView8 = null;
        }
        // The zero-based Calendar month is the position itself, clamped if it lies past the listed
        // months.
        int safeMonthValue = targetMonth;
        NumberPickerView numberPickerView9 = monthPicker;
        if (numberPickerView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
            numberPickerView9 = null;
        }
        if (safeMonthValue > numberPickerView9.getMaxValue()) {
            numberPickerView = monthPicker;
            if (numberPickerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Hm8adBpOOVY=", "testflag"));
                numberPickerView = null;
            }
            safeMonthValue = numberPickerView.getMaxValue();
        }
        numberPickerView8.setValue(safeMonthValue);

        NumberPickerView numberPickerView10 = null;
        // Only when the target is in today's month do the days stop at currentDay; otherwise cal,
        // still holding the target date, gives that month's length.
        if (this.currentYear == targetYear && this.currentMonth == targetMonth) {
            NumberPickerView numberPickerView11 = dayPicker;
            if (numberPickerView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView11 = null;
            }
            setDayRange(numberPickerView11, 1, this.currentDay);
            numberPickerView2 = dayPicker;
            if (numberPickerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView2 = null;
            }
        } else {
            NumberPickerView numberPickerView12 = dayPicker;
            if (numberPickerView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView12 = null;
            }
            setDayRange(numberPickerView12, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            numberPickerView2 = dayPicker;
            if (numberPickerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
                numberPickerView2 = null;
            }
        }
        // The day position is set once here and then clamped and set again below, so a target day
        // past the limit ends on the last allowed day.
        numberPickerView2.setValue(targetDay - 1);

        NumberPickerView numberPickerView13 = dayPicker;
        if (numberPickerView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            numberPickerView13 = null;
        }
        // Example: a target day of 20 in today's month with currentDay 15 gives position 19, which
        // exceeds the maximum of 14 and is clamped to 14.
        int safeDayValue = targetDay - 1;
        NumberPickerView numberPickerView14 = dayPicker;
        if (numberPickerView14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            numberPickerView14 = null;
        }
        if (safeDayValue > numberPickerView14.getMaxValue()) {
            numberPickerView2 = dayPicker;
            if (numberPickerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("F2ENTiJW", "testflag"));
            } else {
                numberPickerView10 = numberPickerView2;
            }
            safeDayValue = numberPickerView10.getMaxValue();
        }
        numberPickerView13.setValue(safeDayValue);
    }

    // Day labels are zero-padded to two digits.
    private final void setDayRange(NumberPickerView picker, int min, int max) {
        // When min equals max + 1 the list stays empty; a wider gap makes the capacity negative,
        // and the ArrayList constructor then throws IllegalArgumentException.
        ArrayList list = new ArrayList(max - min + 1);
        if (min <= max) {
            while (true) {
                list.add(min < 10 ? "0" + min : String.valueOf(min));
                if (min == max) {
                    break;
                }
                min++;
            }
        }
        setDisplayedValues(picker, list);
    }

    /**
     * Same loop as setDayRange but without padding, used for years and months. Example: 1 to 5
     * gives "1", "2", "3", "4", "5".
     */
    private final void setNumericRange(NumberPickerView picker, int min, int max) {
        ArrayList<String> list = new ArrayList<>(max - min + 1);
        if (min <= max) {
            while (true) {
                list.add(String.valueOf(min));
                if (min == max) {
                    break;
                }
                min++;
            }
        }
        setDisplayedValues(picker, list);
    }

    /**
     * The wheels show these labels, and the rest of the class treats each wheel value as a
     * position in this array.
     */
    private final void setDisplayedValues(NumberPickerView picker, ArrayList<String> values) {
        picker.refreshByNewDisplayedValues(values.toArray(new String[0]));
    }

    /**
     * Uses the same FontProvider typeface for the selected text and for the neighbouring hint
     * text, so every row on the wheel looks the same.
     */
    private final void applyTypeface(NumberPickerView picker) {
        picker.setContentTextTypeface(FontProvider.getInstance().getTypeface(getContext()));
        picker.setHintTextTypeface(FontProvider.getInstance().getTypeface(getContext()));
    }

    public DatePickerHelper() {
    }

    /**
     * The listener is kept only in this field and is not saved in the arguments.
     */
    public DatePickerHelper(DateSelectListener listener) {
        this();
        this.listener = listener;
    }

    /**
     * The order matters here: the arguments set selectedMillis, updateYearRange uses it, loadToday
     * sets the today fields, and bindViews needs all of them to fill the wheels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, TextDecoder.decode("Gm4SbBN0DHI=", "testflag"));
        View inflate = inflater.inflate(R.layout.dialog_edit_steps_select_date, container);
        Bundle arguments = getArguments();
        // Missing arguments, a missing key or a stored 0 all give 0, and 0 keeps the
        // construction-time default.
        long dateMillis = arguments != null ? arguments.getLong(ARG_DATE_MILLIS, 0L) : 0L;
        if (dateMillis != 0) {
            this.selectedMillis = dateMillis;
        }
        updateYearRange();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog window is shown without a title
            // bar; this only happens when a Dialog exists.
            dialog.requestWindowFeature(1);
        }
        setCancelable(true);
        loadToday();
        bindViews(inflate);
        return inflate;
    }
}

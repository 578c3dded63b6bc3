/*
 * Calendar-based date helpers that work in the default time zone and use a yyyyMMdd "date number"
 * (made by toDateNumber, read back by parseDate) alongside epoch milliseconds. Week methods
 * combine parseDate with a first weekday from StepUtils.getFirstOfWeek, read as a zero-based day
 * where first + 1 is the Calendar day constant, so 0 is Sunday. Duration methods split a float
 * count of seconds into whole minutes and seconds, then fill in patterns from TextDecoder with
 * string resources. Formatter factories build SimpleDateFormat objects for the configuration
 * locale and the device's 12/24-hour setting.
 */
package app.featureflag;

import android.content.Context;
import android.text.format.DateFormat;

import app.lifecycle.TextDecoder;
import app.util.StepUtils;
import app.util.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /**
     * Gives midnight at the start of today by zeroing the time fields of the current Calendar.
     */
    public static long getTodayStartMillis() {
        return clearTime(Calendar.getInstance()).getTimeInMillis();
    }

    /**
     * Expects a yyyyMMdd date number, not millis. Subtracting the first day's Calendar constant
     * and wrapping negatives by 7 gives a position from 0 to 6; e.g. first day 1 (Monday, constant
     * 2) and a Sunday (1) gives 1 - 2 = -1, wrapped to 6.
     */
    public static int getWeekIndex(Context context, long date) {
        Calendar calendar = parseDate(date);
        int value = calendar.get(Calendar.DAY_OF_WEEK) - (StepUtils.getFirstOfWeek(context) + 1);
        return value < 0 ? value + 7 : value;
    }

    /**
     * Does the same as getWeekIndex but takes the first day as an argument instead of reading it
     * through StepUtils.
     */
    public static int getWeekIndexForStart(int firstOfWeek, long date) {
        Calendar calendar = parseDate(date);
        int firstOfWeek2 = calendar.get(Calendar.DAY_OF_WEEK) - (firstOfWeek + 1);
        return firstOfWeek2 < 0 ? firstOfWeek2 + 7 : firstOfWeek2;
    }

    /**
     * Takes epoch millis, not a date number, and reads the year in the default time zone.
     */
    public static int getYear(long j) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(j);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Moves both date numbers back to the first day of their week and compares the resulting date
     * numbers. Equal inputs return early and skip the Calendar work.
     */
    public static boolean isSameWeek(Context context, long date1, long date2) {
        if (date1 == date2) {
            return true;
        }
        Calendar calendar = parseDate(date1);
        Calendar calendar2 = parseDate(date2);
        calendar.add(Calendar.DAY_OF_YEAR, getFirstDayOffset(context, calendar.getTimeInMillis()));
        long dateNumber1 = toDateNumber(calendar);
        calendar2.add(Calendar.DAY_OF_YEAR, getFirstDayOffset(context, calendar2.getTimeInMillis()));
        long dateNumber2 = toDateNumber(calendar2);
        return dateNumber1 == dateNumber2;
    }

    /**
     * Changes the given Calendar and returns it. The six-field set leaves milliseconds as they
     * were, which is why they are zeroed separately.
     */
    public static Calendar clearTime(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String formatDuration(Context context, float totalSeconds, boolean showUnderOneSecond) {
        // Whole minutes and leftover seconds, e.g. 125.7 gives 2 and 5.
        int minutes = (int) (totalSeconds / 60.0f);
        int seconds = (int) (totalSeconds - ((float) (minutes * 60)));
        String language = LocaleUtils.getSystemLocale(context).getLanguage();
        String decode = TextDecoder.decode("Fmw=", "testflag");
        // When the system language matches the decoded value, only minutes are shown, with a
        // separate pattern for zero minutes that takes just the unit resource.
        if (decode.equalsIgnoreCase(language)) {
            Locale locale = Locale.getDefault();
            if (minutes == 0) {
                return String.format(locale, TextDecoder.decode("TyBFJXM=", "testflag"), context.getString(2131886866));
            }
            return String.format(locale, TextDecoder.decode("VmRRcw==", "testflag"), Integer.valueOf(minutes), context.getString(2131886866));
        }
        // A non-zero duration under one second with showUnderOneSecond set gets its own format, not zero minutes
        // and seconds.
        if (minutes == 0 && seconds == 0 && totalSeconds != 0.0f && showUnderOneSecond) {
            return String.format(Locale.getDefault(), TextDecoder.decode("TyBEJQEgWCVz", "testflag"), context.getString(2131886866), context.getString(2131886868));
        } else if (minutes > 10) {
            return String.format(Locale.getDefault(), TextDecoder.decode("VmRRcw==", "testflag"), Integer.valueOf(minutes), context.getString(2131886866));
        } else {
            return String.format(Locale.getDefault(), TextDecoder.decode("VmRRc1IlDSVz", "testflag"), Integer.valueOf(minutes), context.getString(2131886866), Integer.valueOf(seconds), context.getString(2131886868));
        }
    }

    // Date numbers are encoded as yyyyMMdd.
    public static Calendar parseDate(long dateNumber) {
        // The last two digits are the day and the next two the month, minus one because Calendar
        // months start at zero; the four digits above that are the year.
        int day = (int) (dateNumber % 100);
        int month = ((int) ((dateNumber / 100) % 100)) - 1;
        int year = (int) ((dateNumber / 10000) % 10000);
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time of day, because set(year, month, day) alone would keep
        // it; the result is local midnight with zero milliseconds.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * Reverses parseDate; the +1 turns the zero-based Calendar month back into a calendar month.
     */
    public static long toDateNumber(Calendar calendar) {
        return (calendar.get(Calendar.YEAR) * 10000L) + ((calendar.get(Calendar.MONTH) + 1) * 100L) + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the date number in the default time zone, so the same instant can give different
     * numbers in different zones.
     */
    public static long toDateNumberFromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return toDateNumber(calendar);
    }

    public static int daysBetween(long fromDate, long toDate) {
        Calendar calendarB = parseDate(fromDate);
        // Both are yyyyMMdd numbers; rounding to whole days absorbs 23- or 25-hour days at
        // daylight-saving changes. Negative when toDate is earlier.
        return (int) Math.round(((parseDate(toDate).getTimeInMillis() - calendarB.getTimeInMillis()) * 1.0d) / 8.64E7d);
    }

    /**
     * Returns the days, from -6 to 0 for first-day values 0 to 6, to add to reach the configured
     * first day on or before the given time. E.g. first day 0 and a Wednesday (4) gives 1 - 4 =
     * -3; in the general branch, first day 2 and a Sunday gives 3 - 1 = 2, which is positive, so 2
     * - 7 = -5.
     */
    public static int getFirstDayOffset(Context context, long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int firstOfWeek = StepUtils.getFirstOfWeek(context);
        if (firstOfWeek != 0) {
            if (firstOfWeek != 1) {
                if (firstOfWeek != 6) {
                    int offset = (firstOfWeek + 1) - dayOfWeek;
                    return offset > 0 ? offset - 7 : offset;
                } else if (dayOfWeek == 7) {
                    return 0;
                } else {
                    return -dayOfWeek;
                }
            } else if (dayOfWeek == 1) {
                return -6;
            } else {
                return 2 - dayOfWeek;
            }
        }
        return 1 - dayOfWeek;
    }

    /**
     * Saturday maps to 0, and every other day keeps its Calendar value from 1 to 6.
     */
    public static int getTodayWeekday() {
        int i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (i == Calendar.SATURDAY) {
            return 0;
        }
        return i;
    }

    /**
     * The pattern depends on the device 24-hour setting, and the locale comes from the resource
     * configuration.
     */
    public static SimpleDateFormat getClockFormat(Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat(TextDecoder.decode("O0hObW0=", "testflag"), context.getResources().getConfiguration().locale);
        } else {
            return new SimpleDateFormat(TextDecoder.decode("G2hObR8gYQ==", "testflag"), context.getResources().getConfiguration().locale);
        }
    }

    /**
     * Uses the same 24-hour pattern as getClockFormat, but a different 12-hour pattern.
     */
    public static SimpleDateFormat getShortClockFormat(Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat(TextDecoder.decode("O0hObW0=", "testflag"), context.getResources().getConfiguration().locale);
        } else {
            return new SimpleDateFormat(TextDecoder.decode("EiAcaEhtbQ==", "testflag"), context.getResources().getConfiguration().locale);
        }
    }

    public static SimpleDateFormat getLocaleDateFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The language is lowercased before the comparison, so a match does not depend on case.
        if (locale.getLanguage().toLowerCase().equals(TextDecoder.decode("CWg=", "testflag"))) {
            return new SimpleDateFormat(TextDecoder.decode("PuboiA==", "testflag"), locale);
        }
        return new SimpleDateFormat(TextDecoder.decode("Pk1N", "testflag"), locale);
    }

    public static SimpleDateFormat getDateFormat(Context context) {
        return LocaleUtils.getShortDateFormat(context, context.getResources().getConfiguration().locale);
    }

    /**
     * Joins the short date pattern and the full clock pattern with a space to make one date-time
     * formatter.
     */
    public static SimpleDateFormat getDateTimeFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat shortDateFormat = LocaleUtils.getShortDateFormat(context, locale);
        return new SimpleDateFormat(shortDateFormat.toPattern() + " " + getClockFormat(context).toPattern(), locale);
    }

    /**
     * Hands off to LocaleUtils.getMonthYearFormat, not to a short day-level format.
     */
    public static SimpleDateFormat getShortDateFormat(Context context) {
        return LocaleUtils.getMonthYearFormat(context, context.getResources().getConfiguration().locale);
    }

    public static SimpleDateFormat getLongDateFormat(Context context) {
        return LocaleUtils.getLongDateFormat(context, context.getResources().getConfiguration().locale);
    }

    /**
     * Splits the seconds like formatDuration but has no language branch and no over-ten-minutes
     * form, so seconds appear in every case except the under-one-second one.
     */
    public static String formatDurationWithUnits(Context context, float totalSeconds, boolean showUnderOneSecond) {
        int minutes = (int) (totalSeconds / 60.0f);
        int seconds = (int) (totalSeconds - ((float) (minutes * 60)));
        if (minutes == 0 && seconds == 0 && totalSeconds != 0.0f && showUnderOneSecond) {
            return String.format(Locale.getDefault(), TextDecoder.decode("TyBEJQEgWCVz", "testflag"), context.getString(2131886866), context.getString(2131886868));
        } else {
            return String.format(Locale.getDefault(), TextDecoder.decode("VmRRc1IlDSVz", "testflag"), Integer.valueOf(minutes), context.getString(2131886866), Integer.valueOf(seconds), context.getString(2131886868));
        }
    }

    /**
     * Pads each part below 10 to two digits and joins the parts with a decoded separator; e.g.
     * 65.0 gives 1 and 5, padded to "01" and "05". Minutes have no upper limit, so 100 minutes
     * stays three digits.
     */
    public static String formatDurationClock(float totalSeconds, boolean showUnderOneSecond) {
        String minutesText;
        String secondsText;
        int minutes = (int) (totalSeconds / 60.0f);
        int seconds = (int) (totalSeconds - ((float) (minutes * 60)));
        if (minutes == 0 && seconds == 0 && totalSeconds != 0.0f && showUnderOneSecond) {
            return TextDecoder.decode("TyBEMEgwMQ==", "testflag");
        }
        if (minutes < 10) {
            minutesText = TextDecoder.decode("MA==", "testflag") + minutes;
        } else {
            minutesText = "" + minutes;
        }
        if (seconds < 10) {
            secondsText = TextDecoder.decode("MA==", "testflag") + seconds;
        } else {
            secondsText = "" + seconds;
        }
        return minutesText + TextDecoder.decode("Og==", "testflag") + secondsText;
    }

    public static String formatSeconds(int totalSeconds) {
        // Arguments are hours, minutes within the hour, seconds within the minute,
        // e.g. 3725 gives 1, 2, 5.
        int totalMinutes = totalSeconds / 60;
        int hours = totalMinutes / 60;
        return String.format(Locale.getDefault(), TextDecoder.decode("VjBGZEglWTIKOkIwVGQ=", "testflag"), Integer.valueOf(hours), Integer.valueOf(totalMinutes - (hours * 60)), Integer.valueOf(totalSeconds - (totalMinutes * 60)));
    }

    /**
     * Gives the hour from 0 to 23 in the default time zone.
     */
    public static int getHourFromMillis(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        return getHour(instance);
    }

    public static int getHour(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gives midnight at the start of tomorrow.
     */
    public static long getTomorrowMillis() {
        return addDays(Calendar.getInstance(), 1);
    }

    /**
     * Changes the calendar passed in, then zeroes its time, so the result is always a local
     * midnight.
     */
    public static long addDays(Calendar calendar, int i) {
        calendar.add(Calendar.DAY_OF_MONTH, i);
        return clearTime(calendar).getTimeInMillis();
    }

    /**
     * Moves the calendar by i years, then to January 1 at midnight of that year; the argument is
     * changed in place.
     */
    public static long addYearsToStart(Calendar calendar, int i) {
        calendar.add(Calendar.YEAR, i);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayDateNumber() {
        return toDateNumber(Calendar.getInstance());
    }

    /**
     * Counts milliseconds since local midnight from the Calendar fields, at most 86,399,999, which
     * fits in an int.
     */
    public static int getTimeOfDayMillis(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        return (instance.get(Calendar.HOUR_OF_DAY) * 3600 * 1000) + (instance.get(Calendar.MINUTE) * 60 * 1000) + (instance.get(Calendar.SECOND) * 1000) + instance.get(Calendar.MILLISECOND);
    }

    /**
     * Works on a clone so the caller's calendar stays unchanged; unlike addDays, it keeps the time
     * of day.
     */
    public static long addDaysCopy(Calendar calendar, int i) {
        Calendar calendar2 = (Calendar) calendar.clone();
        calendar2.add(Calendar.DAY_OF_MONTH, i);
        return calendar2.getTimeInMillis();
    }

    public static long addDaysToMillis(long millis, int days) {
        // parseDate reads the input as a yyyyMMdd date number whatever the parameter is called.
        // The result is epoch millis at local midnight of the shifted day.
        Calendar calendar = parseDate(millis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }
}

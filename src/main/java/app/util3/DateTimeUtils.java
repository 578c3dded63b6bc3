/*
 * Provides helpers for formatting durations and times, and for working with dates stored as longs
 * of the form year*10000 + month*100 + day. toCalendar and calendarToDateInt convert between that
 * form and a Calendar at local midnight. daysBetween and yearSpan are built on that conversion.
 * The rest format values with the device locale or clock setting, or compare and trim Calendar
 * values in the default time zone.
 */
package app.util3;

import android.content.Context;

import app.util.LocaleUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
  /**
   * Whole hours and leftover minutes are truncated; for example 135.7 minutes gives hour 2 and
   * minute 15, so the general case prints both parts.
   */
  public static String formatDuration(Context ctx, float totalMinuteF, boolean forCard) {
    int hour = (int) (totalMinuteF / 60);
    int minute = (int) (totalMinuteF - hour * 60);
    String language = LocaleUtils.getSystemLocale(ctx).getLanguage();
    // For Greek only hours are shown, with "< 1" plus the hour label when under an hour.
    if ("el".equalsIgnoreCase(language)) {
      Locale locale = Locale.getDefault();
      if (hour == 0) {
        return String
            .format(locale, "< 1%s", ctx.getString(R.string.duration_hour));
      } else {
        return String.format(locale, "%d%s", hour, ctx.getString(R.string.duration_hour));
      }
    }
    // On a card, a nonzero value under one minute would print as zero, so a "< 0 hours 1 minute"
    // style text is shown instead.
    if (hour == 0 && minute == 0 && totalMinuteF != 0 && forCard) {
      return String
          .format(Locale.getDefault(), "< 0%s 1%s", ctx.getString(R.string.duration_hour),
              ctx.getString(R.string.duration_minute));
    } else if (hour > 10) {
      return String.format(Locale.getDefault(), "%d%s", hour, ctx.getString(R.string.duration_hour));
    } else {
      return String.format(Locale.getDefault(), "%d%s %d%s", hour,
          ctx.getString(R.string.duration_hour), minute,
          ctx.getString(R.string.duration_minute));
    }
  }

  /**
   * Converts a date specified as an integer in YYYYMMDD format to a Calendar object.
   *
   * @param dateInt date in YYYYMMDD format
   * @return Calendar object.
   */
  public static Calendar toCalendar(long dateInt) {
    // The digits are not validated; with the lenient default Calendar an out-of-range day or month
    // rolls into the next month or year.
    int day = (int) (dateInt % 100);
    // Subtracts one because Calendar months are zero-based.
    int month = (int) ((dateInt / 100) % 100) - 1;
    int year = (int) ((dateInt / 10000) % 10000);
    Calendar cal = Calendar.getInstance();
    // Clearing first leaves the time fields at zero rather than the current time of day.
    cal.clear();
    cal.set(year, month, day);
    return cal;
  }

  /**
   * Converts a Calendar object to a long in YYYYMMDD format
   */
  public static long calendarToDateInt(Calendar cal) {
    // Inverse of toCalendar, using the calendar's own time zone fields and turning the zero-based
    // month back into 1..12.
    return (cal.get(Calendar.YEAR) * 10000L) + ((cal.get(Calendar.MONTH) + 1) * 100L) + cal
        .get(Calendar.DATE);
  }

  public static long millisToDateInt(long millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    return calendarToDateInt(calendar);
  }

  public static int daysBetween(long dateIntStart, long dateIntEnd) {
    Calendar start = DateTimeUtils.toCalendar(dateIntStart);
    Calendar end = DateTimeUtils.toCalendar(dateIntEnd);
    final double MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
    // Both ends sit at local midnight, so rounding absorbs 23- or 25-hour daylight-saving days;
    // for example 25 hours / 24 = 1.04 rounds to 1. The result is negative when the end date is
    // before the start.
    return (int) Math.round(
        (end.getTimeInMillis() - start.getTimeInMillis()) * 1.0 / MILLISECONDS_PER_DAY);
  }

  public static int yearSpan(long dateIntStart, long dateIntEnd) {
    Calendar start = DateTimeUtils.toCalendar(dateIntStart);
    Calendar end = DateTimeUtils.toCalendar(dateIntEnd);
    // Counts years inclusively, so two dates in the same year give 1.
    return end.get(Calendar.YEAR) - start.get(Calendar.YEAR) + 1;
  }

  public static SimpleDateFormat getTimeFormat(Context context) {
    // Follows the device 12/24-hour setting but formats with the configuration locale.
    if (android.text.format.DateFormat.is24HourFormat(context)) {
      return new SimpleDateFormat("HH:mm",
          context.getResources().getConfiguration().locale);
    } else {
      return new SimpleDateFormat("hh:mm a",
          context.getResources().getConfiguration().locale);
    }
  }

  public static SimpleDateFormat getDateFormat(Context context) {
    return LocaleUtils.getShortDateFormat(context,
        context.getResources().getConfiguration().locale);
  }

  public static SimpleDateFormat getDateTimeFormat(Context context) {
    return LocaleUtils.getLongDateFormat(context,
        context.getResources().getConfiguration().locale);
  }

  public static String formatTimestamp(long timeMillis) {
    SimpleDateFormat sdf = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss Z",
        Locale.ENGLISH);
    Date date = new Date();
    date.setTime(timeMillis);
    return sdf.format(date);
  }

  public static String formatTimeRange(int hour) {
    Locale locale = Locale.getDefault();
    // There is no wrap at midnight: hour 23 gives "23:00 - 24:00".
    return String.format(locale, "%d:%02d - %d:%02d", hour, 0, hour + 1, 0);
  }


  /**
   * Mutates the given Calendar, then returns the millis of local midnight on the resulting day.
   */
  public static long addDays(Calendar now, int days) {
    now.add(Calendar.DAY_OF_MONTH, days);
    DateTimeUtils.truncateToDay(now);
    return now.getTimeInMillis();
  }

  public static long todayAsDateInt() {
    Calendar calendar = Calendar.getInstance();
    return DateTimeUtils.calendarToDateInt(calendar);
  }

  public static boolean isSameDay(long dateTimeMillis1, long dateTimeMillis2) {
    Date date1 = new Date(dateTimeMillis1);
    Date date2 = new Date(dateTimeMillis2);
    return isSameDayOf(date1, date2);
  }

  public static boolean isSameDayOf(final Date date1, final Date date2) {
    int month1, year1;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date1);
    year1 = calendar.get(Calendar.YEAR);
    // month1 and month2 hold DAY_OF_YEAR values, so the year plus day-of-year pair identifies the
    // local calendar day.
    month1 = calendar.get(Calendar.DAY_OF_YEAR);
    calendar.setTime(date2);
    int year2 = calendar.get(Calendar.YEAR);
    int month2 = calendar.get(Calendar.DAY_OF_YEAR);
    return year1 == year2 && month1 == month2;
  }


  /**
   * Sets hour, minute, second and millisecond to 0.
   *
   * @param cal Calendar to truncate to day.
   */
  public static Calendar truncateToDay(Calendar cal) {
    int year, month, day;
    year = cal.get(Calendar.YEAR);
    month = cal.get(Calendar.MONTH);
    day = cal.get(Calendar.DAY_OF_MONTH);
    // The six-argument set leaves the milliseconds unchanged, so they are cleared separately; the
    // same instance is mutated and returned.
    cal.set(year, month, day, 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }
}

/*
 * Builds the data for one bar chart from a list of DailySteps records: one bar per hour of a
 * single day, per day of a week, or per day of a month, chosen by period, with the measured
 * quantity chosen by dataType. The constructor fills entries, labels, entryCount and the tick
 * settings for that period. It then scans the entries for the largest value to derive maxStep and
 * interval, and finally reads display metrics to size the bars. All the work happens in the
 * constructor; the getters only return what it stored, and create builds an empty week chart for
 * steps.
 */
package randomness;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.util.CrashReporter;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.featureflag.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.steps2.DailySteps;
import app.steps2.StepRecord;

public class ChartData implements Serializable {
    private boolean goalEnabled;
    /**
     * Keys are 1-based positions (hour + 1 or day index + 1), so hour 0 or the first day is key 1.
     * Each value map holds a Float under "value", plus "date", "goalIndex" and "achieve" for
     * weeks, or "info" and "goalIndex" for months. Iteration follows insertion order, not key
     * order.
     */
    private LinkedHashMap<Integer, HashMap<String, Object>> entries;
    /**
     * valueMode is 0 for dataType 0 and 2, 1 for dataType 1, and 2 for dataType 3 and 4; any other
     * dataType leaves it 0.
     */
    private int dataType, period, valueMode;
    // 0: weekday names, 1: month/day, 2: year/month/day
    private int labelMode = -1;
    /**
     * minValue is set only for dataType 0 with a non-hourly period, and then acts as a floor for
     * interval; density is copied from the display metrics.
     */
    private float minValue, density;
    /**
     * maxStep and interval come from the largest entry value; goal is filled only in the same case
     * as minValue.
     */
    private long maxStep, goal, interval, startMillis;
    /**
     * entryCount is 24 for hours, 7 for a week, or the length of the month, and it divides the bar
     * width.
     */
    private int entryCount, stepSize, tickCount, barWidth, minScreenSize, offset;

    private ArrayList<String> labels;
    /**
     * Marked transient so it is not serialized; the constructor reloads it from the system
     * resources whenever it is null.
     */
    private transient DisplayMetrics metrics;

    /**
     * Passes startDay -1, which makes the week period take its first weekday from
     * StepUtils.getFirstOfWeek.
     */
    public ChartData(Context context, ArrayList<DailySteps> records, boolean goalEnabled,
                     long startMillis, int period, int dataType) {
        this(context, records, goalEnabled, startMillis, period, dataType, -1);
    }

    /**
     * For weeks and months the record loops stop at the first record dated before the range, so
     * records must be ordered newest first; a record in range that follows an older one is never
     * read.
     */
    public ChartData(Context context, ArrayList<DailySteps> records, boolean goalEnabled,
                     long startMillis, int period, int dataType, int startDay) {
        this.period = period;
        this.dataType = dataType;
        this.goalEnabled = goalEnabled;
        // For dataType 0 outside the hourly period, minValue and goal are read from StepUtils so
        // the scale below can use minValue as a lower bound.
        if (dataType == 0) {
            valueMode = 0;
            if (period != 0) {
                minValue = StepUtils.getGoal(context);
                goal = StepUtils.getMaxRecordDate(context);
            }
        } else if (dataType == 2) {
            valueMode = 0;
        } else if (dataType == 1) {
            valueMode = 1;
        } else if (dataType == 3) {
            valueMode = 2;
        } else if (dataType == 4) {
            valueMode = 2;
        }
        @SuppressWarnings("MagicConstant") Calendar calendar = Calendar.getInstance();
        // Read before the calendar is moved to startMillis, so this is the hour of the present
        // moment; it marks today's still-running hour.
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.setTimeInMillis(startMillis);
        // Truncating to midnight makes zeroDate the start of the requested day, which the period
        // branches use as their anchor.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long zeroDate = calendar.getTimeInMillis();
        entries = new LinkedHashMap<>();
        // Any unitType other than 0 makes distance and speed values go through kilometersToMiles
        // before rounding.
        int unitType = StepUtils.getUnitType(context);
        if (period == 0) {
            this.startMillis = zeroDate;
            entryCount = 24;
            stepSize = 6;
            tickCount = 6;
            labels = new ArrayList<>();
            SimpleDateFormat dateFormat = DateUtils.getClockFormat(context);
            // Each pass resets the hour to 0 and then adds i, so label i is i o'clock on the start
            // day no matter what earlier passes did; for example, i = 13 formats 13:00.
            for (int i = 0; i < entryCount; i++) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.add(Calendar.HOUR_OF_DAY, i);
                labels.add(i, dateFormat.format(calendar.getTimeInMillis()));
            }
            long zeroDateNumber = DateUtils.toDateNumberFromMillis(zeroDate);
            for (DailySteps dailySteps : records) {
                long date = dailySteps.dayStart;
                // Only the record whose dayStart equals the start day's date number is used; the
                // break after its block ends the scan.
                if (date == zeroDateNumber) {
                    // number is 1 only when the start day is today, which turns on the remainder
                    // handling for the current hour.
                    int number = (date == DateUtils.getTodayDateNumber() ? 1 : 0);
                    // These day totals act as running remainders: each hourly record is
                    // subtracted, so whatever is left belongs to the current hour. For example,
                    // 5000 steps for the day with other hours of 1200 and 800 leaves 3000 for the
                    // current hour.
                    int steps = dailySteps.getTotalSteps();
                    int duration = dailySteps.getTotalSeconds();
                    float distance = BigDecimal.valueOf(dailySteps.getTotalCalories()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    double kcal = dailySteps.getTotalDistance();
                    HashMap<Integer, StepRecord> stepRecordHashMap = dailySteps.hourRecords;
                    for (int hour : stepRecordHashMap.keySet()) {
                        StepRecord stepRecord = stepRecordHashMap.get(hour);
                        if (stepRecord == null) {
                            continue;
                        }
                        // The current hour of today is filled from the day's remainder below
                        if (number != 0 && currentHour == hour && !(dataType == 4)) {
                            continue;
                        }
                        steps -= stepRecord.stepCount;
                        // costMs / 1000L is integer division, so milliseconds are truncated to
                        // whole seconds before any rounding.
                        duration -= (int) (stepRecord.costMs / 1000L);
                        distance -= BigDecimal.valueOf(stepRecord.calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        kcal -= stepRecord.distance;
                        HashMap<String, Object> entryMap = new HashMap<>();
                        // Rounding scale depends on the quantity: 0 places for steps and seconds,
                        // 1 for calories, 2 for distance and speed.
                        if (dataType == 0) {
                            entryMap.put("value", BigDecimal.valueOf(stepRecord.stepCount).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                        } else if (dataType == 2) {
                            entryMap.put("value", BigDecimal.valueOf(stepRecord.costMs / 1000L).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                        } else if (dataType == 1) {
                            entryMap.put("value", BigDecimal.valueOf(stepRecord.calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                        } else if (dataType == 3) {
                            double value = stepRecord.distance;
                            if (unitType != 0) {
                                value = SpeedCalculator.kilometersToMiles((float) value);
                            }
                            entryMap.put("value", BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        } else if (dataType == 4) {
                            double value = stepRecord.speed;
                            if (unitType != 0) {
                                value = SpeedCalculator.kilometersToMiles((float) value);
                            }
                            entryMap.put("value", BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        }
                        entries.put(hour + 1, entryMap);
                    }
                    if (number != 0) {
                        HashMap<String, Object> entryMap = new HashMap<>();
                        if (dataType == 0) {
                            // Only a positive remainder creates a bar; zero or a negative
                            // remainder leaves the current hour empty.
                            if (steps > 0) {
                                entryMap.put("value", new BigDecimal(steps).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                entries.put(currentHour + 1, entryMap);
                            }
                        } else if (dataType == 2) {
                            if (duration > 0) {
                                entryMap.put("value", BigDecimal.valueOf(duration).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                entries.put(currentHour + 1, entryMap);
                            }
                        } else if (dataType == 1) {
                            // For dataType 1, a non-positive remainder falls back to the current
                            // hour's own calories; if that hour has no record, the break leaves
                            // the record loop with no entry added.
                            StepRecord stepRecord = stepRecordHashMap.get(currentHour);
                            if (distance > 0) {
                                entryMap.put("value", BigDecimal.valueOf(distance).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            } else {
                                if (stepRecord == null) {
                                    break;
                                }
                                entryMap.put("value", BigDecimal.valueOf(stepRecord.calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            }
                            entries.put(currentHour + 1, entryMap);
                        } else if (dataType == 3) {
                            if (kcal > 0) {
                                if (unitType == 0) {
                                    entryMap.put("value", BigDecimal.valueOf(kcal).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    entryMap.put("value", BigDecimal.valueOf(SpeedCalculator.kilometersToMiles((float) kcal)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                entries.put(currentHour + 1, entryMap);
                            }
                        }
                    }
                    break;
                }
            }
        } else if (period == 1) {
            if (startDay < 0) {
                startDay = StepUtils.getFirstOfWeek(context);
            }
            // offset is the number of days between the start of the week and the given day;
            // stepping back by it moves the calendar to the first day of the week. This local
            // variable hides the field of the same name.
            int offset = DateUtils.getWeekIndexForStart(startDay, DateUtils.toDateNumber(calendar));
            calendar.add(Calendar.DAY_OF_YEAR, -offset);
            this.startMillis = calendar.getTimeInMillis();
            entryCount = 7;
            // A clone is used to find the last date, so calendar itself stays on the first day for
            // the label loop.
            Calendar curCalendar = (Calendar) calendar.clone();
            long startDate = DateUtils.toDateNumberFromMillis(curCalendar.getTimeInMillis());
            curCalendar.add(Calendar.DAY_OF_YEAR, 6);
            long endDate = DateUtils.toDateNumberFromMillis(curCalendar.getTimeInMillis());
            stepSize = 1;
            tickCount = 0;
            labels = new ArrayList<>();
            long now = System.currentTimeMillis();
            // labelMode 0 (weekday names) is chosen only when the present time falls strictly
            // between the week start and the value returned by addDays for 7 days.
            if (now > this.startMillis && now < DateUtils.addDays(calendar, 7)) {
                labelMode = 0;
            }
            SimpleDateFormat format1 = new SimpleDateFormat("M/d", Locale.getDefault());
            SimpleDateFormat format2 = new SimpleDateFormat("yy/M/d", Locale.getDefault());
            Calendar calendar1 = Calendar.getInstance();
            int year = calendar1.get(Calendar.YEAR);
            int units;
            for (int i = 0; i < 7; i++) {
                // Outside the current week, each day's label is set on its own: "M/d" in the
                // current year, "yy/M/d" otherwise. For example, a week from Dec 29 to Jan 4
                // viewed in the later year mixes both formats.
                if (labelMode != 0) {
                    int calendarYear = calendar.get(Calendar.YEAR);
                    if (calendarYear == year) {
                        labelMode = 1;
                    } else {
                        labelMode = 2;
                    }
                }
                if (labelMode != 0) {
                    if (labelMode != 1) {
                        labels.add(i, format2.format(calendar.getTime()));
                    } else {
                        labels.add(i, format1.format(calendar.getTime()));
                    }
                } else {
                    // The English names are a fallback used only when the string-array resource
                    // cannot be found; the lookup is repeated for every day.
                    String[] weeks = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
                    try {
                        weeks = context.getResources().getStringArray(2130903040);
                    } catch (Resources.NotFoundException ex) {
                        ex.printStackTrace();
                        CrashReporter.getInstance().logMessage(context, "catch Resources.NotFoundException");
                    }
                    long millis = calendar.getTimeInMillis();
                    // The day whose start equals today's start gets a label from a string resource
                    // instead of a weekday name.
                    if (DateUtils.getTodayStartMillis() == millis) {
                        labels.add(i, context.getString(2131886873));
                    } else {
                        // Wraps i + startDay into 0..6 with a single correction; for example,
                        // startDay 3 and i 5 give 8, which becomes 1, so weeks[1] is used.
                        units = i + startDay;
                        if (units >= 7) {
                            units -= 7;
                        } else if (units < 0) {
                            units += 7;
                        }
                        labels.add(i, weeks[units]);
                    }
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // Records dated between startDate and endDate become entries; the first older record
            // ends the loop.
            for (DailySteps dailySteps : records) {
                long currentDate = dailySteps.dayStart;
                if (currentDate < startDate) {
                    break;
                }
                if (currentDate <= endDate) {
                    // index runs from 0 to 6 for days inside the week and is stored as key 1 to 7.
                    int index = DateUtils.daysBetween(startDate, dailySteps.dayStart);
                    HashMap<String, Object> entryMap = new HashMap<>();
                    entryMap.put("date", dailySteps.dayStart);
                    if (dataType == 0) {
                        entryMap.put("value", BigDecimal.valueOf(dailySteps.getTotalSteps()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                    } else if (dataType == 2) {
                        entryMap.put("value", BigDecimal.valueOf(dailySteps.getTotalSeconds()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                    } else if (dataType == 1) {
                        float distance = BigDecimal.valueOf(dailySteps.getTotalCalories()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        entryMap.put("value", distance);
                    } else if (dataType == 3) {
                        double value = dailySteps.getTotalDistance();
                        if (unitType != 0) {
                            entryMap.put("value", BigDecimal.valueOf(SpeedCalculator.kilometersToMiles((float) value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        } else {
                            entryMap.put("value", BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        }
                    } else if (dataType == 4) {
                        double value = dailySteps.getCaloriesPerHour();
                        if (unitType != 0) {
                            value = (double) SpeedCalculator.kilometersToMiles((float) value);
                        }
                        entryMap.put("value", BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                    }
                    entryMap.put("goalIndex", dailySteps.speed);
                    // keyOrder is copied into an Integer array under "achieve".
                    entryMap.put("achieve", dailySteps.keyOrder.toArray(new Integer[0]));
                    entries.put(index + 1, entryMap);
                }
            }
        } else if (period == 2) {
            // Moving to day 1 makes the month's first day the chart start; getActualMaximum then
            // gives its length, for example 29 for a leap-year February.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            this.startMillis = calendar.getTimeInMillis();
            entryCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // A separate calendar finds the month's last date (first day of next month minus one
            // day), leaving calendar on day 1 for the label loop.
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTimeInMillis(zeroDate);
            curCalendar.set(Calendar.DAY_OF_MONTH, 1);
            long startDate = DateUtils.toDateNumberFromMillis(curCalendar.getTimeInMillis());
            curCalendar.add(Calendar.MONTH, 1);
            curCalendar.add(Calendar.DAY_OF_YEAR, -1);
            long endDate = DateUtils.toDateNumberFromMillis(curCalendar.getTimeInMillis());
            stepSize = 6;
            tickCount = 2;
            labels = new ArrayList<>();
            SimpleDateFormat dateFormat = DateUtils.getDateFormat(context);
            for (int i = 0; i < entryCount; i++) {
                labels.add(i, dateFormat.format(calendar.getTimeInMillis()));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            for (DailySteps dailySteps : records) {
                long date = dailySteps.dayStart;
                if (date < startDate) {
                    break;
                }
                if (date <= endDate) {
                    int index = DateUtils.daysBetween(startDate, dailySteps.dayStart);
                    HashMap<String, Object> entryMap = new HashMap<>();
                    // The whole DailySteps object is stored under "info" along with the value.
                    entryMap.put("info", dailySteps);
                    if (dataType == 0) {
                        entryMap.put("value", new BigDecimal(dailySteps.getTotalSteps()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                    } else if (dataType == 2) {
                        entryMap.put("value", new BigDecimal(dailySteps.getTotalSeconds()).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                    } else if (dataType == 1) {
                        float distance = BigDecimal.valueOf(dailySteps.getTotalCalories()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        entryMap.put("value", distance);
                    } else if (dataType == 3) {
                        if (unitType == 0) {
                            entryMap.put("value", BigDecimal.valueOf(dailySteps.getTotalDistance()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        } else {
                            entryMap.put("value", BigDecimal.valueOf(SpeedCalculator.kilometersToMiles((float) dailySteps.getTotalDistance())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        }
                    } else if (dataType == 4) {
                        double value = dailySteps.getCaloriesPerHour();
                        if (unitType != 0) {
                            value = (double) SpeedCalculator.kilometersToMiles((float) value);
                        }
                        entryMap.put("value", BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                    }
                    entryMap.put("goalIndex", dailySteps.speed);
                    entries.put(index + 1, entryMap);
                }
            }
        }
        // dataMax is the largest "value" over all entries; an entry without one counts as 0.
        float dataMax = 0;
        for (Integer key : entries.keySet()) {
            float currentValue = 0;
            HashMap<String, Object> hashMap = entries.get(key);
            if (hashMap != null && hashMap.size() > 0) {
                Object dataValue = hashMap.get("value");
                if (dataValue != null) {
                    // The cast works because every "value" stored above is a Float from floatValue
                    // or a float local.
                    currentValue = (Float) dataValue;
                }
            }
            // Seconds are compared as whole minutes, for example 3630 s becomes 60.5 and rounds to
            // 61.
            if (dataType == 2) {
                currentValue = BigDecimal.valueOf(currentValue / 60f).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            }
            dataMax = Math.max(dataMax, currentValue);
        }
        // With no data, fixed defaults are used; for dataTypes other than 0, maxStep stays 0.
        if (dataMax == 0) {
            if (dataType == 0) {
                maxStep = 5000L;
                interval = 5000L;
                if (isGoalEnabled() && period != 0) {
                    maxStep = 10000L;
                    interval = 10000L;
                }
            } else if (dataType == 2) {
                interval = 40L;
            } else if (dataType == 1) {
                interval = 600L;
            } else if (dataType == 3 || dataType == 4) {
                interval = 4L;
            }
        } else {
            if (metrics == null) {
                metrics = Resources.getSystem().getDisplayMetrics();
            }
            // maxSize is the longer screen side in pixels and picks the padding rules below.
            int maxSize = maxSide(metrics);
            if (dataType == 0 && period != 0) {
                // Rounds dataMax up to a multiple of 5000, with at least one step; for example,
                // 12345 gives ceil(2.469) = 3, so maxStep is 15000.
                int maxInterval = Double.valueOf(Math.ceil(dataMax / 5000)).intValue();
                maxStep = Math.max(maxInterval, 1) * 5000L;
                if (isGoalEnabled()) {
                    maxStep = Math.max(maxStep, 10000L);
                }
                float max;
                // On screens longer than 854 px, padding depends on goal and maxStep. For example,
                // with the goal on and dataMax 12345, maxStep 15000 falls between 10000 and 20000,
                // so max = 19345.
                if (maxSize > 854) {
                    if (isGoalEnabled()) {
                        if (maxStep < 20000) {
                            if (maxStep > 10000) {
                                max = dataMax + 7000f;
                            } else {
                                if (maxStep > 5000) {
                                    max = dataMax + 5000f;
                                } else {
                                    max = dataMax + 2000f;
                                }
                            }
                        } else {
                            max = dataMax * 1.5f;
                        }
                    } else {
                        if (maxStep < 20000) {
                            if (maxStep > 5000) {
                                max = dataMax + 3000f;
                            } else {
                                max = dataMax + 1500f;
                            }
                        } else {
                            if (maxStep < 30000) {
                                max = dataMax + 5000f;
                            } else {
                                max = dataMax * 1.4f;
                            }
                        }
                    }
                } else {
                    if (isGoalEnabled()) {
                        if (maxSize > 480) {
                            max = dataMax * 2f;
                        } else {
                            // On screens up to 480 px with the goal on, maxStep is replaced. For
                            // example, dataMax 25000 gives floor(2.5) = 2, so maxStep is 40000,
                            // and max = 25000 * 2.8 = 70000.
                            if (dataMax <= 10000) {
                                maxStep = 10000;
                            } else {
                                int div = Double.valueOf(Math.floor(dataMax / 10000)).intValue();
                                maxStep = div * 20000L;
                            }
                            max = dataMax * 2.8f;
                        }
                    } else {
                        max = dataMax * 1.3f;
                    }
                }
                // The result is never below maxStep or minValue; the float-to-long conversion then
                // drops the fraction.
                max = Math.max(max, maxStep);
                max = Math.max(max, minValue);
                interval = Float.valueOf(max).longValue();
            } else {
                // Used for non-step quantities and for hourly steps: dataMax is scaled by 1.5, 2
                // or 1.3 depending on goal and screen.
                float total;
                if (isGoalEnabled()) {
                    if (maxSize > 854) {
                        total = dataMax * 1.5f;
                    } else {
                        total = dataMax * 2f;
                    }
                } else {
                    total = dataMax * 1.3f;
                }
                // Buckets by size. Below 10, 7.8 gives (int)9.8 = 9. Below 100, 45.5 gives 45 / 10
                // + 1 = 5.5, times 10 = 55. From 100 up, the result is the integer part, for
                // example 456.7 gives 456.
                if (total < 2) {
                    total = 2;
                } else if (total < 10) {
                    int temp = (int) (total + 2f);
                    total = temp / 2f * 2f;
                } else if (total < 100) {
                    int temp = (int) total;
                    total = (temp / 10f + 1f) * 10f;
                } else if (total < 1000) {
                    int temp = (int) total;
                    total = temp / 10f * 10f;
                } else if (total < 10000) {
                    int temp = (int) total;
                    total = temp / 100f * 100f;
                } else {
                    int temp = (int) total;
                    total = temp / 1000f * 1000f;
                }
                if (total < 2) {
                    total = 2;
                }
                interval = (long) total;
            }
        }
        // Metrics are loaded here for the no-data path, which skipped the earlier load.
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        density = metrics.density;
        offset = 0;
        minScreenSize = minSide(metrics);
        // Divides the shorter side, less offset and 10 density-scaled pixels, among the entries.
        // For example, 1080 px at density 3 for 24 hours gives (1080 - 30) / 24 = 43.75, truncated
        // to 43.
        barWidth = (int) ((minSide(metrics) - offset - (density * 10)) / entryCount);
    }

    /**
     * Uses an empty record list, goal enabled, steps and the week period, so dataMax is 0 and
     * maxStep and interval both become 10000; startDay is today's weekday rather than the
     * configured first day.
     */
    public static ChartData create(Context context) {
        int startDay = DateUtils.getTodayWeekday();
        ArrayList<DailySteps> dailyClumps = new ArrayList();
        ChartData chartData = new ChartData(context, dailyClumps, true, System.currentTimeMillis(),
                1, 0, startDay);
        return chartData;
    }

    /**
     * Used to choose the padding rules; the shorter side from minSide sets the bar width.
     */
    private int maxSide(DisplayMetrics dm) {
        return Math.max(dm.heightPixels, dm.widthPixels);
    }

    private int minSide(DisplayMetrics dm) {
        return Math.min(dm.heightPixels, dm.widthPixels);
    }

    /**
     * Returns the internal map itself, so changes made by a caller also change this object.
     */
    public LinkedHashMap<Integer, HashMap<String, Object>> getEntries() {
        return entries;
    }

    public float getDensity() {
        return density;
    }

    public int getMinScreenSize() {
        return minScreenSize;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public long getGoal() {
        return goal;
    }

    /**
     * The scale value derived from the largest entry, or a fixed default when every value is 0.
     */
    public long getInterval() {
        return interval;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public float getMinValue() {
        return minValue;
    }

    public int getEntryCount() {

        return entryCount;
    }

    /**
     * Stays -1 for the hourly and monthly periods, because only the week branch assigns it.
     */
    public int getLabelMode() {
        return labelMode;
    }

    public int getStepSize() {
        return stepSize;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public boolean isGoalEnabled() {
        return goalEnabled;
    }


}

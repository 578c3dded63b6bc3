/*
 * Background job that startLoading runs on a new thread through invoke. It reads the previous
 * year's daily step rows from PedometerProvider and turns each into DailySteps. It sums steps and
 * days and, in extended mode, computes the longest goal streak, the best day and the busiest hour,
 * writing everything into the shared AnnualReportStats. Whatever happens, the finally block marks
 * the stats ready, clears the loading flag, stores them as JSON, reschedules alarms and broadcasts
 * an update. Last, an event is logged when the stored copy is confirmed ready.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import app.featureflag.StepRecordDao;
import app.lifecycle.TextDecoder;
import app.steps2.DailySteps;
import app.steps2.StepRecord;
import app.util.AlarmScheduler;
import app.util.StepUtils;
import app.util.AnalyticsLogger;
import app.util3.DateTimeUtils;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoadDataTask extends Lambda implements Function0 {

    /**
     * Application context passed by startLoading; used for the query, preferences and broadcasts.
     */
    final Context context;

    /**
     * Empty list handed in by startLoading; filled here with the kept days in cursor order.
     */
    final ArrayList<DailySteps> days;

    LoadDataTask(Context context, ArrayList<DailySteps> days) {
        super(0);
        this.context = context;
        this.days = days;
    }

    public final void load() {
        AnnualReportManager annualReportManager = AnnualReportManager.INSTANCE;
        annualReportManager.setLoading(true);
        // Replaces the end time set by init with the first date that has steps; if that is 0,
        // firstDay is used further down.
        annualReportManager.getStepData().setEndTime(StepRecordDao.getFirstDateWithSteps(this.context));
        if (StepUtils.isDebugMode()) {
            annualReportManager.log(TextDecoder.decode("FWkGcwZICHM9dAJwImEbZSZsXTog", "testflag") + annualReportManager.getStepData().getEndTime());
        }
        long today = DateTimeUtils.todayAsDateInt();
        StepUtils.tryInitTodaySteps(this.context);
        // Today's live step count, read after tryInitTodaySteps so the static field is filled.
        int todaySteps = StepUtils.sTodaySteps;
        Cursor cursor = null;
        try {
            String strValueOf = String.valueOf(AnnualReportManager.getLastYearStart());
            String strValueOf2 = String.valueOf(AnnualReportManager.getLastYearEnd());
            // The two selection arguments bind the cached first and last day numbers of the
            // previous year.
            cursor = this.context.getContentResolver().query(PedometerProvider.CONTENT_URI, null,
                    TextDecoder.decode("F2EAZVI-VCBRICZOIiALYRNlETwPID8=", "testflag"), new String[]{strValueOf, strValueOf2},
                    TextDecoder.decode("F2EAZVJhGmM=", "testflag"));
            if (cursor != null) {
                this.days.ensureCapacity(cursor.getCount());
                int totalSteps;
                if (cursor.moveToFirst()) {
                    // Column indices are looked up once, before the loop, and reused for every
                    // row.
                    int columnIndex = cursor.getColumnIndex(TextDecoder.decode("LGlk", "testflag"));
                    int columnIndex2 = cursor.getColumnIndex(TextDecoder.decode("F2EAZQ==", "testflag"));
                    int columnIndex3 = cursor.getColumnIndex(TextDecoder.decode("Gm4Sbw==", "testflag"));
                    boolean todayHandled = false;
                    totalSteps = 0;
                    do {
                        int id = cursor.getInt(columnIndex);
                        long date = cursor.getLong(columnIndex2);
                        String string = cursor.getString(columnIndex3);
                        JSONArray jSONArray;
                        // A null, empty or one fixed literal value means no hourly JSON. Anything
                        // else is parsed, and malformed JSON throws, which ends the loop, though
                        // the finally block still runs.
                        if (string != null && !Intrinsics.areEqual(string, "")
                                && !Intrinsics.areEqual(string, TextDecoder.decode("HXUYbA==", "testflag"))) {
                            jSONArray = new JSONArray(string);
                        } else {
                            jSONArray = null;
                        }
                        DailySteps dailySteps = new DailySteps(this.context, id, date, jSONArray);
                        // Runs at most once, at the first row dated today or earlier, and only
                        // while today lies inside the cached year bounds.
                        if (date <= today && !todayHandled) {
                            long yearStart = AnnualReportManager.getLastYearStart();
                            if (today <= AnnualReportManager.getLastYearEnd() && yearStart <= today) {
                                // Today's own row gets the live count; otherwise a new record for
                                // now is added before this row, but only when the live count is
                                // positive.
                                if (date == today) {
                                    dailySteps.setTotalSteps(todaySteps);
                                } else if (todaySteps > 0) {
                                    DailySteps todayRecord = new DailySteps(this.context, System.currentTimeMillis());
                                    todayRecord.setTotalSteps(todaySteps);
                                    this.days.add(todayRecord);
                                    totalSteps += todayRecord.getTotalSteps();
                                }
                                todayHandled = true;
                            }
                        }
                        // Days with zero steps are dropped, except today's row while today is
                        // inside the bounds.
                        if (dailySteps.getTotalSteps() == 0) {
                            if (dailySteps.dayStart == today) {
                                long yearStart = AnnualReportManager.getLastYearStart();
                                if (today <= AnnualReportManager.getLastYearEnd() && yearStart <= today) {
                                    this.days.add(dailySteps);
                                    totalSteps += dailySteps.getTotalSteps();
                                }
                            }
                        } else {
                            this.days.add(dailySteps);
                            totalSteps += dailySteps.getTotalSteps();
                        }
                    } while (cursor.moveToNext());
                } else {
                    totalSteps = 0;
                }
                cursor.close();
                int size = this.days.size();
                // The day count is the number of kept days, including any record added for today.
                annualReportManager.getStepData().setSteps(totalSteps);
                annualReportManager.getStepData().setTotalDays(size);
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("B28TZQZoDHI3ZQZyJW8abhNzCyA=", "testflag") + annualReportManager.getStepData().getWeekRank());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("B28TZQZoDHIqYR5DCXUBdBQ6IA==", "testflag") + annualReportManager.getStepData().getDayRank());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("CmUVciZvHWECUxNlFnNVIA==", "testflag") + annualReportManager.getStepData().getSteps());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("G2EHUwZlGUQPeSRvE24bc10g", "testflag") + annualReportManager.getStepData().getTotalDays());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("CmUVciZvHWECUxNlFnM_ZRVjVG5GOiA=", "testflag") + annualReportManager.getStepData().getRandomRatio());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("GnM7bBZVGmUcOiA=", "testflag") + annualReportManager.getStepData().isExtendedMode());
                }
                int goal = StepUtils.getGoal(this.context);
                // streak start day -> last day of that streak
                Map<Long, Long> streaks = new LinkedHashMap<>();
                // Hour key to steps summed over all kept days; 24 is only the starting capacity.
                SparseIntArray sparseIntArray = new SparseIntArray(24);
                Iterator<DailySteps> iterator = this.days.iterator();
                int bestSteps = 0;
                int streak = 0;
                long firstDay = 0L;
                DailySteps previous = null;
                long streakStart = 0L;
                long bestDay = 0L;
                while (iterator.hasNext()) {
                    DailySteps day = iterator.next();
                    if (0L == firstDay) {
                        // The first kept day becomes the start time even outside extended mode.
                        firstDay = day.dayStart;
                    }
                    // Streaks, best day and hourly totals are computed only in extended mode;
                    // otherwise they stay at 0.
                    if (AnnualReportManager.INSTANCE.getStepData().isExtendedMode()) {
                        // A gap of more than one day between kept days ends the current run.
                        if (previous != null && DateTimeUtils.daysBetween(previous.dayStart, day.dayStart) != 1) {
                            previous = null;
                            streak = 0;
                        }
                        if (day.getTotalSteps() >= goal) {
                            if (streak == 0) {
                                streakStart = day.dayStart;
                            }
                            // Keyed by the run's first day; each goal day overwrites the end, so
                            // the entry ends holding the run's last day.
                            streaks.put(streakStart, day.dayStart);
                            streak++;
                            // Speed holds the running streak length. When the next day also meets
                            // the goal, the previous day gets a half added. Example: three goal
                            // days in a row end as 1.5, 2.5 and 3, so a whole number marks a run's
                            // last day.
                            day.speed = streak + 0.0F;
                            if (previous != null) {
                                float value = previous.speed;
                                if (value != 0.0F) {
                                    previous.speed = (int) value + 0.5F;
                                }
                            }
                        } else {
                            day.speed = 0.0F;
                            if (previous != null) {
                                float value = previous.speed;
                                if (value != (int) value) {
                                    previous.speed = (int) value;
                                }
                            }
                            streak = 0;
                            streakStart = 0L;
                        }
                        // Strict comparison keeps the earliest day when totals tie.
                        if (bestSteps < day.getTotalSteps()) {
                            bestSteps = day.getTotalSteps();
                            bestDay = day.dayStart;
                        }
                        Map hourRecords = day.hourRecords;
                        Intrinsics.checkNotNullExpressionValue(hourRecords, TextDecoder.decode("Gm4Sb1xtIW8bciphcA==", "testflag"));
                        for (Map.Entry entry : (Set<Map.Entry>) hourRecords.entrySet()) {
                            Object key = entry.getKey();
                            Intrinsics.checkNotNullExpressionValue(key, TextDecoder.decode("GnRaaxd5", "testflag"));
                            int current = sparseIntArray.get(((Number) key).intValue());
                            Object key1 = entry.getKey();
                            Intrinsics.checkNotNullExpressionValue(key1, TextDecoder.decode("GnRaaxd5", "testflag"));
                            // SparseIntArray.append replaces an existing key's value, so each hour
                            // accumulates the sum over all days.
                            sparseIntArray.append(((Number) key1).intValue(), current + ((StepRecord) entry.getValue()).stepCount);
                        }
                        previous = day;
                    }
                }
                // Best day, best total and first day are stored through these setters as they
                // stand.
                annualReportManager.getStepData().setSessionTime(bestDay);
                annualReportManager.getStepData().setLevelCount(bestSteps);
                annualReportManager.getStepData().setStartTime(firstDay);
                if (0L == annualReportManager.getStepData().getEndTime()) {
                    annualReportManager.getStepData().setEndTime(firstDay);
                }
                Iterator<Map.Entry<Long, Long>> streakIterator = streaks.entrySet().iterator();
                long longestStart = 0L;
                long longestEnd = 0L;
                int longest = 0;
                while (streakIterator.hasNext()) {
                    Map.Entry<Long, Long> entry = streakIterator.next();
                    // Inclusive length: a run from day D to D+4 gives 5. Strict comparison keeps
                    // the first of equally long runs in map order.
                    int length = DateTimeUtils.daysBetween(((Number) entry.getKey()).longValue(),
                            ((Number) entry.getValue()).longValue()) + 1;
                    if (length > longest) {
                        longestStart = ((Number) entry.getKey()).longValue();
                        longestEnd = ((Number) entry.getValue()).longValue();
                        longest = length;
                    }
                }
                annualReportManager.getStepData().setDayOfYear(longest);
                annualReportManager.getStepData().setStartDate(longestStart);
                annualReportManager.getStepData().setRecordTime(longestEnd);
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("FWkGcwZICHM9dAJwImEbZS5uAzAAMmUg", "testflag") + firstDay);
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("BnMRZDZhEEMBdQl0FTog", "testflag") + annualReportManager.getStepData().getTotalRank());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("EG8ZYh06IA==", "testflag") + longestStart + "-" + longestEnd
                            + TextDecoder.decode("Uyw=", "testflag") + longest);
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("EG8ZYh1QDHINZQl0XCA=", "testflag") + annualReportManager.getStepData().getRandomPercent());
                }
                int iSize = sparseIntArray.size();
                int bestHour = 0;
                int bestHourSteps = 0;
                // Keys are iterated in ascending order, so ties keep the earlier hour; with no
                // hourly data both results stay 0.
                for (int index = 0; index < iSize; index++) {
                    int keyAt = sparseIntArray.keyAt(index);
                    int valueAt = sparseIntArray.valueAt(index);
                    if (bestHourSteps < valueAt) {
                        bestHour = keyAt;
                        bestHourSteps = valueAt;
                    }
                }
                annualReportManager.getStepData().setRank(bestHour);
                annualReportManager.getStepData().setTotalCount(bestHourSteps);
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("HmEMQRF0AHYLRAZ0Azog", "testflag") + bestDay
                            + TextDecoder.decode("XyA=", "testflag") + bestSteps);
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("HmEMQRF0AHYLSAh1FDog", "testflag") + bestHour
                            + TextDecoder.decode("XyA=", "testflag") + bestHourSteps);
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("EnYTTRN4KGMaaRFlLm8acjR0VHBBIGUg", "testflag") + annualReportManager.getStepData().getAverageSteps());
                }
                if (StepUtils.isDebugMode()) {
                    annualReportManager.log(TextDecoder.decode("AWUQdRFlKm9cOiA=", "testflag") + annualReportManager.getStepData().getStartDate()
                            + TextDecoder.decode("XyA=", "testflag") + annualReportManager.getStepData().getRecordTime());
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the finally block still publishes whatever was computed
            // so far.
            e.printStackTrace();
        } finally {
            // Closes the cursor even when an exception skipped the close inside the try block.
            if (cursor != null) {
                cursor.close();
            }
            if (StepUtils.isDebugMode()) {
                AnnualReportManager.INSTANCE.log(TextDecoder.decode("BnAQYQZlMGUPcjVlFm8ddCNhRWESZTFk", "testflag"));
            }
            AnnualReportManager finished = AnnualReportManager.INSTANCE;
            // Marked ready and persisted even after an exception, so a failed run stores partial
            // or zero stats.
            finished.getStepData().markReady();
            finished.setLoading(false);
            String json = finished.getStepData().toJsonString();
            StepUtils.accessYrCacheString(this.context, AnnualReportManager.keyStore, json, "");
            AlarmScheduler.scheduleAll(this.context);
            Context context1 = this.context;
            Intrinsics.checkNotNullExpressionValue(context1, TextDecoder.decode("EnAEQx1uHWUWdA==", "testflag"));
            finished.broadcastUpdate(context1);
            Context context2 = this.context;
            Intrinsics.checkNotNullExpressionValue(context2, TextDecoder.decode("EnAEQx1uHWUWdA==", "testflag"));
            // Re-reads the JSON just stored. On success it records the previous year under
            // keyVersion and logs the event with the mode label.
            if (finished.checkAndMarkStored(context2)) {
                app.util.EventLogger.logEventWithValues(this.context, TextDecoder.decode("B3IVYxlfCG4AdQZs", "testflag"),
                        TextDecoder.decode("Em4BYR5fHHMLcg==", "testflag"),
                        finished.modeLabel(finished.getStepData().isExtendedMode()));
            }
        }
    }

    @Override
    public Object invoke() {
        load();
        return Unit.INSTANCE;
    }
}

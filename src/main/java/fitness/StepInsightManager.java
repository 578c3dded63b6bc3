/*
 * Collects per-day step records and turns them into insight figures that are stored as JSON in
 * shared preferences. Callers add days with addStepInfo, then run processRecent, processAll or
 * processEntrance; each sorts the list and fills different state. processRecent fills weekly
 * averages, the most active hour and week-over-week trends, processAll ranks the top three days,
 * and processEntrance finds the best day and the step trend. A save method writes what the last
 * run left and then calls clear, which empties the day list.
 */
package fitness;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.featureflag.DateUtils;
import app.steps2.DailySteps;
import app.steps2.StepRecord;
import app.util.StepUtils;

import insight.settings.InsightPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class StepInsightManager {

    /**
     * The best day and its step count, found by processEntranceOnly. Both start at 0 and nothing
     * here resets them, so a later run replaces them only with a strictly higher count.
     */
    private int bestDate;
    private int bestSteps;
    /**
     * Holds the recent-week daily averages and the most active hour. computeDayStats fills it and
     * saveFourteenDayCache stores it.
     */
    private final DateDataHolder fourteenDayCache;
    /**
     * Holds up to three ranked step counts with their days. fillBestDays fills it and
     * saveBestCache stores it.
     */
    private final IntArrayDataHolder bestCache;
    /**
     * Holds the last-seven-day averages and how they changed against the seven days before.
     * fillTrendData or processEntranceOnly fills it.
     */
    private final SummaryData trendCache;
    /**
     * Days accepted by addStepInfo. Each process method sorts this list in place by DailySteps'
     * natural order before reading it.
     */
    private final List<DailySteps> dailyStepList = new ArrayList(30);
    /**
     * Set once at construction and used as the upper bound for accepted days. The window bounds,
     * in contrast, are computed again on each process call.
     */
    private final long todayDate = DateUtils.getTodayDateNumber();
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Sums over the days accepted by accumulateHourly. Its dayCount counts those days and limits
     * the per-hour merging to seven of them.
     */
    private final StepAccumulator recentWeek = new StepAccumulator();
    /**
     * Holds both trend windows. The total fields and validDays cover the last seven days up to
     * today, the recent fields and recentDays cover the seven days before, and dayCount counts
     * every non-future day.
     */
    private final StepAccumulator previousWeek = new StepAccumulator();
    /**
     * For each hour of the day, a StepRecord with the summed figures of the merged days. It is
     * always updated together with hourlyCountMap.
     */
    private final LinkedHashMap<Integer, StepRecord> hourlyStepMap = new LinkedHashMap(24);
    /**
     * For each hour of the day, how many days contributed to hourlyStepMap. It turns those sums
     * into averages.
     */
    private final LinkedHashMap<Integer, Integer> hourlyCountMap = new LinkedHashMap(24);
    /**
     * Maps a day number to that day's steps. A later put for the same day overwrites the value but
     * keeps the day's first place in iteration order. clear and resetAll never empty it.
     */
    private final LinkedHashMap<Integer, Integer> dailyBestSteps = new LinkedHashMap(90);

    private final Calendar calendar2 = Calendar.getInstance();

    public StepInsightManager() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.dailyStepList.clear();
        this.fourteenDayCache = new DateDataHolder();
        this.trendCache = new SummaryData();
        this.bestCache = new IntArrayDataHolder();
    }


    /**
     * Silently ignores a null context, a null record or a day after todayDate. Duplicates of the
     * same day are not checked and are all kept.
     */
    public final void addStepInfo(Context context, DailySteps info) {
        if (context == null) {
            return;
        }
        if (null == info || info.dayStart > this.todayDate) {
            if (StepUtils.isLogEnabled()) {
                this.logDebug("addStepInfo: null == info || info.mDate > todayDate");
                return;
            }
            return;
        }

        this.dailyStepList.add(info);
    }

    public final void clear() {
        this.dailyStepList.clear();
        this.resetAll();
    }

    /**
     * Leaves dailyBestSteps, bestDate, bestSteps and the three caches as they are.
     */
    private void resetAll() {
        this.recentWeek.clear();
        this.previousWeek.clear();
        if (this.hourlyStepMap.size() > 0) {
            this.hourlyStepMap.clear();
        }

        if (this.hourlyCountMap.size() > 0) {
            this.hourlyCountMap.clear();
        }

    }

    /**
     * Does nothing when no days were added, so the caches keep the results of any earlier run.
     */
    public final void processRecent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (this.dailyStepList.size() > 0) {
            CollectionsKt.sort(this.dailyStepList);
            this.processFourteenDays(context);
        }

    }

    /**
     * With no days nothing runs, and bestCache keeps its earlier content.
     */
    public final void processAll(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int n = this.dailyStepList.size();
        if (n > 0) {

            CollectionsKt.sort(this.dailyStepList);
            this.processBatch(context, n);
        }

    }

    /**
     * Unlike the other two, this path never calls resetAll. clear or a save method must therefore
     * run between calls, or the same days are summed twice.
     */
    public final void processEntrance(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (this.dailyStepList.size() > 0) {
            CollectionsKt.sort(this.dailyStepList);
            this.processEntranceOnly(context);
        }

    }

    /**
     * Sums only step counts. Its only outputs are dailyBestSteps, bestDate, bestSteps, and avgStep
     * and stepTrend in trendCache.
     */
    private void processEntranceOnly(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        long todayDate = DateUtils.toDateNumber(calendar);
        // Field 6 is Calendar.DAY_OF_YEAR, and going back six days makes a seven-day window that
        // includes today. Example: with today as day 20, the last seven days are 14 to 20, and the
        // next two steps give 7 to 13.
        calendar.add(6, -6);
        long lastWeekStart = DateUtils.toDateNumber(calendar);
        if (StepUtils.isLogEnabled()) {
            this.logDebug("最近七天数据: " + lastWeekStart + " - " + todayDate);
        }

        calendar.add(6, -1);
        long lastWeekEnd = DateUtils.toDateNumber(calendar);
        calendar.add(6, -6);
        long lastLastWeekStart = DateUtils.toDateNumber(calendar);
        if (StepUtils.isLogEnabled()) {
            this.logDebug("上个最近七天数据: " + lastLastWeekStart + " - " + lastWeekEnd);
        }

        // {start of last 7 days, today, start of the 7 days before, end of the 7 days before}
        long[] dateMarker = new long[]{lastWeekStart, todayDate, lastLastWeekStart, lastWeekEnd};
        // For each day the trend sums are updated first, and then its steps are recorded for the
        // best-day search.
        Iterator stepIterator = this.dailyStepList.iterator();

        while(stepIterator.hasNext()) {
            DailySteps info = (DailySteps)stepIterator.next();
            this.accumulateTrendOnly(context, info, dateMarker);
            if (info != null) {
                int currentSteps = info.getTotalSteps();
                // An empty record for today falls back to today's count held by StepUtils
                if (currentSteps == 0 && info.dayStart == this.todayDate) {
                    currentSteps = StepUtils.sTodaySteps;
                }

                if (currentSteps > 0) {
                    this.recordDaySteps(context, currentSteps, (int)info.dayStart);
                }
            }
        }

        StepAccumulator lastWeek = this.previousWeek;
        DateData lastWeekData;
        // With no positive day in the last seven, avgStep keeps whatever trendCache already held.
        // Example: 35000 steps over 5 valid days gives 7000.
        if (lastWeek.validDays > 0) {
            lastWeekData = this.trendCache.dateData;
            lastWeekData.avgStep = MathKt.roundToInt((float)lastWeek.totalSteps * 1.0F / (float)lastWeek.validDays);
            if (StepUtils.isLogEnabled()) {
                this.logDebug("processDataOnlyEntrance:avgStep: " + this.trendCache.dateData.avgStep);
            }
        }

        lastWeek = this.previousWeek;
        // The two averages are rounded separately before subtracting. Example: 36000 steps over 6
        // earlier days gives 6000, so stepTrend is 7000 - 6000 = 1000.
        if (lastWeek.recentDays > 0) {
            lastWeekData = this.trendCache.dateData;
            lastWeekData.stepTrend = lastWeekData.avgStep - MathKt.roundToInt((float)lastWeek.recentSteps * 1.0F / (float)lastWeek.recentDays);
            if (StepUtils.isLogEnabled()) {
                this.logDebug("processDataOnlyEntrance:stepTrend: " + this.trendCache.dateData.stepTrend);
            }

            if (StepUtils.isLogEnabled()) {
                this.logDebug("processDataOnlyEntrance:lastTotalSteps:" + this.previousWeek.recentSteps + " , " + this.previousWeek.recentDays);
            }
        } else {
            lastWeekData = this.trendCache.dateData;
            lastWeekData.stepTrend = lastWeekData.avgStep;
            if (StepUtils.isLogEnabled()) {
                this.logDebug("processDataOnlyEntrance:上上周无数据");
            }
        }

        // Entries are scanned in the map's insertion order and replaced only on a strictly higher
        // count, so among equal days the one met first wins.
        Iterator bestIterator = this.dailyBestSteps.entrySet().iterator();

        while(bestIterator.hasNext()) {
            Entry<Integer, Integer> entry = (Entry)bestIterator.next();
            int day = ((Number)entry.getKey()).intValue();
            int step = ((Number)entry.getValue()).intValue();
            if (StepUtils.isLogEnabled()) {
                this.logDebug("fillBestDayData-> " + day + ": " + step + " steps");
            }

            if (step > this.bestSteps) {
                this.bestSteps = step;
                this.bestDate = day;
            }
        }

    }

    /**
     * Since resetAll keeps dailyBestSteps, days from earlier runs stay in the ranking unless the
     * same day is recorded again.
     */
    private void processBatch(Context context, int totalRecords) {
        this.resetAll();
        Iterator stepIterator = this.dailyStepList.iterator();

        while(stepIterator.hasNext()) {
            DailySteps info = (DailySteps)stepIterator.next();
            // Days with zero steps are never ranked. That includes today, which, unlike on the
            // entrance path, gets no fallback count here.
            if (info != null && info.getTotalSteps() > 0) {
                int day = (int)info.dayStart;
                this.recordDaySteps(context, info.getTotalSteps(), day);
            }
        }

        this.fillBestDays(context);
    }

    /**
     * Every day feeds the weekly trend sums, and days with steps also feed the recent-week and
     * hourly sums.
     */
    private void processFourteenDays(Context context) {
        this.resetAll();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long todayDate = DateUtils.toDateNumber(calendar);
        calendar.add(6, -6);
        long lastWeekStart = DateUtils.toDateNumber(calendar);
        if (StepUtils.isLogEnabled()) {
            this.logDebug("最近七天数据: " + lastWeekStart + " - " + todayDate);
        }

        calendar.add(6, -1);
        long lastWeekEnd = DateUtils.toDateNumber(calendar);
        calendar.add(6, -6);
        long lastLastWeekStart = DateUtils.toDateNumber(calendar);
        if (StepUtils.isLogEnabled()) {
            this.logDebug("上个最近七天数据: " + lastLastWeekStart + " - " + lastWeekEnd);
        }

        // {start of last 7 days, today, start of the 7 days before, end of the 7 days before}
        long[] dateMarker = new long[]{lastWeekStart, todayDate, lastLastWeekStart, lastWeekEnd};
        Iterator stepIterator = this.dailyStepList.iterator();

        while(stepIterator.hasNext()) {
            DailySteps info = (DailySteps)stepIterator.next();
            this.accumulateTrendData(context, info, dateMarker);
            if (info != null) {
                if (StepUtils.isLogEnabled()) {
                    this.logDebug("process14DaysData: " + info.dayStart + ", " + info.getTotalSteps());
                }

                if (info.getTotalSteps() > 0) {
                    this.accumulateHourly(context, info, dateMarker);
                }
            }
        }

        // Both steps divide sums that are only complete after the loop, so they must stay after
        // it.
        this.computeDayStats(context);
        this.fillTrendData(context);
    }

    /**
     * Loads the stored composite, puts this instance's daily and summary holders into it, and
     * stores the JSON under cache. apply writes asynchronously, and clear then empties the day
     * list, so the next run needs its days added again.
     */
    public final void saveFourteenDayCache(Context context) {
        InsightPrefs.InsightPrefsCompanion companion = InsightPrefs.companion;
        CompositeData composite = companion.loadPlan(context);
        composite.dailyData = this.fourteenDayCache;
        composite.summaryData = this.trendCache;
        String json = composite.toJson();
        if (StepUtils.isLogEnabled()) {
            this.logDebug("write14DaysCacheData: " + json);
        }

        SharedPreferences.Editor editor = companion.getPreferences(context).edit();
        editor.putString("cache", json);
        editor.apply();
        this.clear();
    }

    /**
     * Follows the same pattern as saveFourteenDayCache, but stores the record holder under
     * cache_best.
     */
    public final void saveBestCache(Context context) {
        InsightPrefs.InsightPrefsCompanion companion = InsightPrefs.companion;
        ModelHolder record = companion.loadRecord(context);
        record.data = this.bestCache;
        String json = record.toJson();
        if (StepUtils.isLogEnabled()) {
            this.logDebug("writeBestCacheData: " + json);
        }

        SharedPreferences.Editor editor = companion.getPreferences(context).edit();
        editor.putString("cache_best", json);
        editor.apply();
        this.clear();
    }

    /**
     * Stores the best day as a string, the best count, the signed step trend and its sign under
     * cache_entrance. Example: a stepTrend of -250 stores a trend of -1, and 1000 stores 1.
     */
    public final void saveEntranceCache(Context context) throws JSONException {
        SharedPreferences.Editor editor = InsightPrefs.companion.getPreferences(context).edit();
        JSONObject json = new JSONObject();
        json.put("entrance_best_date_now", String.valueOf(this.bestDate));
        json.put("entrance_best_steps_now", this.bestSteps);
        json.put("entrance_trend_step_now", this.trendCache.dateData.stepTrend);
        if (StepUtils.isLogEnabled()) {
            this.logDebug("writeCacheDataOnlyEntrance: " + this.bestDate + ", " + this.bestSteps + ", " + this.trendCache.dateData.stepTrend);
        }

        int stepTrend = this.trendCache.dateData.stepTrend;
        int trend;
        if (stepTrend > 0) {
            trend = 1;
        } else if (stepTrend < 0) {
            trend = -1;
        } else {
            trend = 0;
        }

        json.put("entrance_trend_now", trend);
        editor.putString("cache_entrance", json.toString());
        editor.apply();
        this.clear();
    }

    private void logDebug(String msg) {
        Log.d("insight-RawData", msg);
    }

    /**
     * Skips days after todayDate. The count is stored as given, so callers must filter out zero
     * counts themselves.
     */
    private void recordDaySteps(Context context, int step, int day) {
        if (day <= this.todayDate) {
            this.dailyBestSteps.put(day, step);
        }
    }

    /**
     * Sorts one day into the two windows of previousWeek. dates must be {start and end of the last
     * seven days, start and end of the seven before}; any other length is ignored.
     */
    private void accumulateTrendData(Context context, DailySteps info, long[] dates) {
        if (StepUtils.isLogEnabled()) {
            this.logDebug("date: " + info.dayStart);
        }

        if (info != null && dates != null && dates.length == 4 && info.dayStart <= this.todayDate) {
            int stepCount = info.getTotalSteps();
            // dis holds calories and calorie holds distance, and below each one is added to the
            // total it matches.
            double dis = info.getTotalCalories();
            int second = info.getTotalSeconds();
            double calorie = info.getTotalDistance();
            long targetDate = info.dayStart;
            // This is counted for every non-future day, whatever its steps or window.
            this.previousWeek.dayCount++;
            if (StepUtils.isLogEnabled()) {
                this.logDebug("使用天数: " + this.previousWeek.dayCount);
            }

            // Example with today as day 20: day 15 with 8000 steps goes to the total fields, day
            // 10 with 6000 goes to the recent fields, and day 5 or any zero-step day goes to
            // neither.
            if (stepCount > 0 && targetDate >= dates[0] && targetDate <= dates[1]) {
                this.previousWeek.totalSteps += stepCount;
                this.previousWeek.totalCalories += dis;
                this.previousWeek.totalSeconds += (long)second;
                this.previousWeek.totalDistance += calorie;
                this.previousWeek.validDays++;
                if (StepUtils.isLogEnabled()) {
                    this.logDebug("processTrendDayData:近七天中的有效运动数据 " + info.dayStart + " - " + stepCount + " - " + dis);
                }
            } else {
                if (stepCount <= 0 || targetDate < dates[2] || targetDate > dates[3]) {
                    return;
                }

                this.previousWeek.recentSteps += stepCount;
                this.previousWeek.recentDistance += calorie;
                this.previousWeek.recentSeconds += (long)second;
                this.previousWeek.recentCalories += dis;
                this.previousWeek.recentDays++;
                if (StepUtils.isLogEnabled()) {
                    this.logDebug("processTrendDayData:上个7天总数据 " + info.dayStart + " - " + stepCount);
                }
            }
        }

    }

    /**
     * A steps-only form of accumulateTrendData with the same window rules. Distance, time and
     * calories are not summed here.
     */
    private void accumulateTrendOnly(Context context, DailySteps info, long[] dates) {
        if (StepUtils.isLogEnabled()) {
            this.logDebug("date: " + info.dayStart);
        }

        if (info != null && dates != null && dates.length == 4 && info.dayStart <= this.todayDate) {
            int stepCount = info.getTotalSteps();
            long targetDate = info.dayStart;
            this.previousWeek.dayCount++;
            if (StepUtils.isLogEnabled()) {
                this.logDebug("processTrendDataOnlyEntrance 使用天数: " + this.previousWeek.dayCount);
            }

            if (stepCount > 0 && targetDate >= dates[0] && targetDate <= dates[1]) {
                this.previousWeek.totalSteps += stepCount;
                this.previousWeek.validDays++;
                if (StepUtils.isLogEnabled()) {
                    this.logDebug("processTrendDataOnlyEntrance:近七天中的有效运动数据 " + info.dayStart + " - " + stepCount + " - ");
                }
            } else {
                if (stepCount <= 0 || targetDate < dates[2] || targetDate > dates[3]) {
                    return;
                }

                this.previousWeek.recentSteps += stepCount;
                this.previousWeek.recentDays++;
                if (StepUtils.isLogEnabled()) {
                    this.logDebug("processTrendDataOnlyEntrance:上个7天总数据 " + info.dayStart + " - " + stepCount);
                }
            }
        }

    }

    /**
     * Only called for days with steps. dayCount is raised after merging, so the hours come from
     * the first seven accepted days in sorted order, while every accepted day still adds to the
     * totals.
     */
    private void accumulateHourly(Context context, DailySteps info, long[] dates) {
        long targetDate = info.dayStart;
        if (StepUtils.isLogEnabled()) {
            this.logDebug("todayDate: " + this.todayDate + ", " + targetDate);
        }

        if (targetDate <= this.todayDate && targetDate >= dates[0]) {
            this.recentWeek.totalSteps += info.getTotalSteps();
            this.recentWeek.totalCalories += info.getTotalCalories();
            this.recentWeek.totalSeconds += (long)info.getTotalSeconds();
            this.recentWeek.totalDistance += info.getTotalDistance();
            HashMap hourMap = info.hourRecords;
            StepRecord hourInfo;
            // Hourly totals are summed over at most seven days
            if (this.recentWeek.dayCount < 7) {
                // Throws if the day's hour map is null. Sorting makes the hours merge in ascending
                // order.
                Intrinsics.checkNotNullExpressionValue(hourMap, "mHourMap");
                SortedMap sortedHourMap = MapsKt.toSortedMap(hourMap);
                if (sortedHourMap != null && sortedHourMap.size() > 0) {
                    Iterator hourIterator = sortedHourMap.keySet().iterator();

                    while(hourIterator.hasNext()) {
                        int hour = ((Number)hourIterator.next()).intValue();
                        StepRecord hourValue = (StepRecord) sortedHourMap.get(hour);
                        if (hourValue != null) {
                            hourInfo = null;
                            int existingSteps = 0;
                            double existingCalories = 0.0D;
                            double existingDistance = 0.0D;
                            long existingTime = 0L;
                            if (this.hourlyStepMap.containsKey(hour)) {
                                hourInfo = (StepRecord) this.hourlyStepMap.get(hour);
                                if (hourInfo != null) {
                                    existingSteps = hourInfo.stepCount;
                                    existingCalories = hourInfo.calories;
                                    existingDistance = hourInfo.distance;
                                    existingTime = hourInfo.costMs;
                                }
                            }

                            int existingCount = 0;
                            if (this.hourlyCountMap.containsKey(hour)) {
                                Integer count = (Integer)this.hourlyCountMap.get(hour);
                                if (count != null) {
                                    existingCount = count.intValue();
                                }
                            }

                            Intrinsics.checkNotNullExpressionValue(hour, "hour");
                            // Each day that has a record for an hour raises that hour's count by
                            // one. Example: 500 steps at hour 8 on one day and 700 on another give
                            // a sum of 1200 with a count of 2, an average of 600.
                            this.hourlyCountMap.put(hour, ++existingCount);
                            if (StepUtils.isLogEnabled()) {
                                this.logDebug("hourCountArray11: " + hour + ", " + existingCount);
                            }

                            existingSteps += hourValue.stepCount;
                            existingCalories += hourValue.calories;
                            existingDistance += hourValue.distance;
                            existingTime += hourValue.costMs;
                            // Reuses the stored record when there is one, or else creates one. The
                            // day's own hour records are therefore only read, never stored or
                            // changed.
                            StepRecord mergedHour = (StepRecord) this.hourlyStepMap.get(hour);
                            if (mergedHour == null) {
                                mergedHour = new StepRecord(hour);
                            }

                            mergedHour.stepCount = existingSteps;
                            mergedHour.distance = existingDistance;
                            mergedHour.calories = existingCalories;
                            mergedHour.costMs = existingTime;
                            this.hourlyStepMap.put(hour, mergedHour);
                            if (StepUtils.isLogEnabled()) {
                                this.logDebug("hourCountArray: " + hour + ", " + existingCount);
                                this.logDebug("hourStepArray: " + hour + ", " + existingSteps + ", " + existingCalories + ", " + existingDistance + ", " + existingTime);
                            }
                        }
                    }
                } else if (StepUtils.isLogEnabled()) {
                    this.logDebug("hour empty");
                }
            }

            ++this.recentWeek.dayCount;
        }

    }

    /**
     * Averages use recentWeek.dayCount. Example: 42000 steps over 6 days gives avgStep 7000, and
     * time uses integer division, so 25000 seconds over 6 days gives 4166.
     */
    private void computeDayStats(Context context) {
        if (this.recentWeek.dayCount > 0) {

            DateData dayData = this.fourteenDayCache.dateData;
            dayData.avgStep = MathKt.roundToInt((float)this.recentWeek.totalSteps * 1.0F / (float)this.recentWeek.dayCount);
            dayData.dis = InsightPrefs.companion.passThroughA(this.recentWeek.totalDistance / (double)(1.0F * (float)this.recentWeek.dayCount));
            dayData.time = this.recentWeek.totalSeconds / (long)this.recentWeek.dayCount;
            dayData.calorie = InsightPrefs.companion.passThroughB(this.recentWeek.totalCalories / (double)(1.0F * (float)this.recentWeek.dayCount));
            if (StepUtils.isLogEnabled()) {
                this.logDebug("fillAvgDayData平均值: " + dayData.avgStep + " - " + dayData.dis + " - " + dayData.time + " - " + dayData.calorie);
            }
        }

        float bestStep = 0.0F;
        Map hourlyAverages = new HashMap();
        if (this.hourlyStepMap.size() > 0) {

            Iterator hourIterator = this.hourlyStepMap.entrySet().iterator();
            while (hourIterator.hasNext()) {
                Entry<Integer, StepRecord> entry = (Entry) hourIterator.next();
                int hour = ((Number) entry.getKey()).intValue();
                StepRecord value = (StepRecord) entry.getValue();
                if (value != null) {
                    Integer countValue = (Integer) this.hourlyCountMap.get(hour);
                    int count = countValue != null ? countValue.intValue() : 0;
                    // Returns before activeDate and the active fields are written.
                    // accumulateHourly always updates both maps together, which keeps this from
                    // happening.
                    if (count <= 0) {
                        return;
                    }

                    Intrinsics.checkNotNull(countValue);
                    float averageSteps = (float) value.stepCount * 1.0F / (float) countValue.intValue();
                    hourlyAverages.put(hour, averageSteps);
                    if (averageSteps > bestStep) {
                        bestStep = averageSteps;
                    }
                }
            }
        }

        // Earliest hour with the highest average steps, or 9 when there is none
        int bestHour = -1;
        // The very same float is stored and compared, so exact equality matches. Walking hours in
        // ascending order settles ties.
        Iterator hourlyAveragesIt = MapsKt.toSortedMap(hourlyAverages).entrySet().iterator();

        while (hourlyAveragesIt.hasNext()) {
            Entry<Integer, Float> entry = (Entry) hourlyAveragesIt.next();
            if (-1 == bestHour && Intrinsics.areEqual((Float) entry.getValue(), bestStep)) {
                Object key = entry.getKey();
                Intrinsics.checkNotNullExpressionValue(key, "it.key");
                bestHour = ((Number) key).intValue();
            }
        }

        if (-1 == bestHour) {
            bestHour = 9;
        }

        this.fourteenDayCache.dateData.activeDate[0] = bestHour;
        // The active span wraps past midnight: hour 23 gives 23 to 0, and hour 8 gives 8 to 9.
        if (bestHour == 23) {
            this.fourteenDayCache.dateData.activeDate[1] = 0;
        } else {
            this.fourteenDayCache.dateData.activeDate[1] = bestHour + 1;
        }

        if (StepUtils.isLogEnabled()) {
            this.logDebug("maxHour: " + bestHour + ", maxAvgSteps: " + bestStep);
        }

        // The active figures are per-day averages for the best hour. costMs is in milliseconds, so
        // 3600000 over 2 days gives 1800 seconds. When bestStep is 0 the active fields keep their
        // earlier values.
        if (bestStep > 0.0F) {

            StepRecord bestHourRecord = (StepRecord) this.hourlyStepMap.get(bestHour);
            Integer bestHourCountObj = (Integer) this.hourlyCountMap.get(bestHour);
            int bestCount = bestHourCountObj != null ? bestHourCountObj.intValue() : 0;
            if (bestCount <= 0) {
                return;
            }

            if (bestHourRecord != null) {
                DateData dayData = this.fourteenDayCache.dateData;
                dayData.activeAvgStep = MathKt.roundToInt(bestStep);
                Intrinsics.checkNotNull(bestHourCountObj);
                dayData.activeAvgDis = bestHourRecord.distance / (double)bestHourCountObj.intValue();
                dayData.activeAvgCal = bestHourRecord.calories / (double)bestHourCountObj.intValue();
                dayData.activeAvgSecond = bestHourRecord.costMs / 1000L / (long)bestHourCountObj.intValue();
            }
        }

    }

    /**
     * Writes the ranked entries from slot 0 onward. Both arrays need at least three slots, and
     * slots past the number of entries keep their earlier values.
     */
    private void fillBestDays(Context context) {
        int index = 0;
        Iterator dayIterator = this.topThreeDays(this.dailyBestSteps).iterator();

        while(dayIterator.hasNext()) {
            Pair info = (Pair)dayIterator.next();
            int date = ((Number)info.getFirst()).intValue();
            int steps = ((Number)info.getSecond()).intValue();
            if (StepUtils.isLogEnabled()) {
                this.logDebug("fillBestDayData-> " + date + ": " + steps + " steps");
            }

            this.bestCache.data.primaryValues[index] = steps;
            this.bestCache.data.secondaryValues[index] = date;
            ++index;
        }

    }

    /**
     * Averages divide by validDays rather than seven, so days without steps do not lower them.
     * Example: 35000 steps in 5 of 7 days averages 7000.
     */
    private void fillTrendData(Context context) {

        DateData lastWeekData;
        if (this.previousWeek.validDays > 0) {
            lastWeekData = this.trendCache.dateData;
            lastWeekData.avgStep = MathKt.roundToInt((float)this.previousWeek.totalSteps * 1.0F / (float)this.previousWeek.validDays);
            lastWeekData.dis = InsightPrefs.companion.passThroughA(this.previousWeek.totalDistance / (double)(1.0F * (float)this.previousWeek.validDays));
            lastWeekData.time = this.previousWeek.totalSeconds / (long)this.previousWeek.validDays;
            lastWeekData.calorie = InsightPrefs.companion.passThroughB(this.previousWeek.totalCalories / (double)(1.0F * (float)this.previousWeek.validDays));
            if (StepUtils.isLogEnabled()) {
                this.logDebug("fillTrendDayData近7天:avgStep: " + lastWeekData.avgStep + ",dis: " + lastWeekData.dis + ",second: " + lastWeekData.time + ",calorie: " + lastWeekData.calorie);
            }
        }

        if (this.previousWeek.recentDays > 0) {
            lastWeekData = this.trendCache.dateData;
            lastWeekData.stepTrend = lastWeekData.avgStep - MathKt.roundToInt((float)this.previousWeek.recentSteps * 1.0F / (float)this.previousWeek.recentDays);
            lastWeekData.disTrend = InsightPrefs.companion.passThroughA(lastWeekData.dis - this.previousWeek.recentDistance / (double)(1.0F * (float)this.previousWeek.recentDays));
            lastWeekData.timeTrend = lastWeekData.time - this.previousWeek.recentSeconds / (long)this.previousWeek.recentDays;
            lastWeekData.calorieTrend = InsightPrefs.companion.passThroughB(lastWeekData.calorie - this.previousWeek.recentCalories / (double)(1.0F * (float)this.previousWeek.recentDays));
            // Tiny negative differences count as no change
            if (lastWeekData.disTrend < 0.0D && lastWeekData.disTrend > -0.001D) {
                lastWeekData.disTrend = 0.0D;
            }

            if (lastWeekData.calorieTrend < 0.0D && lastWeekData.calorieTrend > -0.001D) {
                lastWeekData.calorieTrend = 0.0D;
            }

            if (!StepUtils.isLogEnabled()) {
                return;
            }

            this.logDebug("fillTrendDayData上个7天:stepTrend: " + lastWeekData.stepTrend + ",disTrend: " + lastWeekData.disTrend + ",secondTrend: " + lastWeekData.timeTrend + ",calorieTrend: " + lastWeekData.calorieTrend);
        } else {
            // With no earlier data, each trend equals the value itself, as if the earlier week had
            // been zero.
            lastWeekData = this.trendCache.dateData;
            lastWeekData.stepTrend = lastWeekData.avgStep;
            lastWeekData.disTrend = InsightPrefs.companion.passThroughA(lastWeekData.dis);
            lastWeekData.timeTrend = lastWeekData.time;
            lastWeekData.calorieTrend = InsightPrefs.companion.passThroughB(lastWeekData.calorie);
            if (!StepUtils.isLogEnabled()) {
                return;
            }

            this.logDebug("trend上上周无数据");
        }

    }

    // Keeps the three highest distinct step counts, each with the first day that reached it, as (day, steps)
    private List<Pair<Integer, Integer>> topThreeDays(LinkedHashMap<Integer, Integer> stepsByDay) {
        // counts keeps the first day seen for each step count, so a later day with the same count
        // is skipped, even after that count has left the top three.
        LinkedHashMap counts = new LinkedHashMap();
        // The keys sort in descending order, so lastKey is the smallest count. Example: 5000,
        // 9000, 5000, 7000 and 8000 keep 9000, 8000 and 7000.
        TreeMap sorted = new TreeMap(new ReverseIntComparator());
        Iterator entryIterator = stepsByDay.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Entry<Integer, Integer> entry = (Entry)entryIterator.next();
            int date = ((Number)entry.getKey()).intValue();
            int steps = ((Number)entry.getValue()).intValue();
            if (!counts.containsKey(steps)) {
                counts.put(steps, date);
                sorted.put(steps, date);
                if (sorted.size() > 3) {
                    sorted.remove(sorted.lastKey());
                }
            }
        }

        List result = new ArrayList(sorted.size());

        Iterator sortedIterator = sorted.entrySet().iterator();
        while (sortedIterator.hasNext()) {
            Entry it = (Entry) sortedIterator.next();
            // Each pair is turned around to (day, steps) and added in descending step order.
            result.add(TuplesKt.to(it.getValue(), it.getKey()));
        }

        return result;
    }


}

/*
 * Holds one year of step statistics: counts, times, day of year, rank figures and a ready flag.
 * Fields are set one by one through setters or all at once by loadFromJson, and toJsonString
 * writes them back under the same keys. Average steps, distance, calories, seeded random ratios
 * and the extended-mode check are computed on demand from the stored fields. The ready flag starts
 * equal to debugMode and becomes true after a successful load or a markReady call. Equality and
 * hashing look only at debugMode, never at the statistics.
 */
package app.report;

import app.util.StepUtils;

import app.util3.DateTimeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONObject;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAnnualReportActivity;

import randomness.RandomSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.lifecycle.TextDecoder;

/**
 * 年度统计类，存放年度步数的各种信息
 */
public final class AnnualReportStats {

    private long startTime;
    private long endTime;
    private long elapsedTime;
    private int totalDays;
    private int steps;
    private int dayOfYear;
    private long startDate;
    private long recordTime;
    private long sessionTime;
    private int rank;
    private int levelCount;
    private int totalCount;

    /// 调试模式
    private final boolean debugMode;
    /// 是否已准备好，若为调试模式，初始值为true
    private boolean ready;

    public AnnualReportStats() {
        this(false);
    }

    public AnnualReportStats(boolean debugMode) {
        this.debugMode = debugMode;
        // Debug instances start ready, so they can be used before any load; normal instances wait
        // for loadFromJson or markReady.
        this.ready = debugMode;
    }

    /// 默认参数构造，mask 的第一位表示 debugMode 使用默认值
    public AnnualReportStats(boolean debugMode, int mask, DefaultConstructorMarker marker) {
        // A set low bit in mask means the caller left debugMode at its default, so false is used.
        // For example, mask 1 with debugMode true still yields false.
        this((mask & 1) != 0 ? false : debugMode);
    }

    public final void setSessionTime(long usedTime) {
        this.sessionTime = usedTime;
    }

    public final void setRank(int eightKcRank) {
        this.rank = eightKcRank;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public final void setDayOfYear(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public final void setSteps(int steps) {
        this.steps = steps;
    }

    public final String toJsonString() {
        try {
            JSONObject object = new JSONObject();
            // The twelve keys written here must match those read in loadFromJson one for one, or
            // that field is lost on a round trip.
            object.put(TextDecoder.decode("FWkGcwZICHM9dAJwImEbZS5uAzAAMg==","testflag"), this.startTime);
            object.put(TextDecoder.decode("FWkGcwZICHM9dAJwImEbZSZsbA==","testflag"), this.endTime);
            object.put(TextDecoder.decode("Gm4HdBNsBUQPdGU=","testflag"), this.elapsedTime);
            object.put(TextDecoder.decode("G2EHUwZlGUQPeSRvE24bcw==","testflag"), this.totalDays);
            object.put(TextDecoder.decode("CmUVciZvHWECUxNlFnM=","testflag"), this.steps);
            object.put(TextDecoder.decode("HmEMQx1tC28qYR5z","testflag"), this.dayOfYear);
            object.put(TextDecoder.decode("EG8ZYh1THWEcdA==","testflag"), this.startDate);
            object.put(TextDecoder.decode("EG8ZYh1FB2Q=","testflag"), this.recordTime);
            object.put(TextDecoder.decode("HmEMQRF0AHYLRAZ0ZQ==","testflag"), this.sessionTime);
            object.put(TextDecoder.decode("HmEMQRF0AHYLUxNlFnM=","testflag"), this.levelCount);
            object.put(TextDecoder.decode("HmEMQRF0AHYLSAh1cg==","testflag"), this.rank);
            object.put(TextDecoder.decode("HmEMQRF0AHYLSAh1FFMbZRdz","testflag"), this.totalCount);
            String jsonString = object.toString();
            Intrinsics.checkNotNullExpressionValue(jsonString, TextDecoder.decode("GXMbblx0BlMacg5uASgp","testflag"));
            return jsonString;
        } catch (Throwable e) {
            // Checked exceptions from JSONObject are rethrown unchanged rather than wrapped, so
            // callers need no throws clause.
            throw sneakyThrow(e);
        }
    }

    public final int getDayRank() {
        // Returns the same value as getTotalRank.
        return getTotalRank();
    }

    public final int getWeekRank() {
        // Derived from endTime and today's date through yearSpan, not from the rank field set by
        // setRank.
        return DateTimeUtils.yearSpan(this.endTime, DateTimeUtils.todayAsDateInt());
    }

    public final int getTotalRank() {
        // One is added to the daysBetween result, so a result of 0 becomes 1.
        return DateTimeUtils.daysBetween(this.endTime, AnnualReportManager.getLastYearEnd()) + 1;
    }


    ///平均步数
    public final int getAverageSteps() {
        int days = this.totalDays;
        int average;
        // With zero days the result is 0 rather than a float division by zero, which roundToInt
        // could not turn into a number.
        if (days == 0) {
            average = 0;
        } else {
            // Divides steps by the days. For example, steps 3000 over 10
            // days gives 300.0.
            float ratio = (float)this.steps / (float)days;
            float scale = (float)1;
            // roundToInt rounds halves up, so 1005 steps over 10 days gives 100.5 and then 101.
            average = kotlin.math.MathKt.roundToInt(ratio * scale);
        }

        return average;
    }

    /// 以统计数据为种子，按步数区间取固定的随机比例
    public final double getRandomRatio() {
        // Seeding with steps + totalDays + recordTime, summed as a long, makes the draw repeat for
        // the same statistics.
        RandomSource.getRandom().setSeed((this.steps + this.totalDays + this.recordTime));
        RandomSource random = RandomSource.getInstance();
        double value;
        if (this.steps < 1000) {
            // The outer test already caps steps below 1000, so this branch covers 100 to 999.
            // Steps under 100, including negative counts, fall to 0.05–0.1. For example, 500 steps
            // draws from 0.1–0.5, 50 from 0.05–0.1 and 5000 from 0.5–0.8.
            if (100 <= this.steps && this.steps < 1001) {
                value = random.nextDoubleInRange(0.1D ,0.5D);
            } else {
                value = random.nextDoubleInRange(0.05D , 0.1D);
            }
        } else {
            value = random.nextDoubleInRange( 0.5D ,0.8D);
        }

        // Cuts to four decimals with FLOOR, so 0.56789 becomes 0.5678.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.FLOOR).doubleValue();
    }

    /// 以统计数据为种子，按天数区间取固定的随机比例
    public final double getRandomPercent() {
        RandomSource random = RandomSource.getInstance();
        // The seed uses steps + recordTime + dayOfYear, so the same statistics always give the
        // same percent.
        RandomSource.getRandom().setSeed((this.steps + this.recordTime + this.dayOfYear));
        double value;
        // Days 1–90 draw from 0.6001–0.8, days 91–180 from 0.8001–0.95, and days 181–365 from
        // 0.9601–0.9999.
        if (1 <= this.dayOfYear && this.dayOfYear < 91) {
            value = random.nextDoubleInRange(0.6001D ,0.8D);
        } else if (91 <= this.dayOfYear && this.dayOfYear < 181) {
            value = random.nextDoubleInRange( 0.8001D ,0.95D);
        } else if (181 <= this.dayOfYear && this.dayOfYear < 366) {
            value = random.nextDoubleInRange( 0.9601D ,0.9999D);
        } else {    ///  这里为异常值，返回零
            return 0.0D;
        }
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.FLOOR).doubleValue();
    }

    public final void loadFromJson(String json) {
        // A null or empty string leaves every field and the ready flag unchanged.
        if (!(json == null ? true : json.length() == 0)) {
            try {
                // If parsing fails, nothing has been assigned yet, so all fields keep their old
                // values.
                JSONObject object = new JSONObject(json);
                // optLong and optInt give 0 for a missing key, so any field absent from the JSON
                // is reset to zero.
                this.startTime = object.optLong(TextDecoder.decode("FWkGcwZICHM9dAJwImEbZS5uAzAAMg==","testflag"));
                this.endTime = object.optLong(TextDecoder.decode("FWkGcwZICHM9dAJwImEbZSZsbA==","testflag"));
                this.elapsedTime = object.optLong(TextDecoder.decode("Gm4HdBNsBUQPdGU=","testflag"));
                this.totalDays = object.optInt(TextDecoder.decode("G2EHUwZlGUQPeSRvE24bcw==","testflag"));
                this.steps = object.optInt(TextDecoder.decode("CmUVciZvHWECUxNlFnM=","testflag"));
                this.dayOfYear = object.optInt(TextDecoder.decode("HmEMQx1tC28qYR5z","testflag"));
                this.startDate = object.optLong(TextDecoder.decode("EG8ZYh1THWEcdA==","testflag"));
                this.recordTime = object.optLong(TextDecoder.decode("EG8ZYh1FB2Q=","testflag"));
                this.sessionTime = object.optLong(TextDecoder.decode("HmEMQRF0AHYLRAZ0ZQ==","testflag"));
                this.levelCount = object.optInt(TextDecoder.decode("HmEMQRF0AHYLUxNlFnM=","testflag"));
                // Unlike the other keys, a missing rank keeps its current value as the fallback.
                this.rank = object.optInt(TextDecoder.decode("HmEMQRF0AHYLSAh1cg==","testflag"), rank);
                this.totalCount = object.optInt(TextDecoder.decode("HmEMQRF0AHYLSAh1FFMbZRdz","testflag"));
                // Reached only after all fields are read. Malformed JSON prints a stack trace and
                // leaves ready as it was.
                this.markReady();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final long getRecordTime() {
        return recordTime;
    }

    public final long getStartDate() {
        return startDate;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AnnualReportStats)) {
            return false;
        } else {
            AnnualReportStats stats = (AnnualReportStats)other;
            // Two instances with different statistics are equal when their debugMode values match.
            return this.debugMode == stats.debugMode;
        }
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final int getTotalDays() {
        return totalDays;
    }

    public int hashCode() {
        int value = this.debugMode ? 1 : 0;
        // Gives 1 for debug and 0 otherwise, which agrees with equals.
        return value != 0 ? 1 : value;
    }

    public final long getElapsedTime() {
        return elapsedTime;
    }

    public final long getSessionTime() {
        return sessionTime;
    }

    public final int getRank() {
        return rank;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final int getLevelCount() {
        return levelCount;
    }

    public final int getDayOfYear() {
        return dayOfYear;
    }

    public final int getSteps() {
        return steps;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * @return 统计天数与总步数是否都达到阈值
     */
    public final boolean isExtendedMode() {
        ///  调试模式
        if (StepUtils.isDebugMode() && DebugAnnualReportActivity.oldUserMode) {
            // Needs both StepUtils.isDebugMode() and the static oldUserMode flag; the thresholds
            // then come from DebugAnnualReportActivity.
            return totalDays < DebugAnnualReportActivity.oldUserDays || steps < DebugAnnualReportActivity.oldUserSteps ?
                    false : true;
        }
        ///  普通模式
        return totalDays < 10 || steps < 147059 ? false : true;
    }

    public final void markReady() {
        this.ready = true;
    }

    public final void markNotReady() {
        this.ready = false;
    }

    public final CharSequence formatDistance() {
        // Computes steps / 10000 × 0.068, floored to one decimal. For example, 150000 steps gives
        // 15 × 0.068 = 1.02, then 1.0.
        double distance = BigDecimal.valueOf(this.steps * 1.0D / 10000 * 0.068F).setScale(1, RoundingMode.FLOOR).doubleValue();
        DecimalFormat format = new DecimalFormat(TextDecoder.decode("UCxXI0IuWTsj", "testflag"));
        // The format also uses FLOOR, so the already floored value is never rounded up.
        format.setRoundingMode(RoundingMode.FLOOR);
        // This plain String.valueOf text is returned if formatting throws.
        String result = String.valueOf(distance);

        try {
            result = format.format(distance);
            Intrinsics.checkNotNullExpressionValue(result, TextDecoder.decode("F2YybB1hHTFAZghyC2EbKBEp","testflag"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final double getCalories() {
        // Computes steps / 10000 × 750, floored to one decimal. For example, 12345 steps gives
        // 925.875, then 925.8.
        return BigDecimal.valueOf(this.steps * 1.0D / 10000 * 750.0F).setScale(1, RoundingMode.FLOOR).doubleValue();
    }

    public String toString() {
        // Only debugMode appears in the text, not the statistics.
        return TextDecoder.decode("KmUVciBlGW8cdDVhEUQOdAYoV2lebDpkPQ==","testflag") + debugMode +')';
    }

    public final void setRecordTime(long time) {
        this.recordTime = time;
    }

    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public final void setElapsedTime(long time) {
        this.elapsedTime = time;
    }

    /// 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so any Throwable is thrown without being
        // declared. The RuntimeException return type is never produced; it only lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}

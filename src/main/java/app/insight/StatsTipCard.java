/*
 * Supplies the values, label, number and summary sentence for a stats tip card whose constructor
 * sets mode 4. Most methods act only when the passed mode is 14. Premium users get fixed sample
 * numbers. Other users get numbers read from the SummaryData held in statsData. While statsData is
 * null, the getters return empty results or 0.
 */
package app.insight;

import android.content.Context;

import app.lifecycle.TextDecoder;
import app.featureflag.DateUtils;

import fitness.DateData;
import fitness.DateDataHolder;
import fitness.SummaryData;

import insight.settings.InsightPrefs;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;

public final class StatsTipCard extends InsightBase {
    
    /**
     * Set at construction to DateUtils' today date number. createdTime holds the wall-clock
     * milliseconds of the same moment.
     */
    private long lastUpdateTime;
    private long createdTime;
    /**
     * Created empty only for premium users. Otherwise it stays null until setStatsData supplies
     * data.
     */
    private SummaryData statsData;
    
    public StatsTipCard() {
        setMode(4);
        lastUpdateTime = DateUtils.getTodayDateNumber();
        createdTime = System.currentTimeMillis();
        
        if (isPremium()) {
            statsData = new SummaryData();
        }
    }

    /**
     * Returns an empty string unless the mode is 14. The sign of diffValue picks the higher, equal
     * or lower template.
     */
    private CharSequence buildStatsText(Context context, String motionText, String timeText, int diffValue, int currentMode) {
        String summary = "";
        if (currentMode == 14) {
            if (diffValue > 0) {
                String insightStatsLastWeekHigher = context.getString(2131886808);
                Intrinsics.checkNotNullExpressionValue(
                        insightStatsLastWeekHigher,
                        TextDecoder.decode("EG8adBd4HS4JZRNTEnIGbgAoYy5BdC1pGmdLcwdlBF9EXxBhC3M2bQFyAik=", "testflag")
                );
                // The higher and lower templates take both arguments. The equal template takes
                // only motionText.
                String formatted = String.format(insightStatsLastWeekHigher, Arrays.copyOf(new Object[]{motionText, timeText}, 2));
                summary = formatted;
            } else if (diffValue == 0) {
                String string = context.getString(2131886774);
                Intrinsics.checkNotNullExpressionValue(
                        string,
                        TextDecoder.decode("EG8adBd4HS4JZRNTEnIGbgAoYy5BdC1ploDDcEFfB3QWcCs3LWQIeR1fAnETYQNfAHBFKQ==", "testflag")
                );
                String formatted = String.format(string, Arrays.copyOf(new Object[]{motionText}, 1));
                summary = formatted;
            } else {
                String insightStatsLastWeekLower = context.getString(2131886807);
                Intrinsics.checkNotNullExpressionValue(
                        insightStatsLastWeekLower,
                        TextDecoder.decode("EG8adBd4HS4JZRNTEnIGbgAoYy5BdC1pGmdLcwdlBF9EXxBhC3M2bAtzFCk=", "testflag")
                );
                String formatted = String.format(insightStatsLastWeekLower, Arrays.copyOf(new Object[]{motionText, timeText}, 2));
                summary = formatted;
            }
            Intrinsics.checkNotNullExpressionValue(summary, TextDecoder.decode("FW8GbRN0QWYBcgphEixPKgZyVnMp", "testflag"));
            return summary;
        }
        return summary;
    }

    
    /**
     * Falls back to the application context and returns an empty array when none exists. For mode
     * 14 it fills six slots: distance, time, calories, step trend, time trend and calorie trend.
     * Any other mode gets six null slots.
     */
    public CharSequence[] getStatsValues(Context context, int currentMode) {
        if (context == null) {
            context = MyApp.d();
            if (context == null) {
                return new CharSequence[0];
            }
        }
        DateDataHolder localData = statsData;
        if (isPremium()) {
            if (localData == null) {
                localData = new SummaryData();
            }
            // When statsData is non-null, localData is that same object, so these sample trends
            // are written into the held data.
            localData.dateData.calorieTrend = -41.2;
            localData.dateData.stepTrend = 1178;
            localData.dateData.disTrend = 4.21;
            localData.dateData.timeTrend = 1260L;
            CharSequence[] values = new CharSequence[6];
            if (currentMode == 14) {
                InsightPrefs.InsightPrefsCompanion prefs = InsightPrefs.companion;
                
                // 距离
                CharSequence distance = "" + prefs.formatDistance(context, 4.21f, 0);
                values[0] = distance;
                
                // 时间
                CharSequence time = "" + DateUtils.formatDurationClock(342.0f, true);
                values[1] = time;
                
                // 卡路里
                CharSequence calories = "" + prefs.formatOneDecimal(500.10f);
                values[2] = calories;
                
                // 步数趋势
                CharSequence trendChange = prefs.formatSignedValue(context, 1.01f, localData.dateData.stepTrend);
                values[3] = trendChange;
                
                // 时间趋势
                values[4] = prefs.formatDuration(context, 21.0f, true);
                
                // 卡路里趋势
                values[5] = prefs.formatSignedOneDecimal(context, -41.2f);
            }
            return values;
        } else if (localData == null) {
            return new CharSequence[0];
        } else {
            CharSequence[] values = new CharSequence[6];
            if (currentMode == 14) {
                InsightPrefs.InsightPrefsCompanion prefs = InsightPrefs.companion;
                
                // 距离
                CharSequence distance = prefs.formatDistance(context, (float) localData.dateData.dis, localData.dateData.avgStep);
                values[0] = distance;
                
                // 时间
                CharSequence time = DateUtils.formatDurationClock(localData.dateData.time / 60.0f, true);
                values[1] = time;
                
                // 卡路里
                CharSequence calories = prefs.formatOneDecimal((float) localData.dateData.calorie);
                values[2] = calories;
                
                // 步数趋势变化
                CharSequence trendChange = prefs.formatSignedValue(context, (float) localData.dateData.disTrend, localData.dateData.stepTrend);
                values[3] = trendChange;
                
                // 时间趋势
                values[4] = prefs.formatDuration(context, (float) (localData.dateData.timeTrend / 60.0f), true);
                
                // 卡路里趋势
                values[5] = prefs.formatSignedOneDecimal(context, (float) localData.dateData.calorieTrend);
            }
            return values;
        }
    }
    
    /**
     * Returns 4287 for premium users. Otherwise it returns avgStep for mode 14, and 0 for other
     * modes or missing data.
     */
    public int getStatsColor(Context context, int currentMode) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        if (isPremium()) {
            return 4287;
        }
        DateDataHolder localData = statsData;
        if (localData == null) {
            return 0;
        }
        int stepValue = 0;
        if (currentMode == 14) {
            DateData summary = localData.dateData;
            if (summary != null) {
                stepValue = summary.avgStep;
            }
        }
        return stepValue;
    }


    
    /**
     * Returns 1178 for premium users. Otherwise it returns stepTrend regardless of mode, or 0 when
     * the context or data is missing.
     */
    public int getStatsMaxValue(Context context, int currentMode) {
        if (isPremium()) {
            return 1178;
        }
        if (context == null) {
            return 0;
        }
        DateDataHolder localData = statsData;
        if (localData == null) {
            return 0;
        }
        int maxValue = 0;
        DateData summary = localData.dateData;
        if (summary != null) {
            maxValue = summary.stepTrend;
        }
        return maxValue;
    }
    
    /**
     * Premium users get a decoded fixed label. Missing data, or any mode other than 14, gets the
     * resource label.
     */
    public CharSequence getStatsLabel(Context context, int currentMode) {
        if (context == null) {
            context = MyApp.d();
            if (context == null) {
                return "";
            }
        }
        
        if (isPremium()) {
            return TextDecoder.decode("WDFFNzg=", "testflag");
        }
        
        DateDataHolder localData = statsData;
        if (localData == null) {
            String label = context.getString(2131886735);
            Intrinsics.checkNotNullExpressionValue(label, TextDecoder.decode("EHQMLhVlHVMacg5uASg9LhR0Q2lcZ3FzAGUVMixhF3QadhFfE3M2dR11Bmw5Zx90KQ==", "testflag"));
            return label;
        }
        
        if (currentMode == 14) {
            DateData summary = localData.dateData;
            int trend = summary != null ? summary.stepTrend : 0;
            
            // A positive trend gets an explicit plus, so 250 becomes "+250". Zero shows the label,
            // and a negative trend keeps its own minus sign.
            if (trend > 0) {
                return "+" + trend;
            } else if (trend == 0) {
                String label = context.getString(2131886735);
                Intrinsics.checkNotNullExpressionValue(label, TextDecoder.decode("CApUIFIgSSBOIEcgRiBPIEcgESASIDx0loDDYR9fE3AHKX4gUiBJIE4gRyBGIE8gRyARfQ==", "testflag"));
                return label;
            } else {
                return String.valueOf(trend);
            }
        } else {
            String label = context.getString(2131886735);
            Intrinsics.checkNotNullExpressionValue(label, TextDecoder.decode("EHQMLhVlHVMacg5uASg9LhR0Q2lcZ3FzAGUVMixhF3QadhFfE3M2dR11Bmw5Zx90KQ==", "testflag"));
            return label;
        }
    }
    
    /**
     * 获取统计摘要文本
     */
    public CharSequence getStatsSummary(Context context, int currentMode) {
        Context context2 = context == null ? MyApp.d() : context;
        CharSequence summary = "";
        if (context2 == null) {
            return "";
        }

        if (isPremium()) {
            String arg1 = TextDecoder.decode("RzJMNw==", "testflag");
            String arg2 = TextDecoder.decode("QjFDOA==", "testflag");
            // The premium sample passes 1178 as the difference, so the higher template is always
            // used.
            return buildStatsText(context2, arg1, arg2, 1178, 14);
        } else {
            DateDataHolder localData = statsData;
            if (localData == null) {
                return "";
            }
            if (currentMode == 14) {
                DateData summary2 = localData.dateData;
                // For example, avgStep 5000 and stepTrend -300 give "5000" and "300", and the
                // negative sign selects the lower template.
                String arg1 = "" + summary2.avgStep;
                String arg2 = "" + Math.abs(summary2.stepTrend);
                summary = buildStatsText(context2, arg1, arg2, summary2.stepTrend, 14);
            }
            return summary.toString();
        }
    }
    
    /**
     * 获取统计数据
     */
    public SummaryData getStatsData() {
        return statsData;
    }
    
    /**
     * Replaces the held data. The getters above read from it on each later call.
     */
    public void setStatsData(SummaryData data) {
        Intrinsics.checkNotNullParameter(data, TextDecoder.decode("ZA==", "testflag"));
        statsData = data;
    }

}

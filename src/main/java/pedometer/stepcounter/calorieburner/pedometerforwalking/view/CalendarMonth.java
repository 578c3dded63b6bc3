/*
 * Month calendar grid built as a vertical LinearLayout of seven rows: row 0 holds weekday labels
 * and rows 1 to 6 hold seven CalendarDayView cells each. setData lays a ChartData month over the
 * cells, starting at the column of the month's first weekday counted from firstDayOffset, hides
 * week rows with no days, and requests layout when the visible row count changes. onMeasure
 * derives the height from the width, device type or requiredHeight together with that row count.
 * notifyUpdateIfChanged refreshes cell selection and reports the month start to the
 * UpdateListener.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.font.FontProvider;

import app.workout2.ThemeUtils;

import java.util.Calendar;
import java.util.HashMap;

import app.steps2.SpeedSample;

import nh.DeviceUtils;

import app.drawable.CalendarDayView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import randomness.ChartData;

import app.featureflag.DateUtils;

/**
 * 月视图
 *
 */
public class CalendarMonth extends LinearLayout {
    /**
     * Shift applied to weekday labels in setWeekNames and to day placement in setData.
     */
    int firstDayOffset;
    LinearLayout[] weekRows;
    DisplayMetrics displayMetrics;
    private int horizonPadding = 0;
    private int verticalPaddingTop = 10;
    private int verticalPaddingBottom = 6;

    int textColor;
    float textSize = 13;
    String[] weekNames;
    private ChartData monthData;
    private int requiredHeight;
    /**
     * Highest visible week row from the last setData; 5 until data arrives, read by onMeasure.
     */
    private int rowCount = 5;
    /**
     * The header row wraps its content; week rows get height 0 and weight 1 so they share the
     * remaining height equally.
     */
    private LinearLayout createWeekRow(Context context, int i) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        if (i == 0) {
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return linearLayout;
    }


    public interface UpdateListener {
        public void onUpdate(long monthData, int click);
    }

    /**
     * Paddings are in dp and converted with density; rows must exist before setWeekNames, which
     * writes into row 0's labels.
     */
    private void initView(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        this.textColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.textColorSecondary));
        textSize = 13;
        setPadding((int) (horizonPadding*displayMetrics.density),
                (int) (verticalPaddingTop*displayMetrics.density),
                (int) (horizonPadding*displayMetrics.density),
                (int) (verticalPaddingBottom*displayMetrics.density));
        setOrientation(VERTICAL);
        weekRows = new LinearLayout[7];
        for (int i = 0; i < weekRows.length; i++) {
            weekRows[i] = createWeekRow(context, i);
        }

        for (int i = 0; i < weekRows.length; i++) {
            for (int j = 0; j < 7; j++) {
                if (i == 0) {
                    TextView textView = new TextView(context);

                    textView.setTypeface(FontProvider.getInstance().getTypeface());
                    textView.setTextColor(textColor);
                    textView.setTextSize(textSize);
                    textView.setGravity(Gravity.CENTER);

                    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                    weekRows[i].addView(textView);
                } else {
                    // compactMode's field initializer runs after super() but before the
                    // constructor body, so the XML constructor leaves it true and the code-only
                    // constructor sets it false before this runs.
                    CalendarDayView dayCellView = new CalendarDayView(context, compactMode ? 1 : 0);

                    dayCellView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                    weekRows[i].addView(dayCellView);
                }
            }
        }
        for (LinearLayout addView : weekRows) {
            addView(addView);
        }
        setWeekNames(context.getResources().getStringArray(R.array.week_name_simple), 0);
    }

    /**
     * Screen width minus both paddings, not the view's own width; used when the measure spec gives
     * no width.
     */
    private int getRealWidth() {
        return (int) (displayMetrics.widthPixels - (horizonPadding * displayMetrics.density * 2));
    }


    //更新
    public void notifyUpdateIfChanged(boolean updateText, boolean updateSelection, int click) {
        // With updateSelection, refreshes every visible cell and stops if none changed; otherwise,
        // with updateText, sends the month start to the listener. monthData must already be set,
        // or the listener call fails.
        boolean changed = false;
        if (updateSelection) {
            for (int i = 1; i < weekRows.length; i++) {
                for (int j = 0; j < 7; j++) {
                    CalendarDayView dayCellView = ((CalendarDayView) weekRows[i].getChildAt(j));
                    if(dayCellView.getVisibility() == VISIBLE) {
                        changed |= dayCellView.refreshSelection(true);
                    }
                }
            }
        }
        if (updateSelection && !changed) {
            return;
        }
        if (updateText && this.updateListener != null) {
            this.updateListener.onUpdate(this.monthData.getStartMillis(), click);
        }
    }

    public CalendarMonth(Context context) {
        super(context);
        compactMode = false;
        initView(context);
    }

    public CalendarMonth(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置周名称
     */
    public void setWeekNames(String[] weekNames, int offset) {
        this.weekNames = weekNames;
        this.firstDayOffset = offset;
        // Rotates the labels: column i shows weekNames[(i + offset) mod 7], so offset 1 puts
        // weekNames[1] first and weekNames[0] last; needs seven names and an offset from 0 to 7.
        for (int i = 0; i < 7; i++) {
            ((TextView) weekRows[0].getChildAt(i)).setText(this.weekNames[((i + offset) < 7 ? 0 : -7) + (i + offset)]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Row counts below 4 are measured as 5.
        int maxRow = rowCount < 4 ? 5 : rowCount;
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        // Default height is 80% of the given width; with no width constraint it falls back to the
        // padded screen width.
        int height = modeW == MeasureSpec.UNSPECIFIED ? 0 : (int) (sizeW * 0.8f);
        if (height == 0) {
            height = (int) (getRealWidth() * 0.8f);
        }
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        if (requiredHeight > 0) {
            //按比例调整后，防止第一行数据变小，加一个系数
            int rowsHeight = (int) ((int) (requiredHeight / 5.7f) * (0.7f + maxRow) * (maxRow < 5 ? 1.2f : 1f));
            if (height < rowsHeight) {
                height = rowsHeight;
            }
        } else if (DeviceUtils.isTablet(getContext())) {
            height = (int) (getRealWidth() * 1.08f);
        } else if (DeviceUtils.isSmallScreen(getContext())) {
            height = (int) (getRealWidth() * 0.86f);
        }

        // Forces an exact height only when the parent gives no limit or one smaller than the
        // computed height; otherwise the parent's spec passes through.
        if (modeH == MeasureSpec.UNSPECIFIED || maxH < height) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private UpdateListener updateListener;
    private boolean compactMode = true;

    /**
     * Passed to every day cell in setData and used as the selection flag when the same data is set
     * again.
     */
    private Boolean canSelect = true;

    public void setCanSelect(Boolean canSelect) {
        this.canSelect = canSelect;
    }

    /**
     * Setting equal data only refreshes selection, with click -1; data must be non-null since
     * equals is called on it.
     */
    public void setData(ChartData data) {
        if (data.equals(this.monthData)) {
            notifyUpdateIfChanged(false, canSelect, -1);
            return;
        }
        this.monthData = data;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monthData.getStartMillis());
        // Blank leading cells; e.g. a month starting on Wednesday (DAY_OF_WEEK 4) with
        // firstDayOffset 0 gives 3, and one starting on Sunday with offset 1 gives -1, wrapped to
        // 6.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - (firstDayOffset + 1);
        if (offset < 0) {
            offset += 7;
        }
        // The month's goal is stored in the static SpeedSample.sharedCounter before any cell
        // receives data.
        SpeedSample.sharedCounter = (int) monthData.getGoal();
        int realRowCount = 0;
        // n counts cells across all week rows; cells with n in [offset, offset + entryCount) get a
        // day, the rest get null.
        for (int rowCnt = 1, n = 0; rowCnt < weekRows.length; rowCnt++) {
            boolean monthDay = false;

            for (int monthDayCnt = 0; monthDayCnt < 7; monthDayCnt++) {
                CalendarDayView rowView = ((CalendarDayView) weekRows[rowCnt].getChildAt(monthDayCnt));
                rowView.setCanSelect(canSelect);
                if (n >= offset && n - offset < monthData.getEntryCount()) {
                    // Entries are looked up by day number starting at 1; a missing entry yields
                    // value 0 and goal index 0.
                    HashMap<String, Object> map = monthData.getEntries().get((n-offset)+1);
                    Float value = map !=null ? (Float) map.get("value") : null;
                    int v = value != null ? value.intValue() : 0;
                    float g = map !=null && map.get("goalIndex") !=null ? (float)map.get("goalIndex") : 0;

                    SpeedSample dateData = new SpeedSample(
                            (int) DateUtils.toDateNumber(calendar),
                            (n-offset)+1, v,
                            g);
                    // The calendar advances one day per filled cell, so each cell's date number
                    // follows from the month start.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    monthDay = true;
                    rowView.setData(dateData);
                } else {
                    rowView.setData(null);
                }
                ++n;
            }

            if (monthDay) {
                weekRows[rowCnt].setVisibility(VISIBLE);
                // Days fill rows in order, so the highest row holding a day equals the number of
                // visible week rows.
                realRowCount = Math.max(realRowCount, rowCnt);
            } else {
                weekRows[rowCnt].setVisibility(GONE);
            }
        }

        // Layout is requested only when the row count changes; rowCount is updated before the
        // requested measure pass runs.
        if (realRowCount != rowCount) {
            requestLayout();
        }
        rowCount = realRowCount;
    }

    /**
     * Only getRealWidth reads this later; the padding already set in initView is not re-applied.
     */
    public void setHorizonPadding(int padding) {
        this.horizonPadding = padding;
    }


    public void setOnUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * A positive value switches onMeasure to the row-based height.
     */
    public void setRequireHeight(int requireHeight) {
        this.requiredHeight = requireHeight;
        requestLayout();
    }


}

/*
 * Inflates a layout of seven day cells into itself and paints them from two stored values.
 * setWeekStatus and setProgress only store the mask and today's offset. Nothing changes on screen
 * until refresh, which looks up each cell and sets its status icon and background. So the setters
 * must be called first, then refresh.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * The plan's week at a glance: seven day cells (WorkoutWeekDayView), each marked done when its bit
 * of the week mask is set, with today's cell highlighted.
 */
public class WorkoutWeekGoalView extends LinearLayout {
    /**
     * Order matters: DAY_IDS[i] is the cell for bit i of the mask and for offset i.
     */
    private static final int[] DAY_IDS = {R.id.wd_day1, R.id.wd_day2, R.id.wd_day3, R.id.wd_day4,
            R.id.wd_day5, R.id.wd_day6, R.id.wd_day7};
    private int todayOffset;
    private int weekMask;

    public WorkoutWeekGoalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_workout_week_goal, this, true);
    }

    /** firstWeekDay is the week's first day; todayOffset counts the days since it. */
    public void setProgress(int firstWeekDay, int todayOffset) {
        this.todayOffset = todayOffset;
    }

    /** Bit i set: the plan's workout of day i of the week is done. */
    public void setWeekStatus(int weekMask) {
        this.weekMask = weekMask;
    }

    public void refresh() {
        for (int i = 0; i < DAY_IDS.length; i++) {
            View day = findViewById(DAY_IDS[i]);
            // Mask 0b0000101 marks the first and third cells done; bits above bit 6 are not read.
            boolean done = (weekMask & (1 << i)) != 0;
            ((ImageView) day.findViewById(R.id.iv_weekday_status)).setImageResource(
                    done ? R.drawable.ic_weekday_done : R.drawable.ic_weekday_todo);
            // One cell is highlighted when todayOffset is 0 to 6; any other offset highlights
            // none.
            day.findViewById(R.id.v_bg).setBackgroundResource(
                    i == todayOffset ? R.drawable.bg_weekday_today : R.drawable.bg_weekday);
        }
    }
}

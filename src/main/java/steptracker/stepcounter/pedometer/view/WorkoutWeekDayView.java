/*
 * Shows one weekday cell: inflates its layout into this FrameLayout, finds the background, label
 * and status icon, and sets the label to the day number from the layout attribute.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;


public class WorkoutWeekDayView extends FrameLayout {
    private TextView weekdayText;
    private ImageView statusIcon;
    private View background;
    
    public WorkoutWeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }
    
    private void initViews(Context context, AttributeSet attrs) {
        // attachToRoot true places the inflated views inside this view, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.view_workout_weekday, this, true);
        
        background = findViewById(R.id.v_bg);
        weekdayText = findViewById(R.id.tv_weekday_idx);
        statusIcon = findViewById(R.id.iv_weekday_status);
        
        // 处理xml属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WorkoutWeekDayView, 0, 0);
        // First attribute of the styleable array; 1 when the layout does not set it.
        int day = ta.getInt(0, 1);
        weekdayText.setText(String.valueOf(day));
        ta.recycle();
    }
}

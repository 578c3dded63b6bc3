/*
 * Builds five circular views in code, colours them from one stored value, and reports taps to an
 * optional listener. setStarValue is the one place that clamps the value and repaints, and both
 * the constructor and a tap go through it.
 */
package com.steps.widgets.imitategoogleratelayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of five stars for a 1-5 rating. Tapping a star sets the rating and tells the listener;
 * 0 means not rated.
 */
public class RateLayout extends LinearLayout {
    private static final int STARS = 5;
    private static final int COLOR_ON = Color.parseColor("#FFFFB300");
    private static final int COLOR_OFF = Color.parseColor("#FFBDBDBD");

    private final View[] stars = new View[STARS];
    private int starValue = 0;
    private OnRateClickListener listener;

    public RateLayout(Context context) {
        this(context, null);
    }

    public RateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 36 dp converted to pixels; at density 2 each star is 72 px with a 12 px margin.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        int margin = size / 6;
        for (int i = 0; i < STARS; i++) {
            View star = new View(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            star.setLayoutParams(lp);
            // Copied into a final local so each click handler keeps its own 1-based value rather
            // than the loop counter.
            final int value = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updated before the listener is called, so getStarValue inside the callback
                    // already returns the new rating.
                    setStarValue(value);
                    if (listener != null) {
                        listener.onRateClick(value);
                    }
                }
            });
            stars[i] = star;
            addView(star);
        }
        // Paints all five stars in the off colour, since the views have no background until this
        // call.
        setStarValue(0);
    }

    public void setStarValue(int value) {
        // Clamped to 0..5, so 7 becomes 5 and -2 becomes 0.
        starValue = Math.max(0, Math.min(STARS, value));
        for (int i = 0; i < STARS; i++) {
            // Each star gets its own new drawable, so no two stars share drawable state.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Stars below index starValue light up; a value of 3 lights the first three.
            shape.setColor(i < starValue ? COLOR_ON : COLOR_OFF);
            stars[i].setBackground(shape);
        }
    }

    public int getStarValue() {
        return starValue;
    }

    public void setClickListener(OnRateClickListener listener) {
        // Passing null removes the listener, but taps still update the stars.
        this.listener = listener;
    }

    /** Told the 1-5 rating of a tapped star. */
    public interface OnRateClickListener {
        void onRateClick(int star);
    }
}

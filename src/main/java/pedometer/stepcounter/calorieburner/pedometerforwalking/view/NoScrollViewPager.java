/*
 * ViewPager whose swiping can be switched off: while pagingEnabled is false, the default, it
 * reports no horizontal scrolling, neither intercepts nor handles touches, and changes pages
 * without animation. Once enabled, each of these defers to ViewPager.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean pagingEnabled = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!this.pagingEnabled) {
            return false;
        }
        return super.canScrollHorizontally(direction);
    }

    /**
     * Reporting no scrollable content keeps horizontal drags from being treated as scrolls while
     * paging is off.
     */
    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (!this.pagingEnabled) {
            return false;
        }
        return super.canScroll(view, checkV, dx, x, y);
    }

    /**
     * An IllegalArgumentException from ViewPager's touch handling is printed and treated as not
     * intercepted, so the event goes on to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;
        try {
            if (!this.pagingEnabled) {
                return false;
            }
            if (super.onInterceptTouchEvent(event)) {
                handled = true;
            }
            return handled;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same guard as interception: disabled paging or an IllegalArgumentException reports the touch
     * as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        try {
            if (!this.pagingEnabled) {
                return false;
            }
            if (super.onTouchEvent(event)) {
                handled = true;
            }
            return handled;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Smooth scrolling is used only when paging is enabled; otherwise the page switches at once.
     */
    @Override
    public void setCurrentItem(int item) {
        if (this.pagingEnabled) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}

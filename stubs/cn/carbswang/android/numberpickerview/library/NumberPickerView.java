/*
 * Setting min, max or value always re-clamps the value into the range; a drag reports each change
 * while moving and, on release, only the net change from the value at touch-down.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView, not served): a small wheel
 * that draws the selected value between its neighbours and steps one value for each row height
 * dragged. Only the members that the app calls.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private OnValueChangeListener listener;
    private OnValueChangeListenerInScrolling scrollingListener;
    private float downY;
    private int downValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) maxValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(maxValue, minValue);
        setValue(value);
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    /** Makes the given labels the whole wheel: values 0 to length - 1. */
    public void refreshByNewDisplayedValues(String[] display) {
        setDisplayedValues(display);
        setMinValue(0);
        setMaxValue(display.length - 1);
    }

    public void setContentTextTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Does nothing in this stub, which draws no hint text for the typeface to apply to.
     */
    public void setHintTextTypeface(Typeface typeface) {
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        this.scrollingListener = listener;
    }

    /** The text shown for a value: its displayed string, or the number itself. */
    private String textOf(int v) {
        int i = v - minValue;
        if (displayedValues != null && i >= 0 && i < displayedValues.length) return displayedValues[i];
        return String.valueOf(v);
    }

    private float rowHeight() {
        return Math.max(1, getHeight() / 3f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (int) (paint.getFontSpacing() * 1.6f * 3);
        setMeasuredDimension(resolveSize((int) (paint.getFontSpacing() * 3), widthMeasureSpec),
                resolveSize(rows, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        for (int d = -1; d <= 1; d++) {
            int v = value + d;
            if (v < minValue || v > maxValue) continue;
            paint.setAlpha(d == 0 ? 255 : 110);
            canvas.drawText(textOf(v), getWidth() / 2f, row * (1.5f + d) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int old = value;
                setValue(downValue + Math.round((downY - event.getY()) / rowHeight()));
                if (old != value && scrollingListener != null) scrollingListener.onValueChangeInScrolling(this, old, value);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downValue != value && listener != null) listener.onValueChange(this, downValue, value);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

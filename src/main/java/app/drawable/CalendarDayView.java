/*
 * Draws one day cell of a month calendar. updatePaths turns the cell's SpeedSample and today's
 * date number into a fill path, a ring path and colours, and onDraw paints them with the day label
 * centred on top. The shape depends on data.durationMs against SpeedSample.sharedCounter: a plain
 * disc for future or empty days, a clockwise arc for partial days, and a disc, half-capsule or bar
 * for full days so that runs of full days join up. The selection is a date number kept as a tag on
 * the parent of the enclosing CalendarMonth, which every cell reads, and a cell rebuilds when its
 * own day enters or leaves it. setCanSelect must be called before the cell is measured, drawn or
 * touched, because canSelect is unboxed.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import app.featureflag.DateUtils;
import app.font.FontProvider;
import app.steps2.SpeedSample;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.CalendarMonth;

public class CalendarDayView extends android.view.View {

    private Context context;
    /**
     * The cell's day: hour is compared with date numbers, and steps is drawn as the label and
     * compared with 1 and the month's last day.
     */
    private SpeedSample data;
    private Paint paint;
    private float dotRadius = 2;
    private Rect bounds = new Rect();
    private Path fillPath = new Path();
    private Path ringPath = new Path();
    private int cellWidth;
    private int cellHeight;
    private int month = -1;
    private int today;
    /**
     * Today's date number as of the last refreshToday; it is 0 until the first check.
     */
    private long currentDay;
    /**
     * True once the paths match the current data, size and selection; clearing it makes the next
     * updatePaths rebuild them.
     */
    private boolean dirty = false;
    private boolean full;
    private boolean selected;
    /**
     * Positive strokes fillPath at this width, 0 fills it as a solid full-day shape, and -1 (a
     * full day whose speed matches no shape) draws only the label.
     */
    private float ringWidth = 1;
    private float ringStrokeWidth = 1;
    private int cardStyle = 0;
    private int textColor;
    private int fillColor;
    private int strokeColor;
    private int ringColor;
    private int selectedColor;
    /**
     * Selection seen at the last path build, so refreshSelection can tell whether this cell's
     * selected state changed.
     */
    private long selectedDay;

    private DisplayMetrics metrics;

    private final int fullBlueColor;
    private final int whiteColor;

    private final int emptyTextColor;
    private final int noFullTextColor;
    private final int futureTextColor;

    private final int emptyRingColor;
    private final int noFullRingColor;

    private int emptyBgColor;
    private int noFullBgColor;
    private int futureBgColor;

    private final int selectedCircleColor;
    private final int selectedFullCircleColor;

    private Boolean canSelect;

    /**
     * Resolves every colour once from the theme, and starts the label at 14sp in the default
     * typeface.
     */
    public CalendarDayView(Context context, int cardStyle) {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        metrics = context.getResources().getDisplayMetrics();
        paint.setTextSize(14 * metrics.scaledDensity);
        paint.setTypeface(FontProvider.getInstance().getDefaultTypeface());
        dotRadius = 7.5f * metrics.density;

        fullBlueColor = ContextCompat.getColor(context, R.color.calendar_full_blue);

        whiteColor = ContextCompat.getColor(context, R.color.white);

        emptyTextColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrTxtEmpty));
        noFullTextColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrTxtNoFull));
        noFullRingColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrRingNoFull));
        emptyRingColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrRingEmpty));
        futureTextColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrTxtFuture));
        futureBgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrBgFuture));
        emptyBgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrBgEmpty));
        noFullBgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrBgNoFull));
        selectedCircleColor = ContextCompat.getColor(context, R.color.calendar_selected_circle_color);
        selectedFullCircleColor = ContextCompat.getColor(context, R.color.calendar_selected_full_circle_color);

        this.cardStyle = cardStyle;
        // Card style 1 swaps in the card variants of the three background colours only.
        if (cardStyle == 1) {
            futureBgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrBgFutureCard));
            emptyBgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrBgEmptyCard));
            noFullBgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrBgNoFullCard));
        }
        selectedColor = selectedCircleColor;
    }

    /**
     * Reads today's date number. If it changed since the last check and the paths were built, it
     * marks them for rebuild, posts a redraw if asked, and returns true. A date change while the
     * paths are already stale only updates currentDay and returns false.
     */
    private boolean refreshToday(boolean invalidate) {
        long newday = DateUtils.getTodayDateNumber();
        if (currentDay != newday) {
            currentDay = newday;
            if (dirty) {
                dirty = false;
                if (invalidate) {
                    postInvalidate();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the shared selection from the view that holds the tag; returns 0 for a null view or a
     * tag that is not a Long.
     */
    public static long getSelectedDay(View view) {
        if (view == null) {
            return 0;
        }
        Object tag = view.getTag(R.id.calendar_cell_selected_day);
        if (tag instanceof Long) {
            return (Long) tag;
        }
        return 0;
    }

    /**
     * Does nothing while dirty is true. Without data, or before a non-zero measured size, it
     * leaves both paths empty. Every circle is centred in the cell with an 18dp radius, or 20.5dp
     * for full days.
     */
    private void updatePaths() {
        if (dirty) {
            return;
        }
        dirty = true;
        selectedDay = getSelect();
        fillPath.reset();
        ringPath.reset();
        if (data == null) {
            return;
        }
        if (cellWidth == 0 || cellHeight == 0) {
            return;
        }
        // Mirrors the half-capsules for right-to-left layouts; before API 17 the cell stays
        // left-to-right.
        int layoutDirection = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            layoutDirection = getLayoutDirection();
        }
        full = false;
        // Future days get a plain 18dp disc, which onDraw also strokes 4dp wide in the same
        // colour.
        if (data.hour > currentDay) {
            fillPath.addCircle((float) cellWidth / 2, (float) cellHeight / 2, 18 * metrics.density, Path.Direction.CW);
            ringWidth = 4 * metrics.density;
            fillColor = futureBgColor;
            strokeColor = futureBgColor;
            textColor = futureTextColor;
            selectedColor = futureBgColor;
        } else {
            // A zero sharedCounter counts as empty, which also keeps the arc sweep below from
            // dividing by zero.
            if (data.durationMs == 0 || SpeedSample.sharedCounter == 0) {
                fillPath.addCircle((float) cellWidth / 2, (float) cellHeight / 2, 18 * metrics.density, Path.Direction.CW);
                ringWidth = 4 * metrics.density;
                fillColor = emptyBgColor;
                strokeColor = emptyBgColor;
                textColor = emptyTextColor;
                selectedColor = emptyBgColor;
            } else if (data.durationMs >= SpeedSample.sharedCounter) {
                full = true;
                float bigCircle = metrics.density * 18 + 2.5f * metrics.density;
                ringWidth = 0;
                fillColor = fullBlueColor;
                strokeColor = fullBlueColor;
                textColor = whiteColor;
                selectedColor = selectedFullCircleColor;
                float speed = data.speed;

                Calendar calendar = DateUtils.parseDate(data.hour);
                int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                boolean first = data.steps == 1;
                boolean last = data.steps == maxDay;
                // 1: circle, 2: rounded start joining the next cell,
                // 3: rounded end joining the previous cell, 4: bar joining both neighbours
                int type = 0;
                // Chooses the shape from speed, with the month's first and last days closing the
                // shape. 1 gives a disc. 1.5 joins the next day, or is a disc on the last day. 3
                // joins the previous day, or is a disc on day 1. 2.5 is a bar, becoming a start on
                // day 1 and an end on the last day. A non-integer speed below 1 leaves type 0.
                if (speed == 1f) {
                    type = 1;
                } else if ((int) speed == 1) {
                    type = last ? 1 : 2;
                } else if ((int) speed == speed) {
                    type = first ? 1 : 3;
                } else if (speed > 1f) {
                    type = first ? 2 : last ? 3 : 4;
                }
                if (type == 1) {
                    fillPath.addCircle((float) cellWidth / 2, (float) cellHeight / 2, bigCircle, Path.Direction.CW);
                } else if (type == 3) {
                    RectF oval = new RectF(cellWidth / 2f - bigCircle, cellHeight / 2f - bigCircle, cellWidth / 2f + bigCircle, cellHeight / 2f + bigCircle);
                    if (layoutDirection == 0) {
                        fillPath.addArc(oval, 270, 180);
                        fillPath.rLineTo(-(cellWidth / 2f + 1), 0);
                        fillPath.rLineTo(0, -2 * bigCircle);
                    } else {
                        fillPath.addArc(oval, 90, 180);
                        fillPath.rLineTo((cellWidth / 2f + 1), 0);
                        fillPath.rLineTo(0, 2 * bigCircle);
                    }
                    fillPath.close();
                } else if (type == 2) {
                    RectF oval = new RectF(cellWidth / 2f - bigCircle, cellHeight / 2f - bigCircle, cellWidth / 2f + bigCircle, cellHeight / 2f + bigCircle);
                    if (layoutDirection == 0) {
                        fillPath.addArc(oval, 90, 180);
                        fillPath.rLineTo(cellWidth / 2f + 1, 0);
                        fillPath.rLineTo(0, 2 * bigCircle);
                    } else {
                        fillPath.addArc(oval, 270, 180);
                        fillPath.rLineTo(-(cellWidth / 2f + 1), 0);
                        fillPath.rLineTo(0, -2 * bigCircle);
                    }
                    fillPath.close();

                } else if (type == 4) {
                    // The bar spans the width plus 1px on each side and the full-day height.
                    RectF oval = new RectF(-1, cellHeight / 2f - bigCircle, cellWidth + 1, cellHeight / 2f + bigCircle);
                    fillPath.addRect(oval, Path.Direction.CW);
                } else {
                    ringWidth = -1f;
                }
                // For a selected full day, an inner circle 1.5dp smaller is punched out by the
                // even-odd rule. This leaves a thin outline of the shape, plus an 18dp ringPath
                // that onDraw strokes in selectedFullCircleColor.
                if (getSelect() == data.hour) {
                    fillPath.addCircle((float) cellWidth / 2, (float) cellHeight / 2, bigCircle - 1.5f * metrics.density, Path.Direction.CW);
                    fillPath.setFillType(Path.FillType.EVEN_ODD);
                    ringPath.addCircle((float) cellWidth / 2, (float) cellHeight / 2, 18 * metrics.density, Path.Direction.CW);
                }
            } else {
                // For a partial day, ringPath is the thin 18dp track and fillPath is an arc from
                // the bottom (90°) sweeping clockwise by durationMs / sharedCounter; for example,
                // 3000 of 4000 sweeps 270° and ends at the right side.
                ringPath.addCircle((float) cellWidth / 2, (float) cellHeight / 2, 18 * metrics.density, Path.Direction.CW);
                ringStrokeWidth = 1.5f * metrics.density;
                ringColor = emptyRingColor;
                float circle = 18 * metrics.density;
                ringWidth = 4 * metrics.density;
                RectF oval = new RectF(cellWidth / 2f - circle, cellHeight / 2f - circle, cellWidth / 2f + circle, cellHeight / 2f + circle);
                fillPath.addArc(oval, 90, 360f * data.durationMs / SpeedSample.sharedCounter);
                textColor = noFullTextColor;
                fillColor = noFullBgColor;
                strokeColor = noFullRingColor;
                selectedColor = selectedCircleColor;
            }
        }
    }

    /**
     * Walks up the parents to the nearest CalendarMonth; returns null when none encloses this
     * cell.
     */
    private CalendarMonth getContainer() {
        ViewParent parent = getParent();
        while (true) {
            if (parent instanceof CalendarMonth) {
                break;
            } else {
                if (parent == null) {
                    return null;
                }
                parent = parent.getParent();
                if (parent == null) {
                    return null;
                }
            }
        }
        return (CalendarMonth) parent;
    }

    /**
     * Returns true and forces a rebuild when the date changed, or when the selection moved onto or
     * off this cell's day. Moving the selection from day 5 to day 9 affects only those two cells;
     * the other cells return false.
     */
    public boolean refreshSelection(boolean invalidate) {
        if (refreshToday(invalidate)) {
            return true;
        }
        long select = getSelect();
        if (selectedDay != select && data != null) {
            if (selectedDay == data.hour || select == data.hour) {
                dirty = false;
                if (invalidate) {
                    postInvalidate();
                }
                return true;
            }
        }
        return false;
    }

    public SpeedSample getData() {
        return data;
    }

    /**
     * Reads the selected date number from the tag on the CalendarMonth's parent; 0 means no
     * selection or that selection is disabled.
     */
    public long getSelect() {
        if (!canSelect) {
            return 0;
        }
        ViewParent parent = getContainer();
        if (parent != null) {
            parent = parent.getParent();
        }
        if (parent instanceof View) {
            Object tag = ((View) parent).getTag(R.id.calendar_cell_selected_day);
            if (tag instanceof Long) {
                return (Long) tag;
            }
        }
        return 0;
    }

    /**
     * Any outside invalidate also forces the paths to rebuild on the next draw.
     */
    @Override
    public void invalidate() {
        dirty = false;
        super.invalidate();
    }

    /**
     * The selection and date checks run first, because they may clear dirty before updatePaths;
     * backgrounds are drawn before the outlines and the label.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refreshSelection(false);
        updatePaths();
        if (data == null) {
            return;
        }
        // This disc shows through the hole punched in a selected full shape.
        if (getSelect() == data.hour && ringWidth == 0) {
            paint.setColor(noFullBgColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((float) cellWidth / 2, (float) cellHeight / 2, 18 * metrics.density, paint);
        }

        // Non-full days get their 18dp background disc; full days show only their filled shape.
        if (!full) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle((float) cellWidth / 2, (float) cellHeight / 2, 18 * metrics.density, paint);
        }

        // Stroked case: the thin track first, then the disc or arc at ringWidth, in selectedColor
        // when this day is selected.
        if (ringWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(ringStrokeWidth);
            paint.setColor(fillColor);
            canvas.drawPath(ringPath, paint);
            paint.setStrokeWidth(ringWidth);
            paint.setColor(getSelect() == data.hour ? selectedColor : strokeColor);
            canvas.drawPath(fillPath, paint);
            paint.setColor(textColor);
        } else if (ringWidth == 0) {
            paint.setStrokeWidth(0);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(fillPath, paint);
            paint.setColor(textColor);
            if (full && getSelect() == data.hour) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(4 * metrics.density);
                paint.setColor(selectedFullCircleColor);
                canvas.drawPath(ringPath, paint);
            }
        }

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        // The selected day's label is 16sp bold in selectedCircleColor; other days keep the colour
        // the branch above left on the paint, at 14sp regular.
        long select = getSelect();
        if (select == data.hour) {
            paint.setColor(selectedCircleColor);
            paint.setTextSize(16 * metrics.scaledDensity);
            paint.setTypeface(FontProvider.getInstance().getBoldTypeface());
        } else {
            int cmp = currentDay < data.hour ? -1 : (currentDay == data.hour ? 0 : 1);
            paint.setTextSize(14 * metrics.scaledDensity);
            paint.setTypeface(FontProvider.getInstance().getRegularTypeface());
        }

        // Centres the label: x subtracts half the measured width, and the baseline is half the
        // line height below centre minus the descent. With ascent -30 and descent 8, the baseline
        // is at centre + 11.
        String s = String.valueOf(data.steps);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
        float w = paint.measureText(s);
        canvas.drawText(s, (float) cellWidth / 2 - w / 2, (float) cellHeight / 2 + textHeight / 2 - fm.descent, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        cellWidth = getMeasuredWidth();
        cellHeight = getMeasuredHeight();
        bounds.set(0, 0, cellWidth, cellHeight);
        dirty = false;
        updatePaths();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (data.hour > currentDay && cardStyle == 0) {
                    return true;
                }
                if (canSelect) {
                    long select = getSelect();
                    setSelect(select == data.hour ? 0 : data.hour);
                }
                CalendarMonth container = getContainer();
                if (container != null) {
                    container.notifyUpdateIfChanged(true, canSelect, data.steps);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCanSelect(Boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setData(SpeedSample data) {
        // Only a changed sample or a clear forces a rebuild and a posted redraw; the date check
        // runs on every call so the cell notices a new day.
        if (data != null && !data.equals(this.data) || data == null && this.data != null) {
            this.data = data;
            dirty = false;
            postInvalidate();
        }
        refreshToday(true);
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Stores the selection where every cell reads it; ignored when selection is disabled or no
     * container encloses the cell.
     */
    public void setSelect(long select) {
        if (!canSelect) {
            return;
        }
        ViewParent parent = getContainer();
        if (parent != null) {
            parent = parent.getParent();
        }
        if (parent instanceof View) {
            ((View) parent).setTag(R.id.calendar_cell_selected_day, select);
        }
    }

    public void setToday(int today) {
        this.today = today;
    }
}

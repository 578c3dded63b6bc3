/*
 * Draws one day of a month calendar as a circle whose look depends on the day's steps against the
 * shared step goal: a thin empty circle, a partial progress arc, or a filled shape that can join
 * neighbouring days into a band. buildPaths builds the shapes into cached Paths and colours, and
 * onDraw paints them and then the day number. The dirty flag means "paths are current": onMeasure,
 * setData, invalidate, a day rollover or a selection change clear it so the next buildPaths
 * rebuilds. The selected day lives as a Long tag on the parent of the enclosing CalendarMonth, so
 * every cell under it reads and toggles one shared value. A click also reports the day to
 * CalendarMonth.onDayClick.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import unnamed.CalendarDay;
import unnamed.CalendarUtils;
import app.font.FontProvider;
import app.workout2.ThemeUtils;

// 用于显示的日期单元 (View)
public class CalendarCell extends View implements View.OnClickListener {
    // 要显示的 data
    private CalendarDay data;

    // 用于显示参数
    private int fillColor;
    /**
     * These colours and textColor are set by buildPaths for the current mode and read in onDraw.
     */
    private int ringColor;
    private int textColor;
    /**
     * Boxed flag that gates getSelect, setSelect and click toggling; setCanSelect assigns it.
     */
    private Boolean canSelect;

    // 缓存变量
    private Rect bounds = new Rect(); // 当前 canvas 大小
    private Path fillPath = new Path();
    private Path ringPath = new Path();

    /**
     * True once buildPaths has run for the current state; buildPaths returns early while it is
     * true, and clearing it forces a rebuild.
     */
    private boolean dirty = false;
    /**
     * Also encodes the draw mode: above 0 strokes the arc and ring, 0 fills the path, and -1 draws
     * only the text.
     */
    private float fillStrokeWidth = 1;
    private float ringStrokeWidth = 1;
    private int cellWidth;
    private int cellHeight;
    private long cachedSelect; //仅用于判断日历控件在执行刷新时所选择的日期
    /**
     * Last value from CalendarUtils.today(), compared against data.date to pick the bold "today"
     * text.
     */
    private long today;//今天

    // 需要全局使用，避免重复 new, 函数内重复使用前先 reset 使用
    private Paint paint;
    /**
     * Cached so density-scaled radii and text sizes need no lookup per draw.
     */
    private DisplayMetrics metrics;

    private int emptyTextColor;
    private int emptyRingColor;
    //---------------有记录的模式--------------
    private int noFullTextColor;//有记录的时候的文本颜色
    private int noFullRingColor;//有记录的时候的圆环颜色
    private int selectedTextColor;//被选中的时候的文本颜色
    private int whiteColor;

    public CalendarCell(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public CalendarCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        metrics = context.getResources().getDisplayMetrics();
        int textSize;
        textSize = 14;
        // Converts 14sp to pixels with scaledDensity, so the user's font scale applies.
        paint.setTextSize(textSize * metrics.scaledDensity);
        paint.setTypeface(FontProvider.getInstance().getRegularTypeface());

        float dimen = metrics.density;

        //--------正常模式----------
        //被选择的时候的文字颜色
        selectedTextColor = ContextCompat.getColor(context, R.color.blue_4);
        whiteColor = ContextCompat.getColor(context, R.color.white);

        //--------未打卡------------
        emptyTextColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrTxtEmpty));
        noFullTextColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrTxtNoFull));
        noFullRingColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrRingNoFull));
        emptyRingColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.cCellClrRingEmpty));

    }

    // 检查是否跨天了，跨天时标记需要重新计算
    private boolean refreshToday(boolean invalidate) {
        // Only when the paths are already built does a rollover clear them and report a change; if
        // they are not built, the next buildPaths picks up the new day anyway.
        long __today = CalendarUtils.today();
        if (today != __today) {
            today = __today;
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

    // 获取指定 view 上保存的选中日期
    public static long readSelectedDay(View view) {
        // Reads the same selection tag that setSelect writes, returning 0 for a null view or a
        // missing or non-Long tag.
        if (view == null) return 0;
        Object selectObj = view.getTag(R.id.calendar_cell_selected_day);
        if (selectObj instanceof Long) {
            return (long) selectObj;
        }
        return 0;
    }

    private void buildPaths() {
        if (dirty) {
            return;
        }
        // Marked built before the early returns, so with no data or zero size the empty paths stay
        // cached until something clears the flag, such as onMeasure.
        dirty = true;
        cachedSelect = getSelect();
        fillPath.reset();
        ringPath.reset();

        if (data == null) {
            return;
        }
        // Sizes are zero until onMeasure runs, and every shape is centred on them.
        if (cellWidth == 0 || cellHeight == 0) {
            return;
        }

        boolean rtl = false;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL) {
                rtl = true;
            }
        }

        if (data.steps != 0 && CalendarDay.stepGoal != 0) { //Fill ring
            //已经打卡过了
            if (data.steps >= CalendarDay.stepGoal) { // full
                // Filled shapes use an 18dp radius, the same as the rings in the other modes.
                float circleRadius = metrics.density * 18; // 有打卡记录的话就打满
                fillStrokeWidth = 0;
                fillColor = selectedTextColor;
                textColor = whiteColor;

                float progress = data.progress;
                Calendar cal = CalendarUtils.toCalendar(data.date);
                int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                boolean isFirst = (data.dayOfMonth == 1);
                boolean isEnd = (data.dayOfMonth == maxDay);
                int fillMode = 0; // 0: none 1: full 2: first 3: last 4: other
                // Chooses the shape from progress and the day's place in the month: 1 gives a full
                // circle; 1.5 gives a left cap (2) unless it is the month's last day; a whole
                // number such as 3 gives a right cap (3) unless it is the 1st; 2.5 mid-month gives
                // a plain band (4). Fractions below 1 reach the default and draw nothing.
                if (progress == 1) {
                    fillMode = 1;
                } else if ((int) progress == 1) {
                    fillMode = isEnd ? 1 : 2;
                } else if ((int) progress == progress) {
                    // 完整的整数倍
                    fillMode = isFirst ? 1 : 3;
                } else if (progress > 1) {
                    fillMode = isFirst ? 2 : isEnd ? 3 : 4;
                }

                switch (fillMode) {
                    case 1:
                        // full
                        fillPath.addCircle(cellWidth / 2f, cellHeight / 2f, circleRadius, Path.Direction.CW);
                        break;

                    case 2:
                        // first 左手半圆 + 右边填充线
                        RectF rectF = new RectF(cellWidth / 2f - circleRadius, cellHeight / 2f - circleRadius, cellWidth / 2f + circleRadius, cellHeight / 2f + circleRadius);
                        if (!rtl) {
                            // In LTR the arc runs from the bottom (90°) clockwise to the top,
                            // tracing the left half. The line then goes right to one pixel past
                            // the cell edge, down 2r, and closes back to the bottom.
                            fillPath.addArc(rectF, 90, 180);
                            fillPath.rLineTo(cellWidth / 2f + 1, 0);
                            fillPath.rLineTo(0, circleRadius * 2);
                        } else {
                            fillPath.addArc(rectF, 270, 180);
                            fillPath.rLineTo(-cellWidth / 2f - 1, 0);
                            fillPath.rLineTo(0, -circleRadius * 2);
                        }
                        fillPath.close();
                        break;

                    case 3:
                        // last 右手半圆 + 左边填充线
                        RectF rectF2 = new RectF(cellWidth / 2f - circleRadius, cellHeight / 2f - circleRadius, cellWidth / 2f + circleRadius, cellHeight / 2f + circleRadius);
                        if (!rtl) {
                            fillPath.addArc(rectF2, 270, 180);
                            fillPath.rLineTo(-cellWidth / 2f - 1, 0);
                            fillPath.rLineTo(0, -circleRadius * 2);
                        } else {
                            fillPath.addArc(rectF2, 90, 180);
                            fillPath.rLineTo(cellWidth / 2f + 1, 0);
                            fillPath.rLineTo(0, circleRadius * 2);
                        }
                        fillPath.close();
                        break;

                    case 4:
                        // other 填充线
                        RectF rectF3 = new RectF(-1, cellHeight / 2f - circleRadius, cellWidth + 1, cellHeight / 2f + circleRadius);
                        fillPath.addRect(rectF3, Path.Direction.CW);
                        break;

                    default: //不绘制
                        // -1 makes onDraw skip both shape branches and draw only the number.
                        fillStrokeWidth = -1;
                        break;
                }
                if (getSelect() == data.date) {
                    // With EVEN_ODD the inner circle, 2.5dp smaller, becomes a hole, so the
                    // selected filled day shows as an outline over the white disc onDraw paints
                    // first.
                    fillPath.addCircle(cellWidth / 2f, cellHeight / 2f, circleRadius - 2.5f * metrics.density, Path.Direction.CW);
                    fillPath.setFillType(Path.FillType.EVEN_ODD);
                }
            } else {
                // Below the goal, a faint full ring is the track and fillPath holds the progress
                // arc drawn over it.
                ringPath.addCircle(cellWidth / 2f, cellHeight / 2f, metrics.density * 18, Path.Direction.CW);
                ringStrokeWidth = metrics.density * 1.5f;
                ringColor = emptyRingColor;
                float circleRadius = metrics.density * 18;

                fillStrokeWidth = metrics.density * 3.6f;

                RectF rectF = new RectF(cellWidth / 2f - circleRadius, cellHeight / 2f - circleRadius, cellWidth / 2f + circleRadius, cellHeight / 2f + circleRadius);
                // The arc starts at the bottom and sweeps in proportion to steps over goal, e.g.
                // 5000 of 10000 steps sweeps 180°, up the left side to the top.
                fillPath.addArc(rectF, 90, 360 * data.steps / CalendarDay.stepGoal);
                fillColor = noFullRingColor;
                textColor = noFullTextColor;
            }
        } else { //Empty bg circle
            // empty
            fillPath.addCircle(cellWidth / 2f, cellHeight / 2f, metrics.density * 18, Path.Direction.CW);
            fillStrokeWidth = metrics.density * 1.5f;
            fillColor = emptyRingColor;
            textColor = emptyTextColor;
        }
    }

    /* call container from cell */
    private CalendarMonth getContainer() {
        // Walks up the parent chain and returns null if it runs out before reaching a
        // CalendarMonth.
        ViewParent container = getParent();
        // 向上查找 CalendarMonth 容器
        while (!(container instanceof CalendarMonth)) {
            if (container == null) return null;
            container = container.getParent();
            if (container == null) return null;
        }
        return (CalendarMonth) container;
    }

    /**
     * Returns true when the cached paths are stale; with invalidate false the caller is expected
     * to be drawing already.
     */
    public boolean refreshState(boolean invalidate) {
        // 是否数据有变化
        // 1. 跨天了
        if (refreshToday(invalidate)) return true;
        // 2. 实际选择有变化
        long actualSelect = getSelect();
        // Only the previously and newly selected cells rebuild: if the selection moves from day A
        // to day B, cells A and B report a change and the rest keep their paths.
        if (cachedSelect != actualSelect && data != null && (cachedSelect == data.date || actualSelect == data.date)) {
            dirty = false;
            if (invalidate) {
                postInvalidate();
            }
            return true;
        }
        return false;
    }

    // call container from cell
    public CalendarDay getData() {
        return data;
    }

    // call cell from cell
    public long getSelect() {
        // Selection disabled reads as 0, which never equals a real date, so no selection styling
        // applies.
        if (!canSelect) {
            return 0;
        }
        ViewParent monthObj = getContainer();
        ViewParent monthTemp = monthObj == null ? null : monthObj.getParent();
        if (monthTemp instanceof View) {
            // The tag sits on the CalendarMonth's parent, so all cells under it share one
            // selection.
            Object selectObj = ((View) monthTemp).getTag(R.id.calendar_cell_selected_day);
            if (selectObj instanceof Long) {
                return (long) selectObj;
            }
        }
        return 0;
    }

    @Override
    public void invalidate() {
        // Any explicit invalidate also forces the paths to be rebuilt on the next draw.
        dirty = false;
        super.invalidate();
    }

    @Override
    public void onClick(View view) {
        if (data != null) {
            // 可以选择
            if (canSelect) {
                long actualSelect = getSelect();
                // Clicking the selected day clears the selection to 0; any other day becomes
                // selected. Other cells see the change through refreshState when they next draw.
                setSelect(actualSelect == data.date ? 0 : data.date);
            }

            // 回调
            CalendarMonth month = getContainer();
            if (month != null) {
                // Called whether or not selection is enabled, passing canSelect so the container
                // can tell the two cases apart.
                month.onDayClick(true, canSelect, data.dayOfMonth);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 缓存是否需要刷新
        refreshState(false);
        //--------------
        buildPaths();
        //--------------
        if (data == null) {
            return;
        }

        //----绘制背景阴影和圆环----
        //选中且为填充模式时先绘制白色底圆
        if (getSelect() == data.date && fillStrokeWidth == 0) {
            // Fill mode with a hole needs a white base so the hollow centre is not transparent.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cellWidth / 2f, cellHeight / 2f, metrics.density * 18, paint);
        }

        //圆环模式
        if (fillStrokeWidth > 0) {
            // Ring mode strokes the track first, then the progress arc on top with rounded ends.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(ringStrokeWidth);
            paint.setColor(ringColor);
            canvas.drawPath(ringPath, paint);
            paint.setStrokeWidth(fillStrokeWidth);
            paint.setColor(fillColor);
            canvas.drawPath(fillPath, paint);
            paint.setColor(textColor);
        } else if (fillStrokeWidth == 0) {
            // 填充模式
            paint.setStrokeWidth(0);
            // FILL_AND_STROKE with width 0 fills the shape without growing it.
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(fillPath, paint);
            paint.setColor(textColor);
        }
        // The shared Paint is reset to plain fill before the text so the stroke settings do not
        // outline the digits.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        //---设置字体和颜色----
        //如果是当前选择的
        if (getSelect() == data.date) {
            // Selected days use blue bold 16sp text, because white text would vanish on the white
            // base. Size and typeface are set on every draw since the shared Paint keeps the last
            // cell's settings.
            paint.setColor(selectedTextColor);
            int textSize;
            textSize = 16;
            paint.setTextSize(textSize * metrics.scaledDensity);
            paint.setTypeface(FontProvider.getInstance().getBoldTypeface());
        } else {
            if (today != data.date) { // 不是今天
                int textSize;
                textSize = 14;
                paint.setTextSize(textSize * metrics.scaledDensity);
                paint.setTypeface(FontProvider.getInstance().getRegularTypeface());
            } else {
                int textSize;
                textSize = 16;
                paint.setTextSize(textSize * metrics.scaledDensity);
                paint.setTypeface(FontProvider.getInstance().getBoldTypeface());
            }
        }

        //绘台文字
        String drawDay = String.valueOf(data.dayOfMonth);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Three quarters of the rounded line height approximates the glyph height for vertical
        // centring, e.g. descent-ascent of 20 gives 15, putting the baseline 7.5px below centre.
        float textHeight =(float)(Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 3 / 4);
        // cellWidth / 2 is integer division, so an odd width such as 101 centres on 50, not 50.5.
        float x = cellWidth / 2 - paint.measureText(drawDay) / 2f;
        float y = cellHeight / 2 + textHeight / 2f;
        canvas.drawText(drawDay, x, y, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        cellWidth = getMeasuredWidth();
        cellHeight = getMeasuredHeight();
        bounds.set(0, 0, cellWidth, cellHeight);
        // 可以构建了
        dirty = false;
        // A new size clears the cache and rebuilds at once, since every shape is laid out from the
        // cell size.
        buildPaths();
    }

    public void setCanSelect(Boolean can) {
        canSelect = can;
    }

    // call container from cell
    public void setData(CalendarDay data) {
        // Rebuilds only on a real change, judged by CalendarDay.equals, so rebinding the same day
        // keeps the cached paths.
        if ((data != null && !data.equals(this.data)) || (data == null && this.data != null)) {
            this.data = data;
            // 标记变更, 重新计算
            dirty = false;
            postInvalidate();
        }
        // Rechecks the date on every bind so a cell reused after midnight gets the new today
        // styling.
        refreshToday(true);
        if (data == null) {
            // INVISIBLE rather than GONE keeps the empty slot's space in the month grid.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    // call month from container
    public void setMonth(int month) {
    }

    // call clicked cell from cell
    public void setSelect(long milliseconds) {
        // Returns without writing anything when selection is disabled.
        if (!canSelect) {
            return;
        }

        ViewParent monthObj = getContainer();
        ViewParent monthTemp = monthObj == null ? null : monthObj.getParent();
        // The long is boxed to a Long in the tag, the type getSelect and readSelectedDay check
        // for.
        if (monthTemp instanceof View) {
            ((View) monthTemp).setTag(R.id.calendar_cell_selected_day, milliseconds);
        }
    }

    public void setToday(int day) {
    }
}

/*
 * Draws a bar chart from a ChartData: a row of labels along the bottom, one bar per slot whose
 * height comes from PiecewiseInterpolator, star or new-record icons and goal indexes on bars that
 * reach the goal, optional achievement icons, and, for chart type 0, a centred average line.
 * bindData stores the data and listener, finds the largest value and resizes the icons. onMeasure
 * takes the width from the data and the height from the spec, then derives the padding that
 * centres the bars and the layout direction. onDraw reads all of these fields, so bindData must
 * run before measure and draw. onTouchEvent records the touch x, which onClick turns into a bar
 * index for the listener.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import unnamed.AchievementUtils;
import app.util.StepUtils;
import app.web.BitmapCache;
import app.util.DimenUtil;
import app.font.FontProvider;
import app.workout2.ThemeUtils;

public class BaseChartContentView extends View implements View.OnClickListener {
    // Maps a value to a bar height: one slope up to the threshold, a second slope above it, capped at the limit
    static class PiecewiseInterpolator implements Interpolator {
        /**
         * When true, every value is scaled linearly by initialSlope and the threshold, the second
         * slope and the cap are ignored.
         */
        boolean useFlatSlope = false;
        /**
         * threshold is the goal value; proportionalSlope maps 0..goal onto 0..sHeight; slope and
         * intercept form the line from (goal, sHeight) to (goalM, availableHeight); limit caps
         * that line at availableHeight.
         */
        float threshold, slope, intercept, initialSlope, limit, proportionalSlope;

        public PiecewiseInterpolator(float sHeight, float availableHeight, float goalM, float valueM) {
            configure(sHeight, availableHeight, goalM, valueM);
        }

        /**
         * With sHeight 150, availableHeight 400 and goal 6000: if goalM is 12000, linear scaling
         * puts the goal at 200, above 150, so the flat slope is used; if goalM is 24000, the goal
         * lands at 100, so the piecewise line is used (3000 maps to 75, 12000 to about 233 and
         * 24000 to 400).
         */
        public void configure(float sHeight, float availableHeight, float goalM, float valueM) {
            threshold = valueM;
            initialSlope = availableHeight / goalM;
            limit = availableHeight;
            proportionalSlope = sHeight / valueM;
            slope = (availableHeight - sHeight) / (goalM - valueM);
            intercept = sHeight - slope * valueM;
            // If goalM equals valueM, slope divides by zero, but then valueM * initialSlope equals
            // availableHeight, which is above sHeight whenever sHeight is at most half of it, so
            // the flat branch is taken.
            useFlatSlope = valueM * initialSlope > sHeight;
        }

        @Override
        public float getInterpolation(float input) {
            // Flat mode keeps the bars proportional when the goal would already be drawn taller
            // than sHeight.
            if (useFlatSlope)
                return input * initialSlope;
            else {
                // Values above the goal follow the steeper or flatter second line, so the goal bar
                // always stands at exactly sHeight.
                if (input > threshold) {
                    float v = intercept + input * slope;
                    // The cap keeps any rounding past goalM from drawing above availableHeight.
                    return v > limit ? limit : v;
                } else
                    return input * proportionalSlope;
            }
        }
    }

    /**
     * Reused by onDraw for the two average-line segments; it is reset before each use.
     */
    private Path path;

    /**
     * Receives a 0-based bar index computed from the touch position, already mirrored for RTL; it
     * can be negative or not below the bar count.
     */
    public interface OnBarClickListener {
        void onBarClick(int index);
    }

    /**
     * Value the bars are compared against; it also sets the height at which the interpolator's two
     * slopes meet.
     */
    private float goalValue;

    public BaseChartContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers itself as its own click listener so that taps reach onClick, which reads the x
     * stored by onTouchEvent.
     */
    public BaseChartContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        this.setOnClickListener(this);

        path = new Path();
        regularTypeface = FontProvider.getInstance().getRegularTypeface();
        boldTypeface = FontProvider.getInstance().getBoldTypeface(context);
        accentTypeface = FontProvider.getInstance().getAccentTypeface(context);

        this.labelColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bChartClrLbl));
        this.labelHighlightColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bChartClrLblHl));
        this.goalBarColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bChartClrBarGoalNo));
        this.goalTextColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bChartClrTxtGoalNo));
        this.barColor = ContextCompat.getColor(context, R.color.blue_3);
        this.barGradientEndColor = ContextCompat.getColor(context, R.color.blue_2);
        this.highlightColor = ContextCompat.getColor(context, R.color.blue_1478ef);
        this.whiteColor = ContextCompat.getColor(context, R.color.white);
        this.barBackgroundColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.bChartBg));
        this.averageLineColor = ContextCompat.getColor(context, R.color.gray_9fafcf_a50);
        this.averageTextColor = ContextCompat.getColor(context, R.color.gray_9fafcf);

        // The gradient spans 0 to 100 pixels vertically; onDraw rescales it through gradientMatrix
        // to fit each bar's real height.
        this.barGradient = new LinearGradient(0, 0, 0, 100, new int[]{this.barColor, this.barGradientEndColor}, null, Shader.TileMode.CLAMP);
        this.gradientRotation = 0;
        this.gradientMatrix = new Matrix();
        // Icons are loaded at resource size here and resized in bindData once the bar spacing is
        // known.
        this.starBitmap = BitmapCache.loadResourceBitmap(context, R.drawable.ic_star);
        this.newRecordBitmap = BitmapCache.loadResourceBitmap(context, R.drawable.ic_new_record);
        this.averageLabel = context.getString(R.string.daily_average);
    }

    /**
     * Returns the left x for text of width labelW centred on the slot; with spacing 100 and 7
     * bars, index 0 is centred at 50 in LTR and at 650 in RTL. Pass 0 as the width to get the slot
     * centre.
     */
    private float barX(int index, int barCount, int chartBarWidth, float labelW) {
        float x;
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x = (barCount - index - 0.5f) * chartBarWidth - labelW / 2;
        } else {
            x = (index + 0.5f) * chartBarWidth - labelW / 2;
        }
        return x;
    }

    /**
     * Builds a new ARGB_8888 bitmap of the requested size and draws bm into it with a filtering
     * scale matrix; returns null if the bitmap cannot be created even after a retry.
     */
    private Bitmap scaleBitmap(Bitmap bm, int toWidth, int toHeight) {
        boolean hasMemoryError = false;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) toWidth / width;
        float scaleHeight = (float) toHeight / height;
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException e) {
            e.printStackTrace();
            hasMemoryError = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            hasMemoryError = true;
        }

        // A failed allocation triggers garbage collection requests and one more attempt before
        // giving up.
        if (resizedBitmap == null || hasMemoryError) {
            System.gc();
            System.gc();
            try {
                resizedBitmap = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (resizedBitmap == null) {
            return null;
        }
        // The draw filter and the filtering paint both turn on anti-aliasing and bitmap filtering
        // so the scaled icon is smoothed.
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, matrix, paint);
        return resizedBitmap;
    }

    /**
     * Copies the data's layout values into fields and resizes the icons. It has to run before
     * onMeasure and onDraw, which read viewWidth, barSpacing, barCount and the bar map.
     */
    public void bindData(final ChartData chartData, int position, OnBarClickListener listener) {
        this.chartData = chartData;
        this.listener = listener;

        this.scale = chartData.getScale();

        this.barData = chartData.getBarData();
        this.labels = chartData.getLabels();
        chartData.getGoal();
        this.barSpacing = chartData.getBarSpacing();

        this.maxValue = 0; // Looks thru all the values and figures out the max value
        // Every entry must have a Float under "value"; a missing one fails when it is unboxed. An
        // empty map leaves maxValue at 0.
        for (int key : barData.keySet()) {
            HashMap<String, Object> data = barData.get(key);
            float value = (float) data.get("value");
            if (maxValue < value)
                maxValue = value;
        }
        goalValue = chartData.getGoalValue();
        chartData.getBarData().size();
        labelStep = chartData.getLabelStep();
        startIndex = chartData.getStartIndex();
        barCount = chartData.getBarCount();
        viewWidth = chartData.getViewWidth();
        // Icon side is half the bar spacing minus 10*scale, but at least 10*scale; with spacing
        // 100 and scale 2 that is max(30, 20) = 30.
        int maxLength = (int) Math.max((barSpacing / 2 - 10 * scale), (int) (10 * scale));
        if (starBitmap.getWidth() > maxLength) {
            starBitmap = scaleBitmap(starBitmap, maxLength, maxLength);
        } else if (starBitmap.getWidth() < maxLength) {
            starBitmap = BitmapCache.loadResourceBitmap(context, R.drawable.ic_star);
            starBitmap = scaleBitmap(starBitmap, maxLength, maxLength);
        }
        maxLength = (int) Math.max((barSpacing / 2 - 10 * scale), (int) (10 * scale));
        if (newRecordBitmap.getWidth() > maxLength) {
            newRecordBitmap = scaleBitmap(newRecordBitmap, maxLength, maxLength);
        } else if (newRecordBitmap.getWidth() < maxLength) {
            newRecordBitmap = BitmapCache.loadResourceBitmap(context, R.drawable.ic_new_record);
            newRecordBitmap = scaleBitmap(newRecordBitmap, maxLength, maxLength);
        }
        // Clearing it makes the next onDraw rebuild the interpolator with the new max and goal.
        interpolator = null;
    }

    @Override
    public void onClick(View v) {
        if (chartData.isBarClickable() && listener != null) {
            // Converts the last touch x to a 0-based bar index. The index is mirrored for RTL.
            // It can be negative or past the last bar when the tap lands in the side padding.
            int idx = (int) Math.floor((touchX - leftPadding) / barSpacing);
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                idx = barCount - 1 - idx;
            listener.onBarClick(idx);
        }
    }

    /**
     * One paint is shared by every drawing step, so each step sets its own colour, typeface, size,
     * style and shader before drawing.
     */
    private Paint p = new Paint();
    private Typeface regularTypeface, boldTypeface, accentTypeface;
    private ChartData chartData;
    private int viewWidth;
    private int viewHeight;
    private OnBarClickListener listener;
    /**
     * Keyed from 1 for the first bar (onDraw reads key bi + 1); each entry may hold "value",
     * "goalIndex", "date" and "achieve".
     */
    private LinkedHashMap<Integer, HashMap<String, Object>> barData;
    float touchX; //x position where the touch event has occurred

    /**
     * Built lazily in onDraw; bindData and onMeasure set it to null because its inputs depend on
     * the data and the view height.
     */
    PiecewiseInterpolator interpolator = null;
    /**
     * Stays LTR unless onMeasure reads the view's direction, which it does on API 17 and above.
     */
    int layoutDirection = View.LAYOUT_DIRECTION_LTR;
    private int startIndex;
    private float scale;
    private Context context;
    /**
     * barSpacing is the width of one bar slot in pixels; leftPadding centres the run of slots
     * within viewWidth.
     */
    private int barCount, labelHighlightColor, labelColor, goalBarColor, barColor, highlightColor, whiteColor, barBackgroundColor, averageLineColor, averageTextColor, goalTextColor, labelStep, barGradientEndColor, barSpacing, leftPadding;
    private float maxValue;
    /**
     * Set by onDraw: chartBottom is the baseline of the bars and labelHalfHeight is half of the
     * reduced tick label height.
     */
    private float chartBottom, labelHalfHeight;
    private ArrayList<String> labels;
    private LinearGradient barGradient;
    private float gradientRotation;
    private Matrix gradientMatrix;
    private Bitmap starBitmap, newRecordBitmap;
    private String averageLabel;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The paint keeps its state between draws, so the style, typeface and path effect are
        // reset first.
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setTypeface(regularTypeface);
        p.setPathEffect(null);

        final float kLabelPadding = 24f;

        canvas.save();
        // Labels and bars are drawn relative to the left edge of the bar run; the average section
        // after restore uses full view coordinates.
        canvas.translate(leftPadding, 0);

        float xpos;

        p.setTextSize(DimenUtil.spToPx(context, 13f));
        final Paint.FontMetrics fm = p.getFontMetrics();
        // Three quarters of the rounded 13sp text height; it is used to space the labels and the
        // gap above them.
        float tickLblH = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4.0);
        // Baseline of the bottom label row, 42*scale up from the view bottom; the bars end
        // 24*scale above it.
        final float kLabelY = viewHeight - 42 * scale;
        labelHalfHeight = tickLblH / 2;
        chartBottom = kLabelY - kLabelPadding * scale;

        // This is messy - everything depends on everything
        float yAxisUnit = viewHeight / scale;
        // With viewHeight 600 and scale 3, yAxisUnit is 200 and the spacing is about 7.1, so the
        // divisor stays 0.05 and the label spacing is 10; the smaller divisors apply only when
        // yAxisUnit is at most 5.6.
        float yAxisSpacing = yAxisUnit / 28;
        float yAxisDivisor = 0.05f;
        if (yAxisSpacing <= 0.2f) {
            if (yAxisSpacing > 0.1f)
                yAxisDivisor = 0.02f;
            else
                yAxisDivisor = 0.01f;
        }
        float yAxisLabelSpacing = yAxisUnit * yAxisDivisor;
        final float kv = Math.max(maxValue, goalValue);
        // kh is the tallest a bar may be: the room above chartBottom less half a label height and
        // (label spacing + 24) * scale of headroom for the value text.
        final float kh = chartBottom - labelHalfHeight - (yAxisLabelSpacing + kLabelPadding) * scale;
        final float kMaxBarHeight1 = barSpacing / 2 + 20 * 2 * scale;
        // The goal bar height is half the spacing plus 40*scale, but never more than half of kh,
        // which keeps the interpolator's second slope positive.
        final float kMaxBarHeight = kMaxBarHeight1 > kh / 2 ? kh / 2 : kMaxBarHeight1;

        // Rebuilt only after bindData or onMeasure clears it, because kh and the values do not
        // change between those calls.
        if (interpolator == null)
            interpolator = new PiecewiseInterpolator(kMaxBarHeight, kh, kv, goalValue);

        // Find all the date labels
        int labelIdx = startIndex;

        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase();

        // Draw labels
        while (((labelIdx < labels.size()) && (labelIdx < barCount))) {
            // Size is reset for each label, because the shrink loop below and the split branch
            // leave a smaller size on the shared paint.
            p.setTextSize(DimenUtil.spToPx(context, 13f));
            String label = labels.get(labelIdx);

            float labelW = p.measureText(label);
            // The label equal to the localized today string is drawn bold and highlighted and is
            // kept inside 0..viewWidth in the translated space.
            if (label.equals(context.getString(R.string.today))) {
                p.setColor(labelHighlightColor);
                p.setTypeface(boldTypeface);
                xpos = barX(labelIdx, barCount, barSpacing, labelW);
                xpos = Math.max(0, xpos);
                xpos = Math.min(xpos, viewWidth - labelW);
                // For these languages the today label is cut in half by character count and drawn
                // at 10sp on two lines, each half centred on the slot.
                if (language.equals("fr") ||
                        language.equals("ru") ||
                        language.equals("uk") ||
                        language.equals("nl") ||
                        language.equals("vi")) {
                    // split
                    String label0 = label.substring(0, label.length() / 2);
                    String label1 = label.substring(label.length() / 2);
                    p.setTextSize(DimenUtil.spToPx(context, 10f));
                    float calWidth = p.measureText(label0);
                    float val = barX(labelIdx, barCount, barSpacing, calWidth);
                    val = Math.max(0, val);
                    // Top label
                    canvas.drawText(label0, val, kLabelY - tickLblH, p);
                    float calWidth1 = p.measureText(label1);
                    val = barX(labelIdx, barCount, barSpacing, calWidth1);
                    val = Math.max(0, val);
                    // Bottom label
                    canvas.drawText(label1, val, kLabelY, p);
                    // Skips the single-line draw shared by the other labels below.
                    labelIdx += labelStep;
                    continue;
                }
            } else {
                p.setColor(labelColor);
                p.setTypeface(regularTypeface);
                // Other labels shrink one sp at a time from 13sp until they fit the slot width
                // minus 2*scale.
                int ws = 13;
                float maxWidth = barSpacing - 2 * scale;
                while (labelW > maxWidth) {
                    ws--;
                    p.setTextSize(DimenUtil.spToPx(context, ws));
                    labelW = p.measureText(label);
                }
                xpos = barX(labelIdx, barCount, barSpacing, labelW);
            }
            // Only the left edge is clamped here; the label sits a third of tickLblH above
            // kLabelY.
            canvas.drawText(label, Math.max(0, xpos), kLabelY - tickLblH / 3, p);
            labelIdx += labelStep;
        }


        // Bar index
        int bi = 0;
        // Sum of the whole-number bar values, used for the average label.
        int total = 0;

        // Draw the bars
        while (bi < barCount) {
            // Read the data
            float barH = 0;
            float goalIndex = 0.f;
            float barV = 0;

            // A missing entry leaves the value at 0, so only the background bar is drawn for that
            // slot.
            HashMap<String, Object> barDatum = barData.get(bi + 1);
            Integer[] achievementList = null;
            long barDate = 0;
            if (barDatum != null) {
                Float f = (Float) barDatum.get("value");
                if (f != null) {
                    // Values are truncated to whole numbers before they are summed and drawn.
                    barV = f.intValue();
                    total += barV;
                }
                f = (Float) barDatum.get("goalIndex");
                if (f != null) {
                    goalIndex = f.intValue();
                }
                Number d = (Number) barDatum.get("date");
                if (d != null) {
                    barDate = d.longValue();
                }
                achievementList = (Integer[]) barDatum.get("achieve");
            }
            // Bar center, left and right Xs
            float barCenter = barX(bi, barCount, barSpacing, 0f);
            // Each bar covers 44% of the spacing on each side of the slot centre, leaving a 12%
            // gap between neighbours.
            float bar_l = barCenter - 0.44f * barSpacing;
            float bar_r = barCenter + barSpacing * 0.44f;

            float kvp = goalValue;

            // Draw the background bars
            if (barV < kvp) {
                // Bars below the goal first get a background bar of goal height, and the value bar
                // is painted over it.
                float toBarH = interpolator.getInterpolation(kvp);
                // Draw the background bar since it hasn't reached goal
                p.setColor(barBackgroundColor);
                canvas.drawRect(bar_l, chartBottom - toBarH, bar_r,
                        chartBottom, p);
            }

            // Draw the foreground bars
            if (barV > 0) {
                // barH keeps the truncated value for the record check, the goal check and the
                // value text.
                float toBarH = interpolator.getInterpolation(barH = barV);
                // Top of the bar, used for the value label
                float topLabelValY = chartBottom - toBarH;
                // Label H
                float kla = chartBottom - toBarH + 2;
                // Limits the bar top to at most 2 pixels above chartBottom, so a very small value
                // still shows a thin bar.
                if (kla > (chartBottom - 2))
                    kla = chartBottom - 2;

                p.setTypeface(accentTypeface);
                p.setTextSize(DimenUtil.spToPx(context, 14f));
                Paint.FontMetrics __fm = p.getFontMetrics();
                // Full height of the 14sp accent text; icons are raised by it so they sit above
                // the goal index line.
                float __tickLblH = (float) Math.ceil(__fm.descent - __fm.ascent);


                // Track the used bar color
                int barLabelColor = highlightColor;

                int rState = 0;
                // A bar is a record (2) only when its date matches the record date and its value
                // is at least 6000; otherwise it is a goal bar (1) if it reaches the goal, or 0.
                // The record test comes first, so a record day shows the record icon and not the
                // star.
                if (barDate == chartData.getRecordDate() && barH >= 6000.f)
                    rState = 2;
                else if (barH >= goalValue)
                    rState = 1;
                if (rState > 0) {
                    // Scales the 100-pixel gradient to the bar height, rotates it by
                    // gradientRotation degrees and moves it to the bar's top-left, so the colour
                    // runs from kla to chartBottom.
                    this.gradientMatrix.reset();
                    this.gradientMatrix.setScale(1, (chartBottom - kla) / 100);
                    this.gradientMatrix.postRotate(this.gradientRotation);
                    this.gradientMatrix.postTranslate(bar_l, kla);
                    this.barGradient.setLocalMatrix(this.gradientMatrix);
                    p.setColor(this.barColor);
                    p.setShader(this.barGradient);
                    canvas.drawRect(bar_l, kla, bar_r, chartBottom, p);
                    // The shader is cleared straight away so icons and text drawn later with the
                    // same paint are not shaded.
                    p.setShader(null);
                    if (rState == 1) {// achieve aim
                        // The icon is reloaded and rescaled if scaling failed earlier or the
                        // bitmap was recycled.
                        if (starBitmap == null || starBitmap.isRecycled()) {
                            Bitmap bitmap = BitmapCache.loadResourceBitmap(context, R.drawable.ic_star);
                            int maxLength = (int) Math.max((barSpacing / 2 - 10 * scale), (int) (10 * scale));
                            starBitmap = scaleBitmap(bitmap, maxLength, maxLength);
                        }
                        if (starBitmap != null && !starBitmap.isRecycled()) {
                            // Centred on the slot, with its bottom 8*scale plus one accent text
                            // height above chartBottom.
                            canvas.drawBitmap(starBitmap, barCenter - starBitmap.getWidth() / 2, chartBottom - 8 * scale - __tickLblH - starBitmap.getHeight(), p);
                        }
                    } else {//new record
                        if (newRecordBitmap == null || newRecordBitmap.isRecycled()) {
                            Bitmap bitmap = BitmapCache.loadResourceBitmap(context, R.drawable.ic_new_record);
                            int maxLength = (int) Math.max((barSpacing / 2 - 10 * scale), (int) (10 * scale));
                            newRecordBitmap = scaleBitmap(bitmap, maxLength, maxLength);
                        }
                        if (newRecordBitmap != null && !newRecordBitmap.isRecycled()) {
                            canvas.drawBitmap(newRecordBitmap, barCenter - newRecordBitmap.getWidth() / 2, chartBottom - 8 * scale - __tickLblH - newRecordBitmap.getHeight(), p);
                        }
                    }

                    // Draw the goal index

                    p.setColor(whiteColor);
                    // The goal index is drawn in white inside the bar near its base, still in the
                    // 14sp accent typeface set above.
                    if (goalIndex > 0) {
                        String goalStr = String.valueOf((int) goalIndex);
                        float gstrW = p.measureText(goalStr);
                        canvas.drawText(goalStr, barCenter - gstrW / 2, chartBottom - labelHalfHeight - 6 * scale, p);
                    }
                } else {
                    // Bars below the goal are drawn flat in the goal colour, and their value text
                    // uses goalTextColor.
                    p.setColor(goalBarColor);
                    canvas.drawRect(bar_l, kla, bar_r, chartBottom, p);

                    barLabelColor = goalTextColor;
                }
                if (achievementList != null && StepUtils.showAchievements) {
                    // Achievement icons are 70% of the spacing minus 2*scale, but at least
                    // 10*scale, and stack downward from 6*scale at the top of the chart.
                    int maxLength = (int) Math.max((barSpacing * 0.7 - 2 * scale), (int) (10 * scale));
                    // save and restore keep any canvas changes made by drawAchievement from
                    // affecting later bars.
                    canvas.save();
                    float topStart = (int) (6 * scale);
                    for (Integer i : achievementList) {
                        AchievementUtils.drawAchievement(context, i, canvas, barCenter - maxLength / 2, topStart, maxLength);
                        topStart += maxLength;
                    }
                    canvas.restore();
                }
                p.setTypeface(boldTypeface);
                p.setTextSize(DimenUtil.spToPx(context, 13f));
                String barVStr = String.valueOf((int) barH);
                float valStrW = p.measureText(barVStr);
                // Value text sits 4*scale plus half a label height above the bar top, which is
                // limited to chartBottom - 2.
                float valStrY = Math.min(topLabelValY, chartBottom - 2) - 4 * scale;
                p.setColor(barLabelColor);
                canvas.drawText(barVStr, barCenter - valStrW / 2, valStrY - labelHalfHeight, p);
            }

            bi++;
        }

        // Undoes the leftPadding translation, so the average section is laid out against the full
        // view width.
        canvas.restore();

        // Average line and label, only for chart type 0
        if (chartData.getChartType() == 0) {

            p.setTypeface(regularTypeface);
            p.setTextSize(DimenUtil.spToPx(context, 14f));
            final Paint.FontMetrics _fm = p.getFontMetrics();
            final float labelHeight = (float) Math.ceil(_fm.descent - _fm.ascent);

            float textPadding = 8 * scale;

            // The average is the summed total divided by 7 in integer division, whatever barCount
            // is; a total of 42000 gives 6000.
            String valString = String.format(locale, "%s %d", averageLabel, (int) (total / 7));
            float textWidth = p.measureText(valString);

            // Length of each side line; lines start 8*scale in from each edge and stop 31*scale
            // short of the text. With viewWidth 720, text 300 and scale 2, each line is 132 long.
            float lineLeftAndRightWidth = (viewWidth - textWidth) / 2 - 39 * scale;
            // Lengths between -15*scale and 8*scale are raised to an 8*scale stub; at -15*scale or
            // less no line is drawn.
            if (lineLeftAndRightWidth < 8 * scale && lineLeftAndRightWidth > -15 * scale)
                lineLeftAndRightWidth = 8 * scale;
            if (lineLeftAndRightWidth > 0) {
                // The line is placed between kLabelY and the text baseline below it, using the
                // text's bottom metric and half its height.
                float lineY = kLabelY + textPadding + _fm.bottom + labelHeight / 2;
                path.reset();
                path.moveTo(8 * scale, lineY);
                path.rLineTo(lineLeftAndRightWidth, 0);
                path.moveTo(viewWidth - 8 * scale, lineY);
                path.rLineTo(-lineLeftAndRightWidth, 0);
                p.setColor(averageLineColor);
                p.setStrokeWidth(scale);
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, p);
            }
            // Back to FILL for the text, after the STROKE style used for the line.
            p.setStyle(Paint.Style.FILL);
            p.setColor(averageTextColor);
            canvas.drawText(valString, (viewWidth - textWidth) / 2, kLabelY + textPadding + labelHeight, p);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Width comes from the bound data, not from the measure spec, so bindData must run first.
        setMeasuredDimension(viewWidth, viewHeight);

        // Centres the bars: with viewWidth 720, spacing 100 and 7 bars, leftPadding is 10.
        leftPadding = (int) ((viewWidth - (barSpacing * barCount)) / 2);
        // kh depends on viewHeight, so the interpolator is rebuilt on the next draw.
        interpolator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = getLayoutDirection();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before the default handling, so when the click fires onClick sees the x of the
        // last touch event.
        touchX = event.getX();
        return super.onTouchEvent(event);
    }
}

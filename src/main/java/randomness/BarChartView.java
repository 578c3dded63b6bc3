/*
 * Draws a vertical bar chart with one slot per entry, a label row under the bars, goal-aware bar
 * colouring, badge and achievement icons, and an optional average line at the bottom. bindData
 * copies the ChartData figures into fields, finds the largest entry value and resizes the two
 * badge bitmaps to fit a slot. onMeasure sets the height, centres the slots with leftPadding,
 * reads the layout direction and clears the interpolator. onDraw then lazily builds a
 * PiecewiseInterpolator that turns values into pixel heights. onMeasure, onDraw and onTouchEvent
 * all read fields set by bindData, so it has to run first.
 */
package randomness;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.util.DimenUtil;
import app.font.FontProvider;
import app.web.BitmapCache;
import app.workout2.ThemeUtils;
import app.unlock.UnlockTrack;
import kotlin.math.MathKt;
import app.strings.ObfuscatedStrings;

public class BarChartView extends View {

    private Context context;

    private Paint paint = new Paint();
    private int backgroundColor, gridLineColor, textColor, labelColor, labelHighlightColor, whiteColor;
    private int goalBarColor, goalTextColor;
    private int gradientStartColor, gradientEndColor;
    private ChartData data;
    private LinearGradient barGradient;
    private float gradientRotation;
    private Matrix gradientMatrix;

    private Path gridPath = new Path();
    private Typeface boldTypeface, regularTypeface, numberTypeface;
    private OnBarSelectedListener listener;

    /**
     * viewWidth comes from the bound data's minimum screen size, not from the measure spec;
     * leftPadding is set in onMeasure and shifts every bar so the row of slots is centred.
     */
    private int viewWidth, viewHeight, barSlotWidth, leftPadding;
    /**
     * baselineY (the y of every bar bottom) and textHalfHeight are recomputed at the start of each
     * onDraw; maxValue is the largest entry value found by bindData.
     */
    private float targetValue, maxValue, goalValue, baselineY, textHalfHeight, density;
    /**
     * Set to null by bindData and onMeasure so that the next onDraw rebuilds it from the current
     * sizes, maximum and goal.
     */
    PiecewiseInterpolator interpolator = null;
    /**
     * startIndex and stepIndex choose which labels are drawn; visibleCount is the number of bar
     * slots, both drawn and used for centring.
     */
    private int startIndex, stepIndex, visibleCount, barTextColor, bindIndex, dataCount;
    private String recordLabel;
    private Bitmap starBitmap, newRecordBitmap;

    /**
     * A value of 1 mirrors the slot order in computeBarX so slot 0 is drawn at the right edge.
     */
    int layoutDirection = 0;

    /**
     * Keyed by 1-based slot number: onDraw reads key i + 1 for slot i, while bindData scans every
     * key.
     */
    private LinkedHashMap<Integer, HashMap<String, Object>> dataMap;
    private ArrayList<String> labels;

    /**
     * Resolves theme-dependent colours through theme attributes and fixed colours directly, builds
     * the bar gradient and loads both badge bitmaps at their resource size; bindData later resizes
     * them.
     */
    public BarChartView(Context context) {
        super(context);
        this.context = context;
        regularTypeface = FontProvider.getInstance().getRegularTypeface();
        boldTypeface = FontProvider.getInstance().getBoldTypeface(context);
        numberTypeface = FontProvider.getInstance().getNumberTypeface(context);

        ThemeUtils.Companion h = ThemeUtils.Companion;
        int attrRes = pedometer.stepcounter.calorieburner.pedometerforwalking.R.attr.bChartClrLbl;
        labelColor = ContextCompat.getColor(context, h.resolveThemeAttr(context, attrRes));
        attrRes = pedometer.stepcounter.calorieburner.pedometerforwalking.R.attr.bChartClrLblHl;
        labelHighlightColor = ContextCompat.getColor(context, h.resolveThemeAttr(context, attrRes));
        attrRes = pedometer.stepcounter.calorieburner.pedometerforwalking.R.attr.bChartClrBarGoalNo;
        int resColorId;
        goalBarColor = ContextCompat.getColor(context, h.resolveThemeAttr(context, attrRes));
        attrRes = pedometer.stepcounter.calorieburner.pedometerforwalking.R.attr.bChartClrTxtGoalNo;
        goalTextColor = ContextCompat.getColor(context, h.resolveThemeAttr(context, attrRes));

        resColorId = pedometer.stepcounter.calorieburner.pedometerforwalking.R.color.blue_3;
        gradientStartColor = ContextCompat.getColor(context, resColorId);
        resColorId = pedometer.stepcounter.calorieburner.pedometerforwalking.R.color.blue_2;
        gradientEndColor = ContextCompat.getColor(context, resColorId);
        resColorId = pedometer.stepcounter.calorieburner.pedometerforwalking.R.color.blue_1478ef;
        barTextColor = ContextCompat.getColor(context, resColorId);
        resColorId = pedometer.stepcounter.calorieburner.pedometerforwalking.R.color.white;
        whiteColor = ContextCompat.getColor(context, resColorId);

        attrRes = pedometer.stepcounter.calorieburner.pedometerforwalking.R.attr.bChartBg;
        backgroundColor = ContextCompat.getColor(context, h.resolveThemeAttr(context, attrRes));
        resColorId = pedometer.stepcounter.calorieburner.pedometerforwalking.R.color.gray_9fafcf_a50;
        gridLineColor = ContextCompat.getColor(context, resColorId);
        resColorId = pedometer.stepcounter.calorieburner.pedometerforwalking.R.color.gray_9fafcf;
        textColor = ContextCompat.getColor(context, resColorId);

        // The gradient spans y 0 to 100 only; onDraw scales it by barHeight / 100 through
        // gradientMatrix so it fills each bar from top to bottom.
        barGradient = new LinearGradient(0, 0, 0, 100, new int[] {gradientStartColor, gradientEndColor}, null, Shader.TileMode.CLAMP);
        gradientRotation = 0;
        gradientMatrix = new Matrix();

        starBitmap = BitmapCache.loadResourceBitmap(this.context, pedometer.stepcounter.calorieburner.pedometerforwalking.R.drawable.ic_star);
        newRecordBitmap = BitmapCache.loadResourceBitmap(this.context, pedometer.stepcounter.calorieburner.pedometerforwalking.R.drawable.ic_new_record);
        // Used as the prefix of the average line drawn when the label mode is 0.
        recordLabel = this.context.getString(2131886243);
    }

    /**
     * Must be called before the view is measured or drawn; it replaces all chart figures and
     * forces the interpolator to be rebuilt.
     */
    public void bindData(ChartData _data, int chartIndex, OnBarSelectedListener _listener) {
        data = _data;
        bindIndex = chartIndex;
        listener = _listener;
        density = _data.getDensity();

        dataMap = _data.getEntries();
        labels = _data.getLabels();
        targetValue = _data.getInterval();
        barSlotWidth = _data.getBarWidth();
        maxValue = 0;
        Float value;
        // Entries that are null, empty or lack "value" count as 0, so an empty map leaves maxValue
        // at 0. A stored "value" that is not a Float would throw here.
        for (Integer key : dataMap.keySet()) {
            HashMap<String, Object> data = dataMap.get(key);
            value = 0f;
            if (data != null && data.size() > 0) {
                Object obj = data.get("value");
                if (obj != null) {
                    value = (Float)obj;
                }
            }
            if (maxValue < value) {
                maxValue = value;
            }
        }
        // goalValue is the threshold that decides bar colour, the background tint height and the
        // star badge in onDraw.
        goalValue = _data.getMinValue();
        dataCount = _data.getEntries().size();

        stepIndex = _data.getStepSize();
        startIndex = _data.getTickCount();
        visibleCount = _data.getEntryCount();
        viewWidth = _data.getMinScreenSize();

        // Badge size is half the slot minus 10dp, never less than 10dp; barSlotWidth / 2 is
        // integer division. Example: slot 120px, density 2 gives max(60 - 20, 20) = 40px.
        int diameter = Math.max((int)((barSlotWidth / 2) - 10 * density), (int)(10 * density));
        int bWidth = starBitmap.getWidth();
        if (bWidth > diameter) {
            starBitmap = resizeBitmap(starBitmap, diameter, diameter);
        } else if (bWidth < diameter) {
            // A badge smaller than the target may be a copy shrunk by an earlier bind, so it is
            // reloaded at full size before scaling to avoid upscaling a small copy.
            starBitmap = BitmapCache.loadResourceBitmap(this.context, pedometer.stepcounter.calorieburner.pedometerforwalking.R.drawable.ic_star);
            starBitmap = resizeBitmap(starBitmap, diameter, diameter);
        }
        diameter = Math.max((int)((barSlotWidth / 2) - 10 * density), (int)(10 * density));
        bWidth = newRecordBitmap.getWidth();
        if (bWidth > diameter) {
            newRecordBitmap = resizeBitmap(newRecordBitmap, diameter, diameter);
        } else if (bWidth < diameter) {
            newRecordBitmap = BitmapCache.loadResourceBitmap(this.context, pedometer.stepcounter.calorieburner.pedometerforwalking.R.drawable.ic_new_record);
            newRecordBitmap = resizeBitmap(newRecordBitmap, diameter, diameter);
        }

        // Forces onDraw to build a new interpolator from the new maximum and goal.
        interpolator = null;
    }

    /**
     * Returns the left x for an item of width itemWidth centred in slot index; passing 0 gives the
     * slot centre. Example with 7 slots of 100px and itemWidth 20: slot 0 gives 0.5 * 100 - 10 =
     * 40 left to right, or 6.5 * 100 - 10 = 640 when mirrored.
     */
    private float computeBarX(int index, int total, int barWidth, float itemWidth) {
        int direction = 1;
        if (layoutDirection == direction) {
            return (total - index - 0.5f) * barWidth - (itemWidth / 2);
        } else {
            return (index + 0.5f) * barWidth - (itemWidth / 2);
        }
    }

    /**
     * Maps a value to a bar height in pixels. The constructor receives (initY, lineHeight,
     * calValue, goalValue) from onDraw, so the goal maps to at least initY and the larger of
     * maximum and goal maps to lineHeight.
     */
    static class PiecewiseInterpolator implements Interpolator {
        boolean linearOnly = false;
        float slopeLow, slopeHigh, slopeTail;
        float interceptTail;
        float pivotInput, inputRange, startOutput, outputRange;

        public PiecewiseInterpolator(float left, float bottom, float top, float middle) {
            configure(left, bottom, top, middle);
        }

        public void configure(float left, float bottom, float top, float middle) {
            pivotInput = middle;
            inputRange = top;
            startOutput = left;
            outputRange = bottom;

            // slopeLow scales the top input straight to full height; slopeHigh sends the goal to
            // the left height; slopeTail and interceptTail define the line through (middle, left)
            // and (top, bottom).
            slopeLow = bottom / top;
            slopeHigh = left / middle;
            slopeTail = (bottom - left) / (top - middle);
            interceptTail = left - slopeTail * middle;

            // Plain scaling is kept when it already lifts the goal above the left height. Example:
            // left 100, bottom 400, top 10000, middle 5000 gives 5000 * 0.04 = 200 > 100, so
            // linear. With middle 1000, 40 < 100, so 500 maps to 50 and 10000 to 400 through the
            // tail.
            linearOnly = (middle * slopeLow) > left;
        }

        @Override
        public float getInterpolation(float input) {
            float val;
            if (linearOnly) {
                val = input * slopeLow;
            } else {
                if (input > pivotInput) {
                    // Inputs above the goal follow the tail line and are capped at the full
                    // height, so no bar passes lineHeight.
                    val = Math.min(input * slopeTail + interceptTail, outputRange);
                } else {
                    val = input * slopeHigh;
                }
            }
            return val;
        }
    }

    /**
     * Draws image scaled to newWidth x newHeight on a fresh ARGB_8888 bitmap. Returns null if the
     * bitmap cannot be created even after the retry.
     */
    private Bitmap resizeBitmap(Bitmap image, int newWidth, int newHeight) {
        Bitmap targetBitmap = null;
        int oldWidth = image.getWidth();
        int oldHeight = image.getHeight();
        float scaleX = ((float) newWidth) / oldWidth;
        float scaleY = ((float) newHeight) / oldHeight;

        boolean throwException = false;
        try {
            targetBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException | IllegalArgumentException e) {
            throwException = true;
            e.printStackTrace();
        }
        if (targetBitmap == null || throwException) {
            // retry once after requesting garbage collection
            System.gc();
            System.gc();
            try {
                targetBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        if (targetBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(targetBitmap);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas so the scaled badge
        // is smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        Paint paintt = new Paint();
        paintt.setAntiAlias(true);
        paintt.setFilterBitmap(true);
        canvas.drawBitmap(image, matrix, paintt);

        return targetBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Draws in three passes: labels, then bars with their icons and values, both shifted by
     * leftPadding, then the unshifted average line.
     */
    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(regularTypeface);
        paint.setPathEffect(null);

        // The translation puts computeBarX results inside the centred row of slots; it is undone
        // before the average line, which is laid out across the full viewWidth.
        canvas.save();
        canvas.translate(leftPadding, 0);

        paint.setTextSize(DimenUtil.spToPx(context, 13));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Label line height is three quarters of the rounded-up 13sp font height; labels sit 42dp
        // above the bottom and bar bottoms 24dp above the labels.
        float textTagHeight = (float)(Math.ceil(fontMetrics.descent - fontMetrics.ascent) * 3.0 / 4.0);
        float tagBaselineY = viewHeight - 42 * density;
        textHalfHeight = textTagHeight / 2;
        baselineY = tagBaselineY - 24 * density;
        // The top margin is a share of the view height in dp: 1%, 2% or 5% by how height / 28
        // compares with 0.1 and 0.2. Example: 600px at density 2 is 300dp, 300 / 28 > 0.2, so 5%
        // gives 15dp.
        float barVisibleMax = viewHeight / density;
        float targetPos = barVisibleMax / 28f;
        float maxTarget = 0.01f;
        if (targetPos > 0.2f) {
            maxTarget = 0.05f;
        } else if (targetPos > 0.1f) {
            maxTarget = 0.02f;
        }
        maxTarget = barVisibleMax * maxTarget;

        // Taking the larger of maximum and goal keeps the goal inside the drawable height even
        // when no value reaches it.
        float calValue = Math.max(maxValue, goalValue);
        // lineHeight is the tallest bar in pixels; with baselineY 400, textHalfHeight 10, margin
        // 15dp and density 2 it is 390 - 78 = 312.
        float lineHeight = (baselineY - textHalfHeight) - (maxTarget + 24) * density;
        // initY is the height the goal maps to: half a slot plus 40dp.
        float initY = barSlotWidth / 2f + 40 * density;

        // initY is capped at half of lineHeight.
        float maxVal = lineHeight / 2;
        if (initY > maxVal) {
            initY = maxVal;
        }

        // Because initY is at most lineHeight / 2, a calValue equal to goalValue always takes the
        // interpolator's linear branch when lineHeight is positive.
        if (interpolator == null) {
            interpolator = new PiecewiseInterpolator(initY, lineHeight, calValue, goalValue);
        }

        // The locale's language picks the two-line layout for the highlighted label.
        Locale locale = context.getResources().getConfiguration().locale;
        String pureLocale = locale.getLanguage().toLowerCase();
        boolean lang;
        // stepIndex must be positive or the loop never advances; labels past visibleCount or the
        // list end are skipped.
        for (int i = startIndex; i < labels.size() && i < visibleCount; i += stepIndex) {
            paint.setTextSize(DimenUtil.spToPx(context, 13));
            String label = labels.get(i);
            float textWidth = paint.measureText(label);
            float x;
            // The label matching this string resource is bold and highlighted, and its x is
            // clamped so the whole text stays between 0 and viewWidth.
            if (label.equals(context.getString(2131886873))) {
                paint.setColor(labelHighlightColor);
                paint.setTypeface(boldTypeface);
                x = Math.min(Math.max(0, computeBarX(i, visibleCount, barSlotWidth, textWidth)), viewWidth - textWidth);

                // these languages get the highlighted label split over two lines
                lang = pureLocale.equals("fr")
                        || pureLocale.equals("ru")
                        || pureLocale.equals("uk")
                        || pureLocale.equals("nl")
                        || pureLocale.equals("vi");
                if (lang) {
                    // The label is split at half its character count; each half is centred on the
                    // slot at 10sp, the first one text line higher, and continue skips the common
                    // single-line draw.
                    String s1 = label.substring(0, label.length() / 2);
                    String s2 = label.substring(label.length() / 2);
                    paint.setTextSize(DimenUtil.spToPx(context, 10));
                    float w1 = paint.measureText(s1);
                    float w2 = paint.measureText(s2);
                    float x1 = computeBarX(i, visibleCount, barSlotWidth, w1);
                    float x2 = computeBarX(i, visibleCount, barSlotWidth, w2);
                    canvas.drawText(s1, Math.max(0, x1), tagBaselineY - textTagHeight, paint);
                    canvas.drawText(s2, Math.max(0, x2), tagBaselineY, paint);
                    continue;
                }
            } else {
                paint.setColor(labelColor);
                paint.setTypeface(regularTypeface);
                float textWidthMax = barSlotWidth - 2 * density;
                float size = 13;
                // Shrinks the font by 1sp at a time until the label fits the slot minus 2dp.
                while (textWidth > textWidthMax) {
                    size -= 1;
                    paint.setTextSize(DimenUtil.spToPx(context, size));
                    textWidth = paint.measureText(label);
                }
                x = computeBarX(i, visibleCount, barSlotWidth, textWidth);
            }
            float y = tagBaselineY - textTagHeight / 3;
            canvas.drawText(label, Math.max(0, x), y, paint);
        }

        float center, left, right, topY, tintTopY;
        Float gIndex, val;
        Number valDate;
        Integer[] achieve;
        Bitmap bmp;
        int diameter;
        int valueTextColor;
        float barValueHeight;
        int total = 0;
        int plotCount = 0;
        // Bars are drawn for every slot; a slot with no entry behaves as value 0 and only shows
        // the goal tint.
        for (int i = 0; i < visibleCount; i++) {
            HashMap<String, Object> data = dataMap.get(i + 1);
            val = 0f;
            gIndex = 0f;
            valDate = 0L;
            achieve = null;
            if (data != null) {
                // Values are truncated to whole numbers before summing, and only positive ones
                // count toward plotCount for the average.
                val = (Float)data.get("value");
                if (val == null) val = 0f;
                else val = (float) val.intValue();
                total += val;
                if (val > 0) plotCount++;

                // A positive goalIndex is drawn as a whole number in white near the bottom of a
                // reached bar.
                gIndex = (Float)data.get("goalIndex");
                if (gIndex == null) gIndex = 0f;
                else gIndex = (float) gIndex.intValue();

                valDate = (Number)data.get("date");
                if (valDate == null) valDate = 0L;

                achieve = (Integer[]) data.get("achieve");
                if (achieve == null) achieve = null;
            }
            center = computeBarX(i, visibleCount, barSlotWidth, 0);
            left = center - barSlotWidth * 0.44f;
            right = center + barSlotWidth * 0.44f;
            // A bar below the goal gets a background rectangle up to the goal height, so the goal
            // level is visible behind it.
            if (val < goalValue) {
                tintTopY = baselineY - interpolator.getInterpolation(goalValue);
                paint.setColor(backgroundColor);
                canvas.drawRect(left, tintTopY, right, baselineY, paint);
            }
            if (val > 0) {
                topY = baselineY - interpolator.getInterpolation(val);
                // The fill starts 2px below the bar top but at least 2px above the baseline, so
                // tiny values still show a 2px bar. Example: height 1 gives baselineY + 1, clamped
                // to baselineY - 2.
                tintTopY = topY + 2;
                if (tintTopY > baselineY - 2) {
                    tintTopY = baselineY - 2;
                }

                paint.setTypeface(numberTypeface);
                paint.setTextSize(DimenUtil.spToPx(context, 14));
                fontMetrics = paint.getFontMetrics();
                barValueHeight = (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
                valueTextColor = barTextColor;
                int debugC = 0;
                // Mode 2 (new record badge) needs the entry date to equal data.getGoal() and a
                // value of at least 6000; mode 1 (star) needs the value to reach the goal; mode 0
                // is a plain bar.
                if (valDate.longValue() == this.data.getGoal() && val >= 6000) {
                    debugC = 2;
                } else if (val >= goalValue) {
                    debugC = 1;
                }
                if (debugC > 0) {// fill reached bar
                    // The matrix stretches the 100-unit gradient to this bar's height and moves it
                    // to the bar top, so every reached bar shows the full colour range.
                    gradientMatrix.reset();
                    gradientMatrix.setScale(1, (baselineY - tintTopY) / 100);
                    gradientMatrix.postRotate(gradientRotation);
                    gradientMatrix.postTranslate(left, tintTopY);
                    barGradient.setLocalMatrix(gradientMatrix);

                    paint.setColor(gradientStartColor);
                    paint.setShader(barGradient);
                    canvas.drawRect(left, tintTopY, right, baselineY, paint);
                    // Clearing the shader keeps later text and rectangles in solid colour.
                    paint.setShader(null);
                    if (debugC == 1) {
                        // Reloads and resizes the star if it was never created or has been
                        // recycled; drawing is skipped if resizing returns null.
                        if (starBitmap == null || starBitmap.isRecycled()) {
                            bmp = BitmapCache.loadResourceBitmap(this.context, pedometer.stepcounter.calorieburner.pedometerforwalking.R.drawable.ic_star);
                            diameter = Math.max((int)((barSlotWidth / 2) - 10 * density), (int)(10 * density));
                            starBitmap = resizeBitmap(bmp, diameter, diameter);
                        }
                        if (starBitmap != null && !starBitmap.isRecycled()) {
                            // Badges are centred on the bar with their bottom 8dp plus one
                            // value-text height above the baseline.
                            canvas.drawBitmap(starBitmap, center - starBitmap.getWidth() / 2f, baselineY - 8 * density - barValueHeight - starBitmap.getHeight(), paint);
                        }
                    } else if (debugC == 2) {
                        if (newRecordBitmap == null || newRecordBitmap.isRecycled()) {
                            bmp = BitmapCache.loadResourceBitmap(this.context, pedometer.stepcounter.calorieburner.pedometerforwalking.R.drawable.ic_new_record);
                            diameter = Math.max((int)((barSlotWidth / 2) - 10 * density), (int)(10 * density));
                            newRecordBitmap = resizeBitmap(bmp, diameter, diameter);
                        }
                        if (newRecordBitmap != null && !newRecordBitmap.isRecycled()) {
                            canvas.drawBitmap(newRecordBitmap, center - newRecordBitmap.getWidth() / 2f, baselineY - 8 * density - barValueHeight - newRecordBitmap.getHeight(), paint);
                        }
                    }

                    paint.setColor(whiteColor);
                    if (gIndex > 0) {
                        String gTxt = String.valueOf(gIndex.intValue());
                        left = center - paint.measureText(gTxt) / 2;
                        canvas.drawText(gTxt, left, baselineY - textHalfHeight - (6 * density), paint);
                    }
                } else {// fill bar that did not reach the goal
                    paint.setColor(goalBarColor);
                    canvas.drawRect(left, tintTopY, right, baselineY, paint);
                    valueTextColor = goalTextColor;
                }

                // Achievement icons are stacked downward from 6dp below the top, each one diameter
                // tall, with diameter 70% of the slot minus 2dp and at least 10dp.
                if (achieve != null && ObfuscatedStrings.showAchievements) {
                    diameter = Math.max((int)(barSlotWidth * 0.7 - 2 * density), (int)(10 * density));
                    canvas.save();
                    float py = (int)(6 * density);
                    for (Integer anAchieve : achieve) {
                        UnlockTrack.drawIcon(context, anAchieve, canvas, center - diameter / 2f, py, diameter);
                        py += diameter;
                    }
                    canvas.restore();
                }

                paint.setTypeface(boldTypeface);
                paint.setTextSize(DimenUtil.spToPx(context, 13));
                // The value text sits 4dp plus half a label height above the bar top, or above
                // baselineY - 2 for tiny bars.
                String valText = String.valueOf((int)(float)val);
                float valW = paint.measureText(valText);
                float valY = Math.min(topY, baselineY - 2) - (4 * density);
                paint.setColor(valueTextColor);
                canvas.drawText(valText, center - valW / 2, valY - textHalfHeight, paint);
            }
        }
        canvas.restore();

        // Label mode 0 adds a centred average line with side rules under the labels.
        if (data.getLabelMode() == 0) {
            paint.setTypeface(regularTypeface);
            paint.setTextSize(DimenUtil.spToPx(context, 14));
            fontMetrics = paint.getFontMetrics();
            textTagHeight = (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float barValueMargin = 8 * density;
            // Divides by the count of positive bars, or by 7 when none, giving 0 in that case
            // since total is 0. Example: 15000 over 3 bars gives 5000.
            int average = MathKt.roundToInt(total * 1f / (plotCount == 0 ? 7 : plotCount));
            String avg = String.format(locale, "%s %d", recordLabel, average);
            float textWidth = paint.measureText(avg);

            // Each side rule spans half the free width minus 39dp; results between -15dp and 8dp
            // are raised to 8dp and smaller ones draw no rules. Example: width 720, text 200,
            // density 2 gives 260 - 78 = 182px.
            float widthLeft = (viewWidth - textWidth) / 2 - 39 * density;
            if (widthLeft < 8 * density && widthLeft > -15 * density) {
                widthLeft = 8 * density;
            }
            if (widthLeft > 0) {
                float widthRight = widthLeft;
                // midY is the vertical middle of the average text, so the rules line up with it.
                float midY = tagBaselineY + barValueMargin + fontMetrics.bottom + textTagHeight/2;

                gridPath.reset();
                gridPath.moveTo(8 * density, midY);
                gridPath.rLineTo(widthLeft, 0);
                // The right rule starts 8dp from the right edge and runs inward, mirroring the
                // left one.
                gridPath.moveTo(viewWidth - 8 * density, midY);
                gridPath.rLineTo(-widthRight, 0);

                paint.setColor(gridLineColor);
                paint.setStrokeWidth(density);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(gridPath, paint);
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            // The text is centred across the full view, since the leftPadding translation was
            // undone above.
            canvas.drawText(avg, (viewWidth - textWidth) / 2, tagBaselineY + barValueMargin + textTagHeight, paint);
        }

    }

    /**
     * Width ignores the measure spec and uses viewWidth from bindData. Example: width 720, slot
     * 100, 7 slots gives leftPadding 10; it goes negative when the slots are wider than the view.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);

        leftPadding = (viewWidth - barSlotWidth * visibleCount) / 2;
        interpolator = null;
        // Below API 17 the direction stays 0, so bars are always laid out left to right.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection = getLayoutDirection();
            // 1 == LAYOUT_DIRECTION_RTL
        }
    }

    /**
     * When the data has the goal disabled the view's default handling is used; otherwise every
     * event is consumed and only ACTION_UP reports a slot.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!data.isGoalEnabled()) return super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (listener != null) {
                // The index counts slots from the left edge and is not mirrored for right-to-left
                // layouts; touches outside the row give a negative index or one at or past
                // visibleCount. Example: x 255, padding 10, slot 100 gives 2.
                listener.onBarSelected((int) Math.floor((event.getX() - leftPadding) / barSlotWidth));
            }
        }
        return true;
    }

    /**
     * Receives the slot index computed from the release x in onTouchEvent.
     */
    public interface OnBarSelectedListener {
        void onBarSelected(int index);
    }

}

/*
 * Draws a horizontal progress bar split into equal segments with fixed gaps between them, clipped
 * to a shape with rounded ends. The segment count and progress feed buildPaths, which turns them
 * into three paths: filled areas, unfilled areas and the clip outline. onDraw only fills those
 * paths. The paths, and the cachedWidth/cachedHeight they were built for, are shared state:
 * setters rebuild from the cached size, and onDraw rebuilds whenever the real view size differs or
 * was never cached. Progress is a fraction of the whole bar, not of one segment.
 */
package com.zaldadex.stepcounter.achievement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.workout2.ThemeUtils;

/**
 * 分段进度条：各段之间留有间隔，整体裁剪为圆角矩形.
 */
public class ProgressWithDividerView extends View {

    /**
     * Screen density factor. It turns dividerWidthDp into pixels and sets the one-dp sliver kept
     * at each side of a partly filled segment.
     */
    private final float density;
    private int bgColor;
    private int fgStartColor;
    private int fgEndColor;
    private float dividerWidthDp = 3.6f;
    /**
     * Fraction of the whole bar, normally 0 to 1. It is not clamped, so a value below 0 leaves
     * every segment unfilled and a value of 1 or more fills every segment.
     */
    private float progress = .4f;
    private int segments = 4;

    private Paint fillPaint;
    private Paint clearPaint;
    /**
     * Holds the filled areas, drawn in the foreground colour. gapPath holds the unfilled areas,
     * drawn in the background colour, and clipPath holds the rounded outline. buildPaths rebuilds
     * all three together.
     */
    private Path segmentPath = new Path();
    private Path gapPath = new Path();
    private Path clipPath = new Path();

    public ProgressWithDividerView(Context context) {
        this(context, null);
    }

    public ProgressWithDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWithDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        density = context.getResources().getDisplayMetrics().density;
        fgStartColor = ContextCompat.getColor(context, R.color.ac_progress_divider_fg_start);
        fgEndColor = ContextCompat.getColor(context, R.color.ac_progress_divider_fg_end);
        bgColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.progress_bg_color));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        //可通过字符串标签 "段数,进度" 进行初始设置
        Object obj = getTag();
        // The tag is read during construction, so a layout tag like "4,0.5" gives 4 segments at
        // half progress. A number that fails to parse keeps its default, and a tag without a comma
        // is ignored.
        if (obj instanceof String) {
            String ts = (String) obj;
            String[] parts = ts.split(",");

            if (parts.length >= 2) {
                try {
                    segments = Integer.parseInt(parts[0]);
                } catch (Exception e) {
                }
                try {
                    progress = Float.parseFloat(parts[1]);
                } catch (Exception e) {
                }

                // Before layout the cached size is 0, so this only posts an invalidate, and the
                // real paths are built in the first onDraw.
                refreshPaths();
            }
        }
    }

    /**
     * Size the current paths were built for; 0 means no paths have been built yet.
     */
    private int cachedWidth;
    private int cachedHeight;

    private void refreshPaths() {
        buildPaths(true, cachedWidth, cachedHeight);
    }

    private void buildPaths(boolean isPostInvalidate, int width, int height) {
        // With no size there is nothing to lay out. The cached size stays 0, so onDraw builds the
        // paths later.
        if (width == 0 || height == 0) {
            if (isPostInvalidate) {
                postInvalidate();
            }
            return;
        }

        // height / 2 is integer division, so an odd height of 9 gives r = 4.
        float r = height / 2;

        segmentPath.reset();
        gapPath.reset();
        clipPath.reset();

        Path path = segmentPath;

        float dividerSize = dividerWidthDp * density;
        // Example: width 300 px, density 2 and 4 segments give dividers of 7.2 px,
        // widthWithoutDividers 300 - 3 * 7.2 = 278.4 and segmentWidth 69.6. Segment i then starts
        // at x = 76.8 * i.
        float widthWithoutDividers = width - dividerSize * (segments - 1);
        float segmentWidth = widthWithoutDividers / segments;

        // Segment i covers the progress range [i/segments, (i+1)/segments). With progress 0.4 and
        // 4 segments, segment 0 goes fully to segmentPath, segment 1 is split, and segments 2 and
        // 3 go to gapPath.
        for (int i = 0; i < segments; i++) {
            float segmentStart = i / (float) segments;
            float segmentEnd = (i + 1) / (float) segments;

            boolean progressInsideSegment;
            float progressSize;
            if (progress < segmentStart) { //进度在该段左侧
                path = gapPath;
                progressSize = 0;
                progressInsideSegment = false;

            } else if (progress >= segmentEnd) { //进度在该段右侧
                path = segmentPath;
                progressSize = 0;
                progressInsideSegment = false;

            } else {
                progressInsideSegment = true;
                // The filled width is measured across the whole divider-free width. In the example
                // above, progress 0.4 gives (0.4 - 0.25) * 278.4 = 41.76 px inside segment 1.
                progressSize = (progress - segmentStart) * widthWithoutDividers;
                //边缘保护
                if (progressSize < density && progress > segmentStart) {
                    progressSize = density;
                } else if (progressSize > segmentWidth - density) {
                    progressSize = segmentWidth - density;
                }
            }

            if (progressInsideSegment) {
                //前景色块
                segmentPath.moveTo((segmentWidth + dividerSize) * i, 0);
                segmentPath.rLineTo(progressSize, 0);
                segmentPath.rLineTo(0, height);
                segmentPath.rLineTo(-progressSize, 0);
                segmentPath.close();

                gapPath.moveTo((segmentWidth + dividerSize) * i + progressSize, 0);
                gapPath.rLineTo(segmentWidth - progressSize, 0);
                gapPath.rLineTo(0, height);
                gapPath.rLineTo(progressSize - segmentWidth, 0);
                gapPath.close();
            } else {
                path.moveTo((segmentWidth + dividerSize) * i, 0);
                path.rLineTo(segmentWidth, 0);
                path.rLineTo(0, height);
                path.rLineTo(-segmentWidth, 0);
                path.close();
            }
        }

        // The outline starts at the bottom-left and draws each corner as a cubic with its control
        // point on the bounding-box corner. It assumes the bar height equals 2r, which gives
        // rounded ends.
        clipPath.moveTo(r, 2 * r);
        clipPath.rCubicTo(0, 0, -r, 0, -r, -r);
        clipPath.rCubicTo(0, 0, 0, -r, r, -r);
        clipPath.rLineTo(width - 2 * r, 0);
        clipPath.rCubicTo(0, 0, r, 0, r, r);
        clipPath.rCubicTo(0, 0, 0, r, -r, r);
        clipPath.close();

        // The cache is written only after a successful build, and this is what onDraw compares
        // against.
        this.cachedWidth = width;
        this.cachedHeight = height;

        if (isPostInvalidate) {
            postInvalidate();
        }
    }

    /**
     * Progress must be stored before setSegments is called, because setSegments triggers the
     * rebuild that reads it.
     */
    public void setSegmentsAndProgress(int segments, float progress) {
        this.progress = progress;
        setSegments(segments);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (cachedWidth != w || cachedHeight != h ||
                cachedWidth == 0 || cachedHeight == 0) {
            // Passing false avoids posting another invalidate from inside drawing.
            buildPaths(false, w, h);
        }

        canvas.save();
        canvas.clipPath(clipPath);

        // Each layer is skipped when it would be empty: no background at full progress, no
        // foreground at zero.
        if (progress < 1) {
            //背景绘制
            fillPaint.setColor(bgColor);
            canvas.drawPath(gapPath, fillPaint);
        }
        if (progress > 0) {
            //前景色块绘制
            fillPaint.setColor(fgEndColor);
            canvas.drawPath(segmentPath, fillPaint);
        }

        canvas.restore();
    }

    public void setSegments(int segments) {
        // A minimum of one segment keeps the segmentWidth division away from zero.
        if (segments < 1) segments = 1;
        this.segments = segments;

        refreshPaths();
    }
}

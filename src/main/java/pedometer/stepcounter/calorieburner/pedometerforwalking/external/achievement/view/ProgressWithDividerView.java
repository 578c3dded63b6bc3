/*
 * Draws a horizontal progress bar split into equal segments separated by fixed gaps, with the
 * filled part in a diagonal gradient and the rest in a theme background color, all clipped to a
 * rounded capsule. buildPaths rebuilds the three Path objects together whenever the size, segment
 * count or progress changes, and onDraw only fills them. The size the paths were last built for is
 * cached so onDraw can tell when a rebuild is needed, and the gradient is cached until colors,
 * progress or size change. Segment count and progress come from a "count,progress" view tag at
 * construction, or later from setProgress and setSegments.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ProgressWithDividerView extends View {

    // 分割线的间隔
    private float segmentGap = 3.6f;
    /**
     * Fraction of the whole bar that is filled; at or above 1 every segment is filled, below 0
     * none is.
     */
    private float progress = 0.4f;
    private int segmentCount = 4;

    /**
     * Pixels per dp, used to scale the gap and the 1dp minimum widths of a partly filled segment.
     */
    private final float density;
    private int startColor, endColor, backgroundColor;

    /**
     * Filled areas, unfilled areas, and the rounded outline that clips both; buildPaths resets and
     * refills each of them.
     */
    private Path progressPath = new Path();
    private Path backgroundPath = new Path();
    private Path clipPath = new Path();
    private Paint fillPaint;
    private Paint clearPaint;
    private LinearGradient gradient;

    /**
     * Size the paths were last built for; stays 0 until a build with a nonzero size runs.
     */
    private int lastWidth, lastHeight;

    public ProgressWithDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWithDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        density = context.getResources().getDisplayMetrics().density;

        startColor = ContextCompat.getColor(context, R.color.blue_295fda);
        endColor = ContextCompat.getColor(context, R.color.blue_038bff);
        backgroundColor = ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.progress_bg_color));

        fillPaint = new Paint();

        fillPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        // A tag such as "4,0.4" sets four segments at 40 percent; a part that fails to parse keeps
        // its default while the other part still applies.
        Object tag = getTag();
        if (tag instanceof String) {
            String[] strings = ((String) tag).split(",");

            if (strings.length >= 2) {
                try {
                    segmentCount = Integer.parseInt(strings[0]);
                } catch (Exception ignored) {

                }

                try {
                    progress = Float.parseFloat(strings[1]);
                } catch (Exception ignored) {

                }

                // The view has no size yet, so this only schedules a redraw, and the paths are
                // built in the first onDraw.
                rebuildPaths();
            }
        }
    }

    private void rebuildPaths() {
        buildPaths(true, lastWidth, lastHeight);
    }

    /**
     * Lays the segments out left to right, each full, empty, or split at the progress point, and
     * rebuilds the capsule clip for the current height. The invalidate flag is false when onDraw
     * calls this, since it draws right afterwards.
     */
    private void buildPaths(boolean invalidate, int width, int height) {
        // Nothing can be laid out at zero size; the old paths and the cached size stay as they
        // were.
        if (width == 0 || height == 0) {
            if (invalidate) {
                postInvalidate();
            }
            return;
        }

        float r = height / 2f;

        progressPath.reset();
        backgroundPath.reset();
        clipPath.reset();


        float gap = segmentGap * density;
        // Gaps come out of the total width first. Example: width 300, density 2, four segments
        // gives gap 7.2, drawWidth 300 - 3 × 7.2 = 278.4, segmentLength 69.6.
        float drawWidth = width - (segmentCount - 1) * gap;
        float segmentLength = drawWidth / segmentCount;
        Path path;
        for (int i = 0; i < segmentCount; i++) {

            float endRatio = (i + 1f) / segmentCount;
            float startRatio = (float) i / segmentCount;
            boolean clip = false;
            float radius = 0;
            path = progressPath;
            // Segment i covers the progress range [i/count, (i+1)/count). A segment that starts
            // after the progress is background only; one that ends at or before it keeps clip
            // false and is drawn fully as progress.
            if (progress < startRatio) {
                path = backgroundPath;
            } else {
                if (progress < endRatio) {
                    clip = true;
                    path = progressPath;
                    // Filled width inside this segment is the progress past the segment start
                    // times the whole drawWidth. With progress 0.4 and the sizes above, segment 1
                    // gets (0.4 - 0.25) × 278.4 = 41.76 filled and 27.84 left as background.
                    radius = (progress - startRatio) * drawWidth;
                    // Keeps both parts of a split segment at least 1dp wide, so a tiny progress
                    // past a boundary still shows and a nearly full segment still shows its
                    // background.
                    if (radius < density && progress > startRatio) {
                        radius = density;
                    } else if (radius > segmentLength - density) {
                        radius = segmentLength - density;
                    }
                }
            }

            if (clip) {
                progressPath.moveTo(i * (segmentLength + gap), 0);
                progressPath.rLineTo(radius, 0);
                progressPath.rLineTo(0, height);
                progressPath.rLineTo(-radius, 0);
                progressPath.close();

                backgroundPath.moveTo(i * (segmentLength + gap) + radius, 0);
                backgroundPath.rLineTo(segmentLength - radius, 0);
                backgroundPath.rLineTo(0, height);
                backgroundPath.rLineTo(radius - segmentLength, 0);
                backgroundPath.close();
            } else {
                path.moveTo(i * (segmentLength + gap), 0);
                path.rLineTo(segmentLength, 0);
                path.rLineTo(0, height);
                path.rLineTo(-segmentLength, 0);
                path.close();
            }
        }

        // Capsule outline: starts at the bottom of the left end, curves around a left end of
        // radius height/2, runs along the top, curves around the right end and closes along the
        // bottom.
        clipPath.moveTo(r, 2 * r);
        clipPath.rCubicTo(0, 0, -r, 0, -r, -r);
        clipPath.rCubicTo(0, 0, 0, -r, r, -r);
        clipPath.rLineTo(width - 2 * r, 0);
        clipPath.rCubicTo(0, 0, r, 0, r, r);
        clipPath.rCubicTo(0, 0, 0, r, -r, r);
        clipPath.close();

        // The size is cached only after a successful build, so onDraw keeps retrying while the
        // size differs.
        lastWidth = width;
        lastHeight = height;

        if (invalidate){
            postInvalidate();
        }
    }

    /**
     * A zero argument leaves that color as it is; only a real change drops the gradient and
     * requests a redraw.
     */
    public void setColors(int startColor, int endColor, int bgColor) {
        int effectFlag = 0;
        if (startColor != 0 && this.startColor != startColor) {
            this.startColor = startColor;
            effectFlag++;
        }
        if (endColor != 0 && this.endColor != endColor) {
            this.endColor = endColor;
            effectFlag++;
        }
        if (bgColor != 0 && this.backgroundColor != bgColor) {
            this.backgroundColor = bgColor;
            effectFlag++;
        }

        if (effectFlag > 0) {
            gradient = null;
            postInvalidate();
        }
    }

    public void setProgress(int segmentCount, float progress) {
        // Progress changes of 0.01 or less are ignored and keep the current gradient; the paths
        // are rebuilt anyway through setSegments.
        if (Math.abs(this.progress - progress) > 0.01f){
            this.progress = progress;
            gradient = null;
        }
        setSegments(segmentCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // A size change also drops the gradient, because its end point depends on the width.
        if (width != lastWidth || height != lastHeight || width == 0 || height == 0) {
            gradient = null;
            buildPaths(false, width, height);
        }

        // Both fills are clipped to the capsule, so the bar's outer ends come out rounded while
        // inner segment edges stay square.
        canvas.save();
        canvas.clipPath(clipPath);
        // At full progress there is no background segment, so that fill is skipped.
        if (progress < 1f) {
            fillPaint.setShader(null);
            fillPaint.setColor(backgroundColor);
            canvas.drawPath(backgroundPath, fillPaint);
        }

        if (progress > 0) {
            if (gradient == null){
                // The gradient runs from the bottom-left corner to the top edge at the filled
                // width, so the whole color range spans only the filled part; clamping keeps the
                // end inside the view when progress exceeds 1. With progress 0.4 and width 300 it
                // ends at x = 120.
                float clampedProgress = progress>1?1:progress;

                gradient = new LinearGradient(0, height, clampedProgress * width, 0, startColor, endColor, Shader.TileMode.CLAMP);
            }

            fillPaint.setShader(gradient);
            fillPaint.setColor(endColor);
            canvas.drawPath(progressPath, fillPaint);
        }

        canvas.restore();
    }

    /**
     * Counts below 1 become 1 so the segment length division never divides by zero. The paths are
     * rebuilt even when the count is unchanged, which is how setProgress applies a new progress.
     */
    public void setSegments(int segments) {
        if (segments < 1){
            segments = 1;
        }
        if (segments != this.segmentCount){
            this.segmentCount = segments;
        }

        rebuildPaths();
    }
}

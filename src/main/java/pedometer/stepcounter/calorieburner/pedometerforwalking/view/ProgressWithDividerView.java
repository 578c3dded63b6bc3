/*
 * Draws a horizontal progress bar split into equal segments with fixed gaps between them, filled
 * blue up to the progress fraction and gray after it, all clipped to a pill-shaped outline.
 * buildPaths fills two colour paths and a clip path for one width and height and caches that size.
 * onDraw rebuilds the paths only when the view size changes. setProgress and setSegments rebuild
 * them at the cached size and post a redraw.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWithDividerView extends View {
    private int progressColor;
    private int remainderColor;
    private Paint progressPaint;
    private Paint clearPaint;
    private Path progressPath;
    private Path remainderPath;
    private Path clipPath;
    private int lastWidth, lastHeight;
    private int segments;
    private float gapFactor;
    private float progress;
    private final float density;

    public ProgressWithDividerView(Context context) {
        this(context, null);
    }

    public ProgressWithDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are four segments, progress 0.4 and a gap of 3.6 dp, which the screen density turns
     * into pixels.
     */
    public ProgressWithDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gapFactor = 3.6F;
        progress = 0.4F;
        segments = 4;
        progressPath = new Path();
        remainderPath = new Path();
        clipPath = new Path();
        density = context.getResources().getDisplayMetrics().density;
        progressColor = Color.parseColor("#0985FA");// blue
        remainderColor = Color.parseColor("#E4E5E7");// medium gray

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A string tag such as "5,0.6" sets the segment count and then the progress. A part that
        // fails to parse keeps its default.
        Object tag = getTag();
        if (tag instanceof String) {
            String tagString = (String) tag;
            String[] split = tagString.split(",");
            if (split.length >= 2) {
                try {
                    this.segments = Integer.parseInt(split[0]);
                } catch (Exception e) {
                    // ignore
                }
                try {
                    this.progress = Float.parseFloat(split[1]);
                } catch (Exception e) {
                    // ignore
                }
                // No size is cached yet, so this only posts a redraw and onDraw builds the paths.
                refreshPaths();
            }
        }
    }

    private void refreshPaths() {
        buildPaths(true, lastWidth, lastHeight);
    }

    /**
     * While width or height is zero the old paths are kept, though a redraw is still posted when
     * asked.
     */
    private void buildPaths(boolean invalidate, int width, int height) {
        if (width != 0 && height != 0) {
            // Integer division, so an odd height such as 25 gives a half height of 12.
            float halfHeight = height / 2;
            progressPath.reset();
            remainderPath.reset();
            float gap = gapFactor * density;
            // With width 300, density 2 and 4 segments: gap 7.2, total gap 21.6, bar width without
            // gaps 278.4, segment width 69.6.
            float totalGapWidth = gap * (segments - 1);
            float remainderWidth = width - totalGapWidth;
            float segmentWidth = remainderWidth / segments;
            float p = 0F;
            Path usePath = progressPath;

            // build segments
            for (int i = 0; i < segments; i++) {
                float nextP = (float) (i + 1) / segments;
                float currentP = (float) i / segments;
                boolean drawAsProgress = false;
                // Segment i covers progress from i/segments up to (i+1)/segments. With progress
                // 0.4 and 4 segments, segment 0 is all progress, segment 1 is split, and segments
                // 2 and 3 are all remainder.
                if (progress < currentP) {
                    // add to remainder
                    usePath = remainderPath;
                } else if (progress >= nextP) {
                    // add to progress
                    usePath = progressPath;
                } else {
                    // add split
                    drawAsProgress = true;
                    // From the example: (0.4 - 0.25) × 278.4 = 41.76, inside the range 2 to 67.6,
                    // so it is kept. The clamp keeps at least one dp of each colour. A progress
                    // exactly on a boundary gives p of 0 and is not widened.
                    p = (progress - currentP) * remainderWidth;
                    if (p < density && progress > currentP) {
                        p = density;
                    } else if (p > segmentWidth - density) {
                        p = segmentWidth - density;
                    }
                }
                // Each segment starts one segment width plus one gap after the previous one, so
                // segment 1 starts at 76.8.
                float startX = i * (segmentWidth + gap);
                int startY = 0;
                if (!drawAsProgress) {
                    usePath.moveTo(startX, startY);
                    usePath.rLineTo(segmentWidth, 0);
                    usePath.rLineTo(0, height);
                    usePath.rLineTo(-segmentWidth, 0);
                    usePath.close();
                } else {
                    progressPath.moveTo(startX, startY);
                    progressPath.rLineTo(p, 0);
                    progressPath.rLineTo(0, height);
                    progressPath.rLineTo(-p, 0);
                    progressPath.close();

                    remainderPath.moveTo(startX + p, startY);
                    remainderPath.rLineTo(segmentWidth - p, 0);
                    remainderPath.rLineTo(0, height);
                    remainderPath.rLineTo(p - segmentWidth, 0);
                    remainderPath.close();
                }

            }

            // rounded clip covering the whole view
            clipPath.reset();
            // Traces a capsule across the full width, with rounded ends of radius halfHeight drawn
            // as cubic curves.
            clipPath.moveTo(halfHeight, 2 * halfHeight);
            clipPath.rCubicTo(0, 0, -halfHeight, 0, -halfHeight,
                    -halfHeight);
            clipPath.rCubicTo(0, 0, 0, -halfHeight, halfHeight, -halfHeight);
            clipPath.rLineTo(width - (2 * halfHeight), 0);
            clipPath.rCubicTo(0, 0, halfHeight, 0, halfHeight,
                    halfHeight);
            clipPath.rCubicTo(0, 0, 0, halfHeight, -halfHeight,
                    halfHeight);
            clipPath.close();

            lastWidth = width;
            lastHeight = height;
        }
        if (invalidate) {
            postInvalidate();
        }
    }

    /**
     * Progress is stored first so that the single rebuild inside setSegments uses it.
     */
    public final void setProgress(int segCount, float p) {
        this.progress = p;
        setSegments(segCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Rebuilds without invalidating, since a draw is already under way.
        if (lastWidth != width || lastHeight != height
                || lastWidth == 0 || lastHeight == 0) {
            buildPaths(false, width, height);
        }

        canvas.save();
        canvas.clipPath(clipPath);
        // One paint is recoloured for each fill. Gray is skipped at full progress and blue is
        // skipped at zero progress.
        if (progress < 1F) {
            progressPaint.setColor(remainderColor);
            canvas.drawPath(remainderPath, progressPaint);
        }
        if (progress > 0F) {
            progressPaint.setColor(progressColor);
            canvas.drawPath(progressPath, progressPaint);
        }
        canvas.restore();
    }

    public void setSegments(int seg) {
        // A count of zero or less becomes 1. The paths are rebuilt even when the count is
        // unchanged, so a new progress still shows.
        if (seg <= 0) {
            seg = 1;
        }
        if (seg != segments) {
            segments = seg;
        }
        refreshPaths();
    }
}

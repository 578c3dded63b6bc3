/*
 * Draws a horizontal bar made of segments separated by gaps, plus a fill that covers everything up
 * to a position given as a segment index and an offset in that segment's units. Segment sizes are
 * in arbitrary units. updateLayout turns them into running start positions and a total, clamps the
 * position and requests a redraw, and onDraw converts units to pixels. setSegments and setProgress
 * both go through updateLayout, so segmentStarts and totalUnits match the last list given. In the
 * layout editor, the view's tag or a built-in sample supplies the data.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lifecycle.TextDecoder;

public class ProgressSegmentView extends View {

    private final float density;
    private int fillColor;
    private int segmentColor;
    private Path segmentPath = new Path();
    private Paint paint = new Paint();
    /**
     * Share of the view height used by the segment bars; the fill always spans the full height.
     */
    private float heightRate = 0.625f; //  5/8
    private int gapWidth = 1;
    /**
     * Each entry is one segment's length in units; null or empty means nothing is drawn.
     */
    private List<Integer> segments = null;
    private ArrayList<Integer> segmentStarts = new ArrayList<>();
    private int totalUnits = 0;
    private int currentIndex = 0;
    /**
     * Units into the current segment, capped at that segment's length by updateLayout.
     */
    private int currentOffset = 0;

    public ProgressSegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        fillColor = Color.parseColor(TextDecoder.decode("UDBFREo3OA==", "testflag"));
        segmentColor = Color.parseColor(TextDecoder.decode("UDFCZhRmD2Zm", "testflag"));
        loadEditModeTag();
    }

    /**
     * Runs only in edit mode. The tag is split into numbers. With two numbers, the first is a
     * count of 100-unit segments and the second a position: 4 and 1.5 give four segments, index 1,
     * offset 50. With more numbers, all but the last are segment lengths and the last is the
     * position: 10, 20, 30, 1.5 give index 1, offset 0.5 × 20 = 10.
     */
    private void loadEditModeTag() {
        if (isInEditMode()) {
          boolean success = false;
          Object segmentTags = getTag();
            if (segmentTags instanceof String) { //try read tag.
                String[] items = ((String) segmentTags).split(TextDecoder.decode("LA==", "testflag"));
                if (items.length >= 2) {
                    float[] datas = new float[items.length];
                    try {
                        boolean lastIsNotIdx = false;
                        for (int k = 0; k < items.length; k++) {
                            datas[k] = Float.parseFloat(items[k]);
                            // Any value before the last one that is below 1 rejects the whole tag.
                            if ((int) datas[k] < 1 && k < items.length - 1) {
                                lastIsNotIdx = true;
                                break;
                            }
                        }
                        if (!lastIsNotIdx) {
                            // In the two-number form the position must be smaller than the count
                            // minus one; in the longer form it must be smaller than the number of
                            // segments minus one.
                            if (datas.length == 2 && datas[1] < (int) datas[0] - 1) {  //2个值:段数,当前位置
                                Integer[] arrays = new Integer[(int) datas[0]];
                                Arrays.fill(arrays, 100);
                                segments = Arrays.asList(arrays);
                                currentIndex = (int) datas[1];
                                currentOffset = (int) ((datas[1] - currentIndex) * 100);
                                success = true;
                            } else if (datas.length > 2 && datas[datas.length - 1] < datas.length - 2) {
                                segments = new ArrayList<>(datas.length - 1);
                                for (int i = 0; i < datas.length - 1; i++) {
                                    segments.add((int) datas[i]);
                                }
                                currentIndex = (int) datas[datas.length - 1];
                                currentOffset = (int) ((datas[datas.length - 1] - currentIndex) * datas[currentIndex]);
                                success = true;
                            }
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            // A tag that fails any check, or a number that does not parse, leaves success false,
            // and the built-in sample is used instead.
            if (!success) {
                segments = Arrays.asList(new Integer[]{5, 8, 10, 8, 9, 8, 5});
                currentIndex = 3;
                currentOffset = 6;
            }
            updateLayout();
        }
    }

    /**
     * Rebuilds the running starts: segments 5, 8, 10 give starts 0, 5, 13 and totalUnits 23. A
     * negative index becomes 0, and an offset past the current segment's length is cut to that
     * length. A null or empty list sets the index to -1, which makes onDraw return early.
     */
    private void updateLayout() {
        if (segments != null && segments.size() > 0) {
            final int count = segments.size();
            if (currentIndex < 0)
                currentIndex = 0;
            segmentStarts.ensureCapacity(count);
            segmentStarts.clear();
            totalUnits = 0;
            for (int i = 0; i < count; i++) {
                segmentStarts.add(totalUnits);
                final int total = segments.get(i);
                totalUnits += total;
                if (currentIndex == i && currentOffset > total) {
                    currentOffset = total;
                }
            }
        } else {
            totalUnits = 0;
            currentIndex = -1;
            currentOffset = 0;
        }
        postInvalidate();
    }


    /**
     * Only stores the colors; they take effect at the next redraw.
     */
    public void setColors(int fill, int segment) {
        fillColor = fill;
        segmentColor = segment;
    }

    /**
     * An idx past the last segment makes onDraw fill the whole width.
     */
    public void setProgress(int idx, int step) {
        currentIndex = idx;
        currentOffset = step;
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments == null || currentIndex < 0)
            return;
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        int fillV = (int) (h * heightRate);
        paint.setStyle(Paint.Style.FILL);
        float progressWidth = w;
        if (currentIndex < segments.size()) {
            final int count = segments.size();
            segmentPath.reset();
            final float gap = gapWidth * density;
            // Example: width 300 px, three segments of 10 units and a 2 px gap give unitWidth (300
            // − 4) / 30 ≈ 9.87; index 1 with offset 5 gives 15 × 9.87 + 2 ≈ 150 px of fill.
            final float unitWidth = (w - gap * (count - 1)) / totalUnits;
            progressWidth = (segmentStarts.get(currentIndex) + currentOffset) * unitWidth + currentIndex * gap;
            // Only segments from the current one onward are outlined; earlier ones lie under the
            // fill.
            for (int i = currentIndex; i < count; i++) {
                int start = segmentStarts.get(i);
                int end = start + segments.get(i);
                float offset = i * gap;
                float left = offset + start * unitWidth;
                segmentPath.moveTo(left, 0);
                segmentPath.lineTo(offset + end * unitWidth, 0);
                segmentPath.rLineTo(0, fillV);
                segmentPath.lineTo(left, fillV);
                segmentPath.close();
            }
            paint.setColor(segmentColor);
            canvas.drawPath(segmentPath, paint);
        }
        // The fill is drawn after the segments so it covers the finished part of the current
        // segment.
        paint.setColor(fillColor);
        canvas.drawRect(0, 0, progressWidth, h, paint);
    }


    /**
     * Values outside 0 to 1 become 1, so the bars span the full height; no redraw is requested
     * here.
     */
    public void setHeightRate(float heightRate) {
        if (heightRate > 1 || heightRate < 0)
            heightRate = 1;
        this.heightRate = heightRate;
    }

    /**
     * updateLayout recomputes starts, total and clamped position from this list and posts a
     * redraw.
     */
    public void setSegments(List<Integer> segments) {
        this.segments = segments;
        updateLayout();
    }
}

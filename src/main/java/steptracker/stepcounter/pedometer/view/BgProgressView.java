/*
 * Draws a circular progress ring behind this layout's children: a faint full-circle track, an arc
 * whose sweep is the progress fraction times 360 degrees from startAngle, and a dot at the arc's
 * end. Sizes are kept in dp and turned into pixels once, in initDimensions. setProgress clamps the
 * value and requests a redraw; the other setters only store values for the next onDraw. A view
 * tagged "2" switches to a white arc only, starting at the top.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.DimenUtil;

public class BgProgressView extends ConstraintLayout {
    /**
     * Sizes in dp; the pixel fields below are derived from these only in initDimensions.
     */
    private float insetDp = 8, progressWidthDp = 9, trackWidthDp = 2, dotWidthDp = 3.5f;
    private float edgeInset, progressStrokeWidth, trackStrokeWidth, dotStrokeWidth;
    private int progressColor = Color.parseColor("#0086ff"),
            dotColor = Color.parseColor("#ffffff"),
            trackColor = Color.parseColor("#1affffff");

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    private float progress = 0;
    /**
     * Degrees clockwise from the positive x axis, as Canvas.drawArc measures them, so 90 starts at
     * the bottom and -90 at the top.
     */
    private int startAngle = 90;
    /**
     * Set by onMeasure; onDraw falls back to the canvas size while either is still 0.
     */
    int viewWidth, viewHeight;

    public BgProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; without this the ring would never be painted.
        setWillNotDraw(false);

        // The tag override has to run before initDimensions so its dp widths, including the inset
        // that setWidths raises to 1.5 dp, get converted to pixels.
        if ("2".equals(getTag())) {
            setColors(Color.TRANSPARENT, Color.WHITE, Color.TRANSPARENT);
            setStartAngle(-90);
            setWidths(0, 3, 0, 0);
        }

        initDimensions();
    }

    private void initDimensions() {
        Context context = getContext();
        edgeInset = DimenUtil.dpToPx(context, insetDp);
        progressStrokeWidth = DimenUtil.dpToPx(context, progressWidthDp);
        trackStrokeWidth = DimenUtil.dpToPx(context, trackWidthDp);
        dotStrokeWidth = DimenUtil.dpToPx(context, dotWidthDp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
        }
        // The radius keeps edgeInset plus 1 px inside the shorter side; for example, 200x300 px
        // with a 16 px inset gives r = 100 - 16 - 1 = 83, centred at (100, 150).
        int r = (int) (Math.min(viewWidth, viewHeight) / 2 - edgeInset - 1);
        int cx = viewWidth / 2;
        int cy = viewHeight / 2;

        float floatAngle = progress * 360;
        float startAngle = this.startAngle;
        float endAngle = startAngle + floatAngle;
        paint.setStyle(Paint.Style.STROKE);

        if (trackColor != Color.TRANSPARENT && trackStrokeWidth != 0) {
            paint.setStrokeWidth(trackStrokeWidth);
            paint.setColor(trackColor);
            // The cap stays on the shared paint, so once this branch has run the progress arc
            // drawn next also gets round ends.
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawCircle(cx, cy, r, paint);
        }

        if (progressColor != Color.TRANSPARENT && progressStrokeWidth != 0) {
            paint.setStrokeWidth(progressStrokeWidth);
            paint.setColor(progressColor);
            arcRect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(arcRect, startAngle, floatAngle, false, paint);
        }

        // dot at the end of the progress arc
        if (dotStrokeWidth != 0 && dotColor != Color.TRANSPARENT && progress < 1) {
            // For example, startAngle 90 and progress 0.25 give endAngle 180, which puts the dot
            // at (cx - r, cy). At progress 1 the dot is skipped, since it would sit on the arc
            // start.
            int dotX = (int) (cx + r * Math.cos(Math.toRadians(endAngle)));
            int dotY = (int) (cy + r * Math.sin(Math.toRadians(endAngle)));
            paint.setStrokeWidth(dotStrokeWidth);
            paint.setColor(dotColor);
            canvas.drawCircle(dotX, dotY, edgeInset - dotWidthDp, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setColors(int trackColor, int progressColor, int dotColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.dotColor = dotColor;
    }

    public void setWidths(float trackWidth, float progressWidth, float inset, float dotWidth) {
        this.trackWidthDp = trackWidth;
        this.progressWidthDp = progressWidth;
        this.insetDp = inset;
        this.dotWidthDp = dotWidth;
        // The stroke is centred on the radius, so an inset of at least half the progress width
        // keeps its outer half inside the view; setWidths(0, 3, 0, 0) ends with an inset of 1.5
        // dp.
        if (insetDp < progressWidth / 2) {
            insetDp = progressWidth / 2;
        }
    }

    public void setProgress(float progress) {
        // Clamps to [0, 1]: -0.2 becomes 0 and 1.3 becomes 1. postInvalidate lets this be called
        // from a non-UI thread.
        if (progress < 0) progress = 0;
        this.progress = progress > 1 ? 1 : progress;
        postInvalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }
}

/*
 * Draws a translucent filled circle, a white arc that sweeps clockwise from the top, and a number
 * in the centre. setProgress sets a target angle, and onDraw moves the current angle toward it at
 * `speed` degrees per second of uptime since lastUpdate, calling invalidate until the target is
 * reached. setMax sets that speed so a full turn takes the given number of seconds. onSizeChanged
 * computes the bounds and sets up the paints, so correct drawing depends on a layout pass having
 * happened first.
 */
package ads4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public class CircleProgressView extends View {

    public final Paint progressPaint = new Paint();
    public final DensityHelper displayMetrics;
    public final Paint trackPaint = new Paint();
    public final Paint textPaint = new Paint();

    public RectF bounds = new RectF();
    public int size;
    public long lastUpdate = 0;
    public boolean resetPending;

    public float currentAngle = 0;
    public float targetAngle = 0;
    public float speed = 230f;
    public int digit;

    public CircleProgressView(Context context) {
        super(context);
        resetPending = false;
        displayMetrics = DensityHelper.getInstance(context);
        // Default diameter is 28 scaled units, used by onMeasure when the parent leaves the size
        // open.
        size = displayMetrics.scale(28);
    }

    public final void initPaints() {
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(displayMetrics.scale(1));

        // Semi-transparent black fill behind the arc and the number.
        trackPaint.setColor(0x88000000);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(displayMetrics.scale(4));
    }

    public final void updateBounds(int width, int height) {
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        // Inset by the padding plus one scaled unit on each side, so the one-unit arc stroke stays
        // inside the view.
        bounds = new RectF(pl + displayMetrics.scale(1), pt + displayMetrics.scale(1), width - pr - displayMetrics.scale(1), height - pb - displayMetrics.scale(1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, trackPaint);
        boolean doInvalidate = false;
        if (currentAngle != targetAngle) {
            // Elapsed time is in seconds; for example, at speed 230 a 50 ms gap moves the arc by
            // 11.5 degrees.
            float elapsed = (SystemClock.uptimeMillis() - lastUpdate) / 1000f;
            currentAngle += elapsed * speed;
            // Clamps so the arc never passes the target; if the target is below the current angle,
            // this snaps straight down to it.
            currentAngle = Math.min(currentAngle, targetAngle);
            lastUpdate = SystemClock.uptimeMillis();
            doInvalidate = true;
        }
        float angle = currentAngle;
        // The layout editor preview shows a full circle.
        if (isInEditMode()) {
            angle = 360f;
        }

        canvas.drawArc(bounds, -90f, angle, false, progressPaint);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(displayMetrics.scale(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        int xPos = (int) bounds.centerX();
        // Subtracting half of descent plus ascent (ascent is negative) centres the text vertically
        // on the baseline.
        int yPos = (int) (bounds.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(String.valueOf(digit), xPos, yPos, textPaint);
        // Keeps redrawing only while the arc is still moving, so an idle view does not redraw
        // every frame.
        if (doInvalidate) {
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = size + getPaddingLeft() + getPaddingRight();
        int desiredHeight = size + getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(desiredWidth, widthSize);
                break;
            default:
                width = desiredWidth;
                break;
        }

        // an exact width also takes the given height as is
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
        initPaints();
        invalidate();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Restarting the clock on becoming visible stops time spent hidden from turning into
            // one large jump in the arc.
            lastUpdate = SystemClock.uptimeMillis();
        }
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public void setMax(float value) {
        if (value > 0f) {
            // For example, 5 gives 72 degrees per second, a full turn in 5 seconds; zero or
            // negative values keep the previous speed.
            speed = 360f / value;
        }
    }

    public void setProgress(float progress) {
        if (resetPending) {
            currentAngle = 0;
            resetPending = false;
        }

        // Progress is a fraction clamped to 0..1.
        if (progress > 1f) {
            progress = 1f;
        } else if (progress < 0f) {
            progress = 0f;
        }

        if (progress == targetAngle) {
            return;
        }

        // If the arc was idle, the clock restarts here so the first frame does not count the idle
        // time as elapsed.
        if (currentAngle == targetAngle) {
            lastUpdate = SystemClock.uptimeMillis();
        }

        // For example, progress 0.5 gives a target of 180 degrees.
        targetAngle = Math.min(progress * 360f, 360f);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
    }
}

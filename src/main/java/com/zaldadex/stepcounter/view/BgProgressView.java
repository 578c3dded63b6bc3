/*
 * Draws a circular or arc-shaped progress ring: a track arc, a progress arc over the same bounds
 * coloured solidly or with a diagonal gradient, and a small knob circle at the progress end. Once
 * progress reaches 1 and setProgressMaxRes has supplied a drawable, that drawable is drawn
 * instead, scaled by a matrix computed in onMeasure. A view tag of "2" or "3" selects a preset in
 * the constructor, and updateDimensions turns the dp settings into pixel sizes. onMeasure caches
 * the measured size, which onDraw uses for ring geometry and which setGradientColors needs before
 * it can build a gradient.
 */
package com.zaldadex.stepcounter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import app.util.DimenUtil;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;

/**
 * 自定义圆环，可设置背景、进度线圈的大小和颜色
 */
public final class BgProgressView extends View {
    /**
     * 进度顶端小圆半径，同时作为圆环向内缩进的距离
     */
    private float radiusDp = 8f;

    /**
     * 轨道（背景）宽度
     */
    private float trackWidthDp = 2f;

    /**
     * 进度宽度
     */
    private float progressWidthDp = 9f;

    /**
     * 进度前端小圆宽度
     */
    private float knobWidthDp = 3.5f;

    /**
     * 进度条颜色
     */
    private int progressColor = Color.parseColor("#0086ff");

    /**
     * 进度条顶端小圆颜色
     */
    private int knobColor = Color.parseColor("#ffffff");

    /**
     * 背景颜色
     */
    private int trackColor = Color.parseColor("#1affffff");

    /**
     * 渐变开始颜色
     */
    private int gradientStart = Color.parseColor("#295FDA");

    /**
     * 渐变结束颜色
     */
    private int gradientEnd = Color.parseColor("#038BFF");

    /**
     * Shader for the progress arc, spanning the measured size. It is null when solid colours are
     * used or before the size is known.
     */
    private LinearGradient gradient;
    private final Paint paint = new Paint();
    private final RectF arcBounds = new RectF();

    /**
     * Canvas angles in degrees, running clockwise from the 3 o'clock direction, so 90 starts at
     * the bottom. sweepAngle is the arc length at progress 1.
     */
    private int startAngle = 90;
    private float sweepAngle = 360f;

    private boolean useGradient;

    /**
     * Pixel values of the dp fields above, filled in by updateDimensions.
     */
    private float radius;
    private float progressStrokeWidth;
    private float trackStrokeWidth;
    private float knobStrokeWidth;

    /**
     * Size from the last onMeasure. 0 means not yet measured, and onDraw then falls back to
     * getWidth/getHeight.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Kept within 0..1 by setProgress, its only writer.
     */
    private float progress;

    private Drawable progressDrawable;

    /**
     * Intrinsic size of progressDrawable, or -1 after onMeasure when there is no drawable.
     * onMeasure uses it as the desired size and as the base of drawableMatrix.
     */
    private int drawableWidth;
    private int drawableHeight;
    private Matrix drawableMatrix;

    public BgProgressView(Context context) {
        this(context, null, 0, 6, null);
    }

    public BgProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    public BgProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // Tag "2": transparent track and a white 3 dp progress line over a full circle starting at
        // the top, with no knob; setDimensionsDp raises the radius from 0 to 1.5 dp. Tag "3": a
        // gradient line over a 280-degree arc starting at 130 degrees, with track and progress
        // 9.35 dp wide and the radius raised to 4.675 dp.
        if (Intrinsics.areEqual("2", getTag())) {
            setSolidColors(0, -1, 0);
            setAngles(-90, 360f);
            setDimensionsDp(0.0f, 3f, 0.0f, 0.0f);
        } else if (Intrinsics.areEqual("3", getTag())) {
            setGradientColors(Color.parseColor("#339fafcf"), gradientStart, gradientEnd, 0);
            setAngles(130, 280f);
            setDimensionsDp(9.35f, 9.35f, 0.0f, 0.0f);
            useGradient = true;
        }
        // Runs after the presets, so their dp values are the ones converted.
        updateDimensions();
    }

    /**
     * 默认参数构造器：mask 中的位表示对应参数使用默认值
     */
    public BgProgressView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 replaces attrs with null and bit 4 replaces defStyleAttr with 0. The one-argument
        // constructor passes 6 and the two-argument one passes 4.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Called only from the constructor, so dp values changed later through setDimensionsDp are not
     * converted again here.
     */
    private final void updateDimensions() {
        Context context = getContext();
        radius = DimenUtil.dpToPx(context, radiusDp);
        progressStrokeWidth = DimenUtil.dpToPx(context, progressWidthDp);
        trackStrokeWidth = DimenUtil.dpToPx(context, trackWidthDp);
        knobStrokeWidth = DimenUtil.dpToPx(context, knobWidthDp);
    }

    /**
     * The mode constants are MeasureSpec values: Integer.MIN_VALUE is AT_MOST, 0 is UNSPECIFIED
     * and 1073741824 is EXACTLY. EXACTLY returns the given size, AT_MOST returns the smallest of
     * desired, given and maxSize, and UNSPECIFIED returns the smaller of desired and maxSize.
     */
    private final int measureDimension(int desiredSize, int maxSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode != Integer.MIN_VALUE) {
            if (mode != 0) {
                if (mode != 1073741824) {
                    return desiredSize;
                }
                return size;
            }
        } else {
            desiredSize = Math.min(desiredSize, size);
        }
        return Math.min(desiredSize, maxSize);
    }

    public final void setDimensionsDp(float trackWidth, float progressWidth, float radius, float knobWidth) {
        trackWidthDp = trackWidth;
        progressWidthDp = progressWidth;
        radiusDp = radius;
        knobWidthDp = knobWidth;
        // The ring is inset by radiusDp, so the inset must cover at least half the progress stroke
        // width. A 9 dp progress width with a 2 dp radius gives a 4.5 dp radius.
        if (radiusDp < progressWidthDp / ((float) 2)) {
            radiusDp = progressWidthDp / ((float) 2);
        }
    }

    public final void setAngles(int startAngle, float sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public final void setSolidColors(int trackColor, int progressColor, int knobColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.knobColor = knobColor;
        useGradient = false;
        // Clearing the flag as well keeps onMeasure from rebuilding a gradient.
        gradient = null;
    }

    public final void setGradientColors(int trackColor, int startColor, int endColor, int knobColor) {
        this.trackColor = trackColor;

        useGradient = true;
        // Rebuilds only when the colours change or no gradient exists, and only once a size is
        // known; otherwise onMeasure builds it from the gradientStart and gradientEnd stored
        // below. The gradient runs from bottom-left (0, h) to top-right (w, 0).
        if (!(gradientStart == startColor && gradientEnd == endColor && gradient != null)) {
            if (measuredWidth != 0) {
                if (measuredHeight != 0) {
                    gradient = new LinearGradient(0.0f, (float) measuredHeight, (float) measuredWidth, 0.0f, startColor, endColor, Shader.TileMode.CLAMP);
                }
            }
        }
        gradientStart = startColor;
        gradientEnd = endColor;
        this.knobColor = knobColor;
    }

    public final int getMHeight$app_release() {
        return measuredHeight;
    }

    public final int getMWidth$app_release() {
        return measuredWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers drawing before onMeasure has cached a size.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = getWidth();
            measuredHeight = getHeight();
        }
        // The ring is inset by the knob radius plus 1 px and truncated to int. A 200 x 160 view
        // with a 16 px radius gives 80 - 16 - 1 = 63.
        int ringRadius = (int) ((((float) (Math.min(measuredWidth, measuredHeight) / 2)) - radius) - ((float) 1));
        int centerX = measuredWidth / 2;
        int centerY = measuredHeight / 2;
        // Progress 0.25 with sweep 360 gives 90 degrees, so an arc starting at 90 ends at 180, on
        // the left side.
        float progressSweep = progress * sweepAngle;
        float endAngle = ((float) this.startAngle) + progressSweep;

        if (null != progressDrawable && progress >= 1) {
            if (drawableMatrix != null) {
                // Scales the drawable's intrinsic bounds to the view size; the matrix is null when
                // they already match.
                canvas.concat(drawableMatrix);
            }
            progressDrawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            arcBounds.set((float) (centerX - ringRadius), (float) (centerY - ringRadius), (float) (centerX + ringRadius), (float) (centerY + ringRadius));
            // The track is drawn first so the progress arc lies over it. Each layer is skipped
            // when its width or angle is zero.
            if (trackStrokeWidth != 0.0f && sweepAngle > ((float) 0)) {
                paint.setStrokeWidth(trackStrokeWidth);
                paint.setColor(trackColor);
                paint.setShader(null);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawArc(arcBounds, (float) startAngle, sweepAngle, false, paint);
            }
            if (progressStrokeWidth != 0.0f && progressSweep > ((float) 0)) {
                paint.setStrokeWidth(progressStrokeWidth);
                paint.setColor(progressColor);
                // A non-null gradient takes the place of the solid colour for this arc, while the
                // track and knob reset the shader to null.
                paint.setShader(gradient);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawArc(arcBounds, (float) startAngle, progressSweep, false, paint);
            }
            if (knobStrokeWidth != 0.0f && progress < 1) {
                // The knob centre lies on the ring at the end angle. With centre (100, 80),
                // ringRadius 63 and end angle 180, cos = -1 and sin = 0 give (37, 80).
                double angle = Math.toRadians(endAngle);
                double knobX = centerX + Math.cos(angle) * ringRadius;
                double knobY = centerY + Math.sin(angle) * ringRadius;
                paint.setStrokeWidth(knobStrokeWidth);
                paint.setColor(knobColor);
                paint.setShader(null);
                // The paint is still in STROKE style, so the knob is a ring of width
                // knobStrokeWidth centred on radius minus knobStrokeWidth.
                canvas.drawCircle((float) ((int) knobX), (float) ((int) knobY), radius - knobStrokeWidth, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean resizeWidth;
        boolean resizeHeight;
        int desiredWidth;
        int desiredHeight;
        // Without a drawable the view asks only for its suggested minimum and resolves against the
        // spec as usual.
        if (this.progressDrawable == null) {
            this.drawableWidth = -1;
            this.drawableHeight = -1;
            resizeWidth = false;
            resizeHeight = false;
            desiredWidth = 0;
            desiredHeight = 0;
        } else {
            desiredWidth = this.drawableWidth;
            desiredHeight = this.drawableHeight;
            if (desiredWidth <= 0) {
                desiredWidth = 1;
            }
            if (desiredHeight <= 0) {
                desiredHeight = 1;
            }
            // With a drawable, any side not fixed by EXACTLY is sized from the drawable's
            // intrinsic size, at least 1 px.
            resizeWidth = widthMode != 1073741824;
            resizeHeight = heightMode != 1073741824;
        }
        int width;
        int height;
        if (!resizeWidth && !resizeHeight) {
            int maxWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
            int maxHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
            width = View.resolveSizeAndState(maxWidth, widthMeasureSpec, 0);
            height = View.resolveSizeAndState(maxHeight, heightMeasureSpec, 0);
        } else {
            width = measureDimension(desiredWidth, Integer.MAX_VALUE, widthMeasureSpec);
            height = measureDimension(desiredHeight, Integer.MAX_VALUE, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
        // Example: a 100 x 100 drawable in a 200 x 150 view scales by 2 and 1.5. When
        // drawableWidth is -1 and the sizes differ, neither branch runs and the matrix is kept.
        if (this.drawableWidth == getMeasuredWidth() && this.drawableHeight == getMeasuredHeight()) {
            this.drawableMatrix = null;
        } else if (this.drawableWidth > 0 && this.drawableHeight > 0) {
            Matrix matrix = this.drawableMatrix;
            if (matrix == null) {
                matrix = new Matrix();
                matrix.setScale(((float) getMeasuredWidth()) / ((float) this.drawableWidth), ((float) getMeasuredHeight()) / ((float) this.drawableHeight));
                this.drawableMatrix = matrix;
            } else if (matrix != null) {
                matrix.setScale(((float) getMeasuredWidth()) / ((float) this.drawableWidth), ((float) getMeasuredHeight()) / ((float) this.drawableHeight));
            }
        }

        if (this.useGradient) {
            // Compares against the size cached by the previous measure, so this must run before
            // the cache is updated below.
            if (!(getMeasuredWidth() == this.measuredWidth && getMeasuredHeight() == this.measuredHeight && this.gradient != null)) {
                this.gradient = new LinearGradient(0.0f, (float) getMeasuredHeight(), (float) getMeasuredWidth(), 0.0f, this.gradientStart, this.gradientEnd, Shader.TileMode.CLAMP);
            }
        } else {
            this.gradient = null;
        }
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
    }

    /**
     * Overwrites the cached size that onDraw uses for ring geometry and that onMeasure compares
     * against when deciding whether to rebuild the gradient.
     */
    public final void setMHeight$app_release(int height) {
        measuredHeight = height;
    }

    public final void setMWidth$app_release(int width) {
        measuredWidth = width;
    }

    /**
     * Clamped to 0..1. postInvalidate schedules the redraw and may be called off the UI thread.
     */
    public final void setProgress(float value) {
        if (value < 0) {
            value = 0.0f;
        }
        if (value > 1) {
            value = 1.0f;
        }
        progress = value;
        postInvalidate();
    }

    public final void setProgressMaxRes(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);

        if (!Intrinsics.areEqual(drawable, progressDrawable)) {
            progressDrawable = drawable;
            if (drawable != null) {
                // Bounds are set to the intrinsic size, and onMeasure's matrix then scales that to
                // the view.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // A new layout is requested only when the intrinsic size changed, since onMeasure
                // derives the desired size and scale from it.
                if (!(intrinsicWidth == drawableWidth && intrinsicHeight == drawableHeight)) {
                    drawableWidth = intrinsicWidth;
                    drawableHeight = intrinsicHeight;
                    requestLayout();
                }
            }
            invalidate();
        }
    }

}

/*
 * Draws a horizontal rounded progress bar: a full-width base track in one color, then a filled bar
 * whose length follows currentProgress against maxProgress. The filled bar uses a left-to-right
 * linear gradient and is overlaid with slanted stripes clipped to its rounded outline. Colors,
 * stripe size and corner radius are read from XML attributes once, at construction. updateProgress
 * or the two setters change the values and request a redraw. One Paint is shared and reset before
 * each drawing phase, so each setup method must run just before the shape it styles.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class CommonProgressBar extends View {

    private final Paint paint = new Paint();

    private float maxProgress = 100.0f; // 最大进度值
    private int baseColor;  // 底色
    private int gradientStartColor;  // 渐变色
    private int gradientEndColor;
    private LinearGradient gradient;
    /**
     * Progress value, not pixels, that the cached gradient was built for; applyGradient rebuilds
     * the gradient only when this changes.
     */
    private float lastGradientWidth = 0.0f;
    private int stripeColor;
    private float stripeHeight;     // 条纹的高度
    private float stripeWidth;
    private float cornerRadius;

    Path stripePath = new Path();
    Path clipPath = new Path();

    public CommonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void setupBasePaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(baseColor);
    }

    private void applyGradient(float gradientWidth) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Example: progress 50 of max 100 on a 400 px view gives a gradient ending at x=200, and
        // CLAMP holds the end color for any pixels past it.
        if (gradient == null || lastGradientWidth != gradientWidth) {
            lastGradientWidth = gradientWidth;
            gradientWidth = gradientWidth / maxProgress * getWidth();
            // 宽度为0时使用默认宽度
            if (gradientWidth == 0f) {
                gradientWidth = 20f;
            }
            gradient = new LinearGradient(0, 0, gradientWidth, getHeight(),
                    this.gradientStartColor, this.gradientEndColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);
    }

    private void setupStripePaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(stripeColor);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CommonProgressBar);
            baseColor = typedArray.getColor(0, baseColor);
            gradientStartColor = typedArray.getColor(2, gradientStartColor);
            gradientEndColor = typedArray.getColor(1, gradientEndColor);
            stripeColor = typedArray.getColor(3, stripeColor);
            stripeWidth = typedArray.getDimension(5, stripeWidth);
            stripeHeight = typedArray.getDimension(4, stripeHeight);
            // Corner radius reuses the stripe height, so when that attribute is absent both stay 0
            // and the corners are square.
            cornerRadius = stripeHeight;
            typedArray.recycle();
        }
    }

    public void updateProgress(float newMaxProgress, float newProgress) {
        // Max is set first so the clamp in setCurrentProgress compares against the new max.
        setMaxProgress(newMaxProgress);
        setCurrentProgress(newProgress);
        invalidate();
    }


    public float getCurrentProgress() {
        return currentProgress;
    }

    private float currentProgress = 0.0f; // 当前进度值

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        setupBasePaint();
        canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius, paint);

        float cornerDiameter = cornerRadius * 2;
        float progress = currentProgress;
        // Zero or negative progress draws only the track, since setCurrentProgress clamps only
        // from above.
        if (progress > 0) {
            // 接近最大值但未满时，按最大值的 99% 绘制
            if (progress > maxProgress * 0.99f && progress < maxProgress) {
                progress = maxProgress * 0.99f;
            }

            // 有进度值的绘制
            applyGradient(progress);
            // The bar always includes one full corner diameter, so even tiny progress shows a
            // complete rounded cap; e.g. width 300, radius 10, progress 50 of 100 gives 20 + 0.5 ×
            // 280 = 160 px.
            float barLength = cornerDiameter + (progress / maxProgress) * (width - cornerDiameter);
            canvas.drawRoundRect(0, 0, barLength, height, cornerRadius, cornerRadius, paint);

            // 绘制条纹
            setupStripePaint();
            float stripeSpan = stripeWidth * 2.4f;  // 每个条纹的水平跨度为条纹宽度的 2.4 倍
            // 条纹的步长设为 0.9 倍跨度
            float gap = stripeSpan * 0.9f;

            // Example: stripeWidth 10 gives span 24 and step 21.6, so a 160 px bar needs ceil(7.4)
            // = 8 stripes, with the last one trimmed by the clip.
            float stripeLength = barLength / gap;
            int stripesCount = gap > 0 ? (int) Math.ceil(stripeLength) : 0;  // 无条纹宽度时不画条纹
            float left = 0;

            // 更新裁剪路径
            clipPath.reset();
            clipPath.addRoundRect(0, 0, barLength, height, cornerRadius, cornerRadius, Path.Direction.CW);

            for (int i = 0; i < stripesCount; i++) {
                stripePath.reset();
                // Each stripe is a parallelogram rising from y=stripeHeight at left to y=0 at
                // left+stripeSpan, leaning right.
                stripePath.moveTo(left, stripeHeight);
                stripePath.lineTo(left + stripeWidth, stripeHeight);
                stripePath.lineTo(left + stripeSpan, 0);
                stripePath.lineTo(left + stripeSpan - stripeWidth, 0);
                stripePath.close();

                // 剪切条纹路径
                stripePath.op(clipPath, Path.Op.INTERSECT);

                canvas.drawPath(stripePath, paint);
                left += gap;
            }
        }
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        // Only the upper bound is enforced; values above max become max.
        if (this.currentProgress > maxProgress) {
            this.currentProgress = maxProgress;
        }
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();  // 重新绘制组件
    }
}

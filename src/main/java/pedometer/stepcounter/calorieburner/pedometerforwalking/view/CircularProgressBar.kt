/*
 * Draws a full background circle and over it an arc for progress out of maxProgress, starting from
 * the top. Both paints share one stroke width. Colors come from setColors or from the single-color
 * setters.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import utils.isRtl

class CircularProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var progress = 0f
    private var maxProgress = 100f
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    /**
     * True in RTL layouts. When true, onDraw sweeps a positive angle, which is clockwise on the
     * canvas; otherwise it sweeps a negative angle.
     */
    private val isClockwise by lazy { context.isRtl() }

    private val progressWidth: Float by lazy {
        resources.getDimension(R.dimen.cm_dp_6)
    }

    @Keep
    private var progressBgColor: Int = 0xffcccccc.toInt()

    @Keep
    private var progressColor: Int = 0xff0000ff.toInt()

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    init {
        bgPaint.color = progressBgColor
        progressPaint.color = progressColor
        progressPaint.strokeWidth = progressWidth
        bgPaint.strokeWidth = progressWidth
    }

    fun setColors(progressColor: Int, bgColor:Int) {
        this.progressColor = progressColor
        progressPaint.color = progressColor
        this.progressBgColor = bgColor
        bgPaint.color = bgColor
        invalidate()
    }

    /**
     * No clamping is done: progress at or above maxProgress gives a sweep of 360 degrees or more,
     * which drawArc renders as a full ring.
     */
    fun setProgressAndMax(progress: Float, maxProgress: Float) {
        this.progress = progress
        this.maxProgress = maxProgress
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        // Subtracting half the stroke keeps the ring inside the view: a width of 200px with an
        // 18px stroke gives radius 91, so the outer edge lands at 100. Only width is used, so in a
        // view taller than it is wide the ring is centred vertically.
        val radius = width / 2f - progressWidth / 2
        // 绘制背景圆环
        canvas.drawCircle(centerX, centerY, radius, bgPaint)
        // 计算进度角度
        val sweepAngle = 360 * (progress) / maxProgress
        // Allocated on each draw, which is why DrawAllocation is suppressed.
        val rect = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        // 绘制进度
        if (isClockwise) {
            canvas.drawArc(
                rect, 270f, sweepAngle, false, progressPaint
            )
        } else {
            canvas.drawArc(
                rect, 270f, -sweepAngle, false, progressPaint
            )
        }
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }
    @Keep
    fun setProgressBgColor(progressBgColor: Int) {
        this.progressBgColor = progressBgColor
        bgPaint.color = progressBgColor
        // postInvalidate rather than invalidate, so these setters also work when called off the UI
        // thread.
        postInvalidate()
    }
    @Keep
    fun setProgressColor(color: Int) {
        this.progressColor = color
        progressPaint.color = color
        postInvalidate()
    }

}

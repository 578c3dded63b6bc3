/*
 * Paints a decorative background: the view is clipped to a rectangle with rounded top corners,
 * translucent rounded squares are tiled on a canvas rotated by -15 degrees, and a diagonal
 * gradient covers it all. The tile size and the gradient are read from the view's size once, on
 * the first draw, through lazy properties.
 */
package steptracker.stepcounter.pedometer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import pedometer.stepcounter.calorieburner.pedometerforwalking.R

class EmotionalLnquiryBgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val whitePaint: Paint by lazy {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.white_6)
        paint
    }
    private val rect = RectF()
    private val cornerRadius: Float by lazy {
        context.resources.getDimension(R.dimen.cm_dp_24)
    }
    private val rectRadius: Float by lazy {
        context.resources.getDimension(R.dimen.cm_dp_5)
    }
    /**
     * One sixth of the height, so a 120 px tall view gives 20 px tiles.
     */
    private val rectWidth: Float by lazy {
        height / 6F
    }
    private val path = Path()
    private val extraTiles = 2
    private val shadowPaint: Paint by lazy {
        val paint = Paint()
        paint.isAntiAlias = true
        // Runs from the bottom-left corner to the top-right corner.
        paint.shader = LinearGradient(
            0F,
            height.toFloat(),
            width.toFloat(),
            0F,
            ContextCompat.getColor(context, R.color.color_359eff_15),
            ContextCompat.getColor(context, R.color.color_0368ff_62),
            Shader.TileMode.CLAMP
        )
        paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width
        val height = height

        path.reset()
        // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        path.addRoundRect(
            0F,
            0F,
            width.toFloat(),
            height.toFloat(),
            floatArrayOf(
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                0F,
                0F,
                0F,
                0F
            ),
            Path.Direction.CW
        )
        // The clip is set before save(), so it stays in place after restore() and also bounds the
        // gradient.
        canvas.clipPath(path)
        canvas.save()
        canvas.rotate(-15F)
        // Grid of rounded tiles, extended past the edges so the rotated pattern covers the view
        val n = (height.toFloat() / rectWidth / 2).toInt() + extraTiles * 2
        val m = (width / rectWidth / 2).toInt() + extraTiles * 2
        for (i in -extraTiles until n + extraTiles) {
            for (j in -extraTiles until m + extraTiles) {
                val left = j * rectWidth + j * rectWidth
                val top = i * rectWidth + i * rectWidth
                val right = left + rectWidth
                val bottom = top + rectWidth
                rect.set(left, top, right, bottom)
                canvas.drawRoundRect(rect, rectRadius, rectRadius, whitePaint)
            }
        }
        // This removes only the rotation, so the gradient is drawn aligned with the view's axes.
        canvas.restore()
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), shadowPaint)
    }
}

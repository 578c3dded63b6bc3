/*
 * Fills the view with a top-to-bottom fade from transparent to opaque, white in light mode and
 * black in dark mode, reaching full opacity at 60% of the height. The gradient shader is cached
 * and rebuilt in onDraw only when it has been cleared or the size has changed. A configuration
 * change re-reads the theme through ThemeUtils.isDarkMode, clears the shader and redraws.
 */
package steptracker.stepcounter.pedometer.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import utils.ThemeUtils

class RemoveAdShaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var shader: LinearGradient? = null

    private var viewWidth = 0
    private var viewHeight = 0
    private val paint = Paint()
    /**
     * Positions are fractions of the height, and the array must hold as many entries as each color
     * array (ten).
     */
    private val stops = floatArrayOf(
        0f, 0.11f, 0.21f, 0.27f, 0.33f, 0.39f, 0.44f, 0.51f, 0.6f, 1f
    )

    /**
     * Alpha climbs to 255 at stop 0.6 and stays opaque below that; at 0.33 of the height it is 76.
     */
    private val lightColors = intArrayOf(
        Color.argb(0, 255, 255, 255),
        Color.argb(12, 255, 255, 255),
        Color.argb(51, 255, 255, 255),
        Color.argb(63, 255, 255, 255),
        Color.argb(76, 255, 255, 255),
        Color.argb(114, 255, 255, 255),
        Color.argb(153, 255, 255, 255),
        Color.argb(229, 255, 255, 255),
        Color.argb(255, 255, 255, 255),
        Color.argb(255, 255, 255, 255),
    )

    private val darkColors = intArrayOf(
        Color.argb(0, 0, 0, 0),
        Color.argb(12, 0, 0, 0),
        Color.argb(51, 0, 0, 0),
        Color.argb(63, 0, 0, 0),
        Color.argb(76, 0, 0, 0),
        Color.argb(114, 0, 0, 0),
        Color.argb(153, 0, 0, 0),
        Color.argb(229, 0, 0, 0),
        Color.argb(255, 0, 0, 0),
        Color.argb(255, 0, 0, 0),
    )

    private var dark = false

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        dark = ThemeUtils.isDarkMode(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        dark = ThemeUtils.isDarkMode(context)
        shader = null
        postInvalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val vw = width
        val vh = height
        // The shader is also rebuilt on the first draw and whenever the width or height differs
        // from the cached values.
        if (shader == null || viewWidth != vw || viewHeight != vh) {
            shader = LinearGradient(
                0f,
                0f,
                0f,
                vh.toFloat(),
                if (dark) darkColors else lightColors,
                stops,
                Shader.TileMode.CLAMP
            )
            viewWidth = vw
            viewHeight = vh
            paint.shader = shader
        }
        canvas.drawRect(0f, 0f, vw.toFloat(), vh.toFloat(), paint)
    }

    /**
     * Only stores the flag; the change shows once the shader is next rebuilt, after a size or
     * configuration change.
     */
    fun setDark(dark: Boolean) {
        this.dark = dark
    }
}

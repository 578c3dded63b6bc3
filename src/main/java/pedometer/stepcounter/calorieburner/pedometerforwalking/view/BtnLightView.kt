/*
 * Clips its children to rounded corners and overlays an image that sweeps across in a loop,
 * mirrored in RTL layouts. The companion pairs that sweep with a pulse animator on the frame and
 * on a button view. It keeps each pulse animator in the view's tag so stopContinueBtnAnim can
 * cancel it, and it stops everything at the lifecycle owner's onStop.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import strings.StringDecryptor
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import utils.isRtl

class BtnLightView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val isRtl: Boolean by lazy { context.isRtl() }
    private var animator: ObjectAnimator? = null
    private var isAnimating = false
    private val clipPath = Path()
    private val clipRect = RectF()
    private val lightViewId = View.generateViewId()

    /**
     * In RTL, scaleX of -1 mirrors the image. MATCH_PARENT height with adjustViewBounds lets its
     * width follow the image's aspect ratio.
     */
    private val lightView: AppCompatImageView by lazy {
        AppCompatImageView(context).apply {
            id = lightViewId
            visibility = INVISIBLE
            setImageResource(R.drawable.ic_button_light)
            scaleX = if (this@BtnLightView.isRtl) -1f else 1f
            adjustViewBounds = true
            layoutParams =
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * True from the moment startLightAnim is called, even before the posted sweep creates the
     * animator, and false again only after stopLightAnim clears both.
     */
    fun isAnimating(): Boolean {
        return animator?.isRunning == true || animator != null || isAnimating
    }

    init {
        elevation = 0f
        addView(lightView)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The clip is rebuilt on every draw so it tracks size changes, and children drawn inside
        // save/restore cannot paint past the rounded corners.
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        val radius = resources.getDimension(R.dimen.cm_dp_12)
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    fun startLightAnim() {
        isAnimating = true
        // Posted so the sweep reads measured widths after the current layout work rather than at
        // call time.
        post {
            startLightSweep()
        }
    }

    fun stopLightAnim() {
        animator?.cancel()
        animator = null
        isAnimating = false
    }

    private fun startLightSweep() {
        val properties: PropertyValuesHolder;
        if (isRtl) {
            // RTL starts at the right edge and animates from the light's width to minus the frame
            // width, mirroring the LTR path.
            lightView.translationX = measuredWidth.toFloat()
            properties = PropertyValuesHolder.ofFloat(
                StringDecryptor.decrypt("", ""),
                lightView.measuredWidth.toFloat(),
                -measuredWidth.toFloat()
            )
        } else {
            // LTR runs from just off the left edge to the right edge: with a 60px light and a
            // 300px frame, -60 to 300 each second, repeating until cancelled.
            lightView.translationX = -lightView.measuredWidth.toFloat()
            properties = PropertyValuesHolder.ofFloat(
                StringDecryptor.decrypt("", ""),
                -lightView.measuredWidth.toFloat(),
                measuredWidth.toFloat()
            )
        }
        lightView.visibility = VISIBLE
        animator = ObjectAnimator.ofPropertyValuesHolder(lightView, properties).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    companion object {

        fun playContinueBtnAnim(lifecycleOwner: LifecycleOwner, lightIv: BtnLightView?, continueBtnIv: View?) {
            continueBtnIv ?: return
            lightIv ?: return
            // Returning here keeps a second call from stacking another set of animators.
            if (lightIv.isAnimating()) {
                return
            }
            lightIv.startLightAnim()
            continueBtnIv.scaleX = 1f
            continueBtnIv.scaleY = 1f
            // Both holders pulse 1 to 1.05 and back. The button and the frame share them, each
            // starting half a second late and repeating forever.
            val pv = PropertyValuesHolder.ofFloat(StringDecryptor.decrypt("", ""), 1f, 1.05f, 1f)
            val pv2 = PropertyValuesHolder.ofFloat(StringDecryptor.decrypt("", ""), 1f, 1.05f, 1f)
            val continueBtnAnim = ObjectAnimator.ofPropertyValuesHolder(continueBtnIv, pv, pv2)
            continueBtnAnim.duration = 1000
            continueBtnAnim.repeatCount = -1
            continueBtnAnim.startDelay = 500
            continueBtnAnim.start()
            // The tag holds the animator so stopContinueBtnAnim can cancel it later, and it
            // replaces any earlier tag value.
            continueBtnIv.tag = continueBtnAnim
            val lightIvAnim = ObjectAnimator.ofPropertyValuesHolder(lightIv, pv, pv2)
            lightIvAnim.duration = 1000
            lightIvAnim.repeatCount = -1
            lightIvAnim.startDelay = 500
            lightIvAnim.start()
            lightIv.tag = lightIvAnim
            lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                    stopContinueBtnAnim(lightIv, continueBtnIv)
                }
            })
        }

        fun stopContinueBtnAnim(lightIv: BtnLightView?, continueBtnIv: View?) {
            lightIv?.stopLightAnim()
            (lightIv?.tag as? ObjectAnimator)?.cancel()
            lightIv?.tag = null
            (continueBtnIv?.tag as? ObjectAnimator)?.cancel()
            continueBtnIv?.tag = null
        }
    }
}

/*
 * Sweeps a slanted shine band across the image view. A Timer task, scheduled 800 ms after start,
 * advances frame every frameDelay ms and posts to a Handler that invalidates the view. onDraw maps
 * frame to the offset of a rotated gradient drawn over the image. Each run stops after frameCount
 * frames; start or resume begins another run, and stop or detach cancel the timer. A view tag of
 * "off" disables the drawing.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class description: 闪亮的图片
 * <br>
 */
public class SlideShineImageView extends AppCompatImageView
{
	private int frameDelay;
	private boolean running;
	private boolean animateEnabled;
	private Timer timer;
	private Handler handler;
	private Paint paint;
	/**
	 * frame is written by the timer thread and read by onDraw on the UI thread.
	 */
	private int frame;
	private int frameCount;
	private int shineWidth;
	private int lastWidth;
	private Matrix shaderMatrix;
	private boolean attached;

	public SlideShineImageView(Context context,
	                           AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShineImageView(Context context,
	                           AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.timer = null;
		this.lastWidth = 0;
		this.frame = 0;
		this.frameDelay = 30;
		this.frameCount = 30;
		this.shineWidth = 150;
		this.running = true;
		this.attached = false;
		this.animateEnabled = true;
		// The Handler is bound to the constructing thread's looper, so invalidate runs there
		// rather than on the timer thread.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				SlideShineImageView.this.invalidate();
			}
		};
		if ("off".equals(getTag())) {
			animateEnabled = false;
		}
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	private void stopTimer() {
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The matrix is rebuilt only when the width changes: it translates down by the width, then
	 * rotates -40° so the band slants.
	 */
	private void setMatrix(int width) {
		if (shaderMatrix == null || width != lastWidth) {
			shaderMatrix = new Matrix();
			shaderMatrix.setTranslate(0.0F, (float) width);
			shaderMatrix.preRotate(-40.0F);
			lastWidth = width;
		}

	}

	public void stop() {
		this.stopTimer();
	}

	public void resume() {
		if (attached) {
			start();
		}

	}

	/**
	 * Any previous timer is cancelled before a new one is scheduled with an 800 ms delay.
	 */
	public void start() {
		if (animateEnabled) {
			running = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			timer = new Timer();
			running = true;
			timer.schedule(new SlideShineImageView.ShineTask(),
					800L);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		start();
		attached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animateEnabled) {
			// Frame 1 maps to step 0 and frame 30 to step 29. stepWidth uses the shineWidth left
			// by the previous draw, which starts at 150. For a width of 400, later draws use
			// shineWidth 100, giving stepWidth (400 + 200) / 30 = 20 and offsets up to 580.
			int step = (frame - 1) % frameCount;
			float stepWidth =
					 ((float) getWidth() + 2.f * (float)
							this.shineWidth) / (float) frameCount;

			this.shineWidth = getWidth() / 4;
			setMatrix(getWidth());
			float offset = stepWidth * step;
			// The outer stops share one color and the middle stop another, so the band is
			// shineWidth wide. drawPaint then fills the whole canvas with it over the image.
			LinearGradient gradient = new LinearGradient(shineWidth + offset,
					0.0F, offset, 0.0F, new int[]{
					16448250, -2131035398, 16448250}, new float[]{0.0F,
					0.5F, 1.0F}, Shader.TileMode.CLAMP);
			gradient.setLocalMatrix(this.shaderMatrix);
			this.paint.setShader(gradient);
			canvas.drawPaint(this.paint);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setShowAnimate(boolean show) {
		this.animateEnabled = show;
	}

	/**
	 * Runs on the Timer thread and drives one sweep of frames.
	 */
	class ShineTask extends TimerTask
	{

		@Override
		public void run() {
			while (running) {
				try {
					++frame;
					Thread.sleep((long) frameDelay);
					// One full sweep done: stop the animation loop
					if (frame > 0 && frame % frameCount == 0) {
						frame = frameCount;
						break;
					}

					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}

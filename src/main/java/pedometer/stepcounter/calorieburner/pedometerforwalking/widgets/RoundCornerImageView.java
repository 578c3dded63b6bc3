/*
 * Clips the image view's drawing to a rounded rectangle. The corner radius and a top-only flag
 * come from styled attributes, and the constructor turns them into an eight-value radii array
 * once. onSizeChanged rebuilds the clip path to the view's new bounds, and onDraw applies that
 * path before the image is drawn.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class RoundCornerImageView extends AppCompatImageView
{
	private Path clipPath;
	private RectF bounds;
	private float radius;
	private float[] cornerRadii;
	private boolean topOnly;

	public RoundCornerImageView(Context context,
	                            AttributeSet attrs) {
		this(context, attrs, 0);
		clipPath = new Path();
	}

	public RoundCornerImageView(Context context,
	                            AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		clipPath = new Path();
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView,
				defStyleAttr, 0);
		// The radius attribute at index 0 defaults to 12 px and is reduced by 1.5, then clamped at
		// zero. For example, 12 becomes 10.5, while 1 becomes 0 rather than -0.5.
		float
				dimension = array.getDimension(0, 12.f);
		topOnly = array.getBoolean(1, false);
		clipPath = new Path();
		dimension -= 1.5F;
		radius = dimension;
		if (dimension < 0.0F) {
			radius = 0.0F;
		}

		bounds = new RectF();
		updateCornerRadii();
		array.recycle();
	}

	/**
	 * Path radii arrays hold an x/y pair per corner, in the order top-left, top-right,
	 * bottom-right, bottom-left. Setting only indices 0–3 therefore rounds just the two top
	 * corners.
	 */
	private void updateCornerRadii() {
		if (topOnly) {
			// Only the top-left and top-right corners are rounded
			float[] topRadii = new float[8];
			topRadii[0] = (float) radius;
			topRadii[1] = (float) radius;
			topRadii[2] = (float) radius;
			topRadii[3] = (float) radius;
			topRadii[4] = 0.0F;
			topRadii[5] = 0.0F;
			topRadii[6] = 0.0F;
			topRadii[7] = 0.0F;
			cornerRadii = topRadii;
		} else {
			float[] allRadii = new float[8];
			allRadii[0] = (float) radius;
			allRadii[1] = (float) radius;
			allRadii[2] = (float) radius;
			allRadii[3] = (float) radius;
			allRadii[4] = (float) radius;
			allRadii[5] = (float) radius;
			allRadii[6] = (float) radius;
			allRadii[7] = (float) radius;
			cornerRadii = allRadii;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping comes before super.onDraw so that the image itself is cut to the rounded shape.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h,
	                             int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The clip rectangle always spans the whole view, so the path must be rebuilt whenever the
		// size changes.
		bounds.set(0.f, 0.f,
				(float) w, (float) h);
		clipPath.reset();
		clipPath.addRoundRect(bounds, cornerRadii,
				Path.Direction.CW);
	}
}

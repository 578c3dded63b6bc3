/*
 * Clips everything the superclass draws to a rectangle whose four corners each have their own
 * radius, read from layout attributes at construction. draw rebuilds the rounded path from the
 * current size each time. It clips the canvas before handing off to the superclass.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import fh.c_2;

import app.lifecycle.AttributeIds;

/**
 * 支持圆角裁剪的模糊视图
 */
public final class RoundedBlurView extends c_2 {
    /**
     * Radii in pixels; a missing attribute gives 0, which leaves that corner square.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;

  public RoundedBlurView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }


    public RoundedBlurView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray array = context.obtainStyledAttributes(attrs, AttributeIds.roundedBlurView);
        // Indices follow the attribute array order: 2 top-left, 3 top-right, 0 bottom-right, 1
        // bottom-left.
        topLeftRadius = array.getDimension(2, 0);
        topRightRadius = array.getDimension(3, 0);
        bottomRightRadius = array.getDimension(0, 0);
        bottomLeftRadius = array.getDimension(1, 0);
        array.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        final Path path = new Path();
        // addRoundRect takes an x and a y radius per corner, clockwise from top-left, so each
        // value appears twice to make circular corners.
        float[] radius = new float[]{
                topLeftRadius,
                topLeftRadius,
                topRightRadius,
                topRightRadius,
                bottomRightRadius,
                bottomRightRadius,
                bottomLeftRadius,
                bottomLeftRadius
        };
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                radius,
                Path.Direction.CW
        );
        // The clip is set before super.draw so all later drawing is cut to the rounded shape.
        canvas.clipPath(path);
        super.draw(canvas);
    }
}

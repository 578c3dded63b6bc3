/*
 * Clips a ConstraintLayout's own drawing and its children to a rounded rectangle whose radius, in
 * dp, comes from the tag or from setRadius. updateClipPath builds the path from the current size
 * and density, and both onDraw and dispatchDraw clip to it between save and restoreToCount.
 * pathDirty is true once the path has been built. onMeasure clears it and posts an invalidate, so
 * the path is rebuilt at the next draw after a measure pass.
 */
package com.zaldadex.stepcounter.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Used to round the corners of a ConstraintLayout
 * Takes the radius from the tag property
 * Uses canvas.clipPath, falling back to software rendering below API 18
 */
public class CornerConstraintLayout extends ConstraintLayout {
    RectF bounds = new RectF();
    Path clipPath= new Path();
    private float density;
    /**
     * Radius in dp, 16 unless the tag parses; it is multiplied by density when the path is built.
     */
    private float cornerRadius = 16;
    private boolean pathDirty = false;
    public CornerConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);

        density = context.getResources().getDisplayMetrics().density;
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run so its clip
        // applies.
        setWillNotDraw(false);

        readRadiusFromTag();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void readRadiusFromTag() {
        Object tag = getTag();
        if (!(tag instanceof String))
            return;

        String tagValue = (String)tag;
        if (TextUtils.isEmpty(tagValue))
            return;

        try {
            // Only integer strings are accepted: a tag of "12" gives 12 dp, while "12.5" or
            // non-numeric text throws, is ignored, and leaves the default.
            cornerRadius = Integer.parseInt(tagValue);
        } catch (Exception e) {}
    }

    private void updateClipPath(){
      if (pathDirty){
          return;
      }
        int width = getWidth();
        int height = getHeight();
        bounds.set(0, 0, width, height);
        clipPath.reset();
        float radius = cornerRadius * density;
        // Caps the radius at the smaller side: 16 dp at density 3 is 48 px, which becomes 40 in a
        // 40-px-high layout.
        float maxRadius = Math.min(width, height);
        if (radius > maxRadius) {
            radius = maxRadius;
        }
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        pathDirty = true;
    }

    @Override
    public void dispatchDraw(Canvas canvas){
        updateClipPath();
        int checkpoint = canvas.save();
        try{
            // A clipPath failure is swallowed, so children still draw, only unclipped.
            canvas.clipPath(clipPath);
        } catch (Throwable e) {}
        super.dispatchDraw(canvas);

        // Restoring to the saved count removes the clip so it does not affect later drawing on the
        // same canvas.
        if (checkpoint >= 1)
            canvas.restoreToCount(checkpoint);
    }
    @Override
    public void onDraw(Canvas canvas){
        updateClipPath();
        int checkpoint = canvas.save();

        try {
            canvas.clipPath(clipPath);
        } catch (Throwable e) { }
        super.onDraw(canvas);

        if (checkpoint >= 1)
            canvas.restoreToCount(checkpoint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(pathDirty){
            pathDirty = false;
            postInvalidate();
        }
    }

    /**
     * The new value takes effect the next time updateClipPath rebuilds the path, which happens
     * after a measure pass.
     */
    public void setRadius(float radius) {
        cornerRadius = radius;
    }
}

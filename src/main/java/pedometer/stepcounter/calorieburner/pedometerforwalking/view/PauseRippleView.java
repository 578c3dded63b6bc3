/*
 * Draws one filled rounded rectangle, in a fixed color and with a corner radius from resources. It
 * grows from a target-size box centered in the view out to the view's full bounds as progress
 * rises from 0 to 100. setTargetSize must be called with nonzero sizes before anything is drawn;
 * setProgress then drives the growth and triggers a redraw.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class PauseRippleView extends View {
    private float targetWidth, targetHeight;
    private float progress = 0;

    int rippleColor = 0;
    Paint paint;
    float cornerRadius = 0; // 圆角半径

    public PauseRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        rippleColor = ContextCompat.getColor(getContext(), R.color.color_0085ff);
        paint.setColor(rippleColor);
        paint.setAntiAlias(true);
        cornerRadius = getContext().getResources().getDimension(R.dimen.cm_dp_100);
    }

    // 设置目标大小的方法
    public void setTargetSize(float width, float height) {
        // Does not invalidate; the new size shows on the next redraw, such as the one setProgress
        // requests.
        this.targetWidth = width;
        this.targetHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (targetWidth == 0 || targetHeight == 0) {
            return;
        }

        int totalWidth = getWidth();
        int totalHeight = getHeight();

        float left = (totalWidth - targetWidth) / 2;
        float top = (totalHeight - targetHeight) / 2;
        // Example: view width 400 and target 200 give left 100; progress 50 shrinks the inset to
        // 50, and progress 100 shrinks it to 0, covering the full width.
        float insetLeft = left - (progress / 100) * left;
        float insetTop = top - (progress / 100) * top;

        canvas.drawRoundRect(insetLeft, insetTop, totalWidth - insetLeft, totalHeight - insetTop, cornerRadius, cornerRadius, paint);
    }

    // 外部调用的方法来更新progress
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();  // 刷新视图
    }

}

/*
 * Dims the whole view except a circular hole over a target view, and places an optional first
 * child as an arrowed bubble next to that hole. updatePath builds one even-odd path and also lays
 * out the child. onMeasure, onLayout, setTarget, setContent and the target's layout changes clear
 * the dirty flag so that the next call rebuilds. Touches inside the circle are left unconsumed.
 * The target is held weakly, and its listener is removed on dismiss, on detach or when a new
 * target is set.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import java.lang.ref.WeakReference;

/**
 * 圆形区域引导遮罩
 */
public class CircleSpotlightView extends ViewGroup implements View.OnLayoutChangeListener {

    private Paint overlayPaint;
    private WeakReference<View> targetRef = null;

    private Path holePath;
    private float centerX;
    private float centerY;
    private float radius;
    private float extraRadius = 0F;
    /**
     * Despite its name, true means holePath is current and updatePath returns at once; every
     * change sets it false to force a rebuild.
     */
    private boolean dirty = false;

    private int viewWidth;
    private int viewHeight;
    private int bubbleX;
    private int bubbleY;
    /**
     * Arrow height and base width in pixels; it starts at 10dp and setContent replaces it.
     */
    float arrowSize;
    float arrowCorner;

    public CircleSpotlightView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        overlayPaint = new Paint();
        overlayPaint.setColor(0x99000000);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowSize = 10 * getResources().getDisplayMetrics().density;
        holePath = new Path();
    }

    private void clearTarget() {
        if (targetRef != null && targetRef.get() != null) {
            targetRef.get().removeOnLayoutChangeListener(this);
        }
        targetRef = null;
    }

    /**
     * Builds holePath in this view's coordinates and, as a side effect, lays out the child; it
     * runs from both onMeasure and onDraw.
     */
    private void updatePath() {
        if (dirty) return;
        dirty = true;
        holePath.reset();
        holePath.moveTo(0, 0);
        holePath.rLineTo(viewWidth, 0);
        holePath.rLineTo(0, viewHeight);
        holePath.rLineTo(-viewWidth, 0);
        holePath.close();
        View target = targetRef == null ? null : targetRef.get();
        if (target == null) {
            holePath.setFillType(Path.FillType.EVEN_ODD);
            return;
        }
        Rect vr = new Rect();
        // An invisible target leaves only the rectangle, so everything is dimmed, and the flag is
        // cleared so the next draw retries.
        if (!target.getGlobalVisibleRect(vr)) {
            dirty = false;
            return;
        }
        Rect vs = new Rect();
        getGlobalVisibleRect(vs);
        // Half the shorter visible side, e.g. 100 by 60 gives 30; extraRadius is added only above
        // API 19.
        if (Build.VERSION.SDK_INT <= 19) {
            radius = Math.min(vr.width(), vr.height()) / 2F;
        } else {
            radius = Math.min(vr.width(), vr.height()) / 2F + extraRadius;
        }
        centerX = vr.centerX() - vs.left;
        centerY = vr.centerY() - vs.top;
        holePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        holePath.close();
        View content = null;
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        if (content != null) {
            // Length of the near edge past the arrow, capped at one arrow size and by the room
            // right of the arrow's base; if it is not above arrowCorner, the corners stay square
            // until setContent sets arrowCorner again.
            float tlw = Math.min(arrowSize, viewWidth - centerX - arrowSize / 2);
            if (tlw <= arrowCorner) {
                arrowCorner = 0;
            }
            // The bubble goes above the circle when the center is in the lower half, and hrect is
            // -1 when the center is in the left half.
            int vrect = 1; //y轴方向
            if (centerY > viewHeight / 2) {
                vrect = -1;
            }
            int hrect = 1; //x轴方向
            if (centerX < viewWidth / 2) {
                hrect = -1;
            }
            float bubbleCenterY = centerY + radius * vrect;
            int w = content.getMeasuredWidth();
            int h = content.getMeasuredHeight();
            // With hrect 1 the bubble ends 1.5 arrows right of center: centerX 600, w 300 and
            // arrowSize 20 give bubbleX 330; with hrect -1 it starts 1.5 arrows left of center.
            bubbleX = (int) (centerX - (hrect == -1 ? arrowSize * 3 / 2 : w - arrowSize * 3 / 2));
            bubbleY = (int) (vrect == -1 ? bubbleCenterY - arrowSize - h : arrowSize + bubbleCenterY);
            content.layout(bubbleX, bubbleY, bubbleX + content.getMeasuredWidth(), bubbleY + content.getMeasuredHeight());
            // From the tip on the circle's edge, the horizontal steps sum to minus half an arrow
            // and the vertical steps to one arrow, so close() draws the arrow's second side and
            // the base is arrowSize wide.
            holePath.moveTo(centerX, bubbleCenterY);
            holePath.rLineTo(arrowSize / 2 * hrect, arrowSize * vrect);
            holePath.rLineTo((tlw - arrowCorner) * hrect, 0);
            holePath.rCubicTo(0, 0, arrowCorner * hrect, 0, arrowCorner * hrect, arrowCorner * vrect);
            holePath.rLineTo(0, (h - arrowCorner * 2) * vrect);
            holePath.rCubicTo(0, 0, 0, arrowCorner * vrect, -arrowCorner * hrect, arrowCorner * vrect);
            holePath.rLineTo((-w + arrowCorner * 2) * hrect, 0);
            holePath.rCubicTo(0, 0, -arrowCorner * hrect, 0, -arrowCorner * hrect, -arrowCorner * vrect);
            holePath.rLineTo(0, (-h + arrowCorner * 2) * vrect);
            holePath.rCubicTo(0, 0, 0, -arrowCorner * vrect, arrowCorner * hrect, -arrowCorner * vrect);
            holePath.rLineTo((w - arrowSize - tlw - arrowCorner) * hrect, 0);
            holePath.close();
        }
        holePath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void attachToWindow(Window window) {
        window.addContentView(this, new LayoutParams(-1, -1));
    }

    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        clearTarget();
    }

    public void setTarget(View target, float radius) {
        clearTarget();
        targetRef = new WeakReference<View>(target);
        target.addOnLayoutChangeListener(this);
        extraRadius = radius;
        dirty = false;
    }

    public void setContent(View view, float arrowSize, float arrowCorner) {
        removeAllViews();
        addView(view);
        this.arrowSize = arrowSize;
        this.arrowCorner = arrowCorner;
        dirty = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearTarget();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            updatePath();
            canvas.drawPath(holePath, overlayPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is not placed here; updatePath lays it out on the next build.
        dirty = false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        dirty = false;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        View content = null;
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        if (content != null) {
            // The child gets at most 90% of the width and half the height, e.g. 972 by 960 in a
            // 1080 by 1920 view.
            int mw = (int) (viewWidth * 0.90F);
            int mh = viewHeight / 2;
            content.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mh, MeasureSpec.AT_MOST));
        }
        dirty = false;
        updatePath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Inside the circle the event is not consumed here, so it can reach views underneath.
        boolean intercept = Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2) <= Math.pow(radius, 2);
        if (intercept) return false;
        return super.onTouchEvent(event);
    }

}

/*
 * Dims the view except a rounded rectangle around a target view, padded on every side, and draws a
 * filled bubble with an arrow behind an optional first child. updatePath rebuilds both paths and
 * lays out the child whenever the dirty flag has been cleared by onMeasure, onLayout, setTarget,
 * setContent or the target's layout changes. onDraw paints the bubble first and then the overlay,
 * whose even-odd path also cuts out the bubble so that it stays undimmed. Touches inside the
 * padded target bounds are left unconsumed.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import java.lang.ref.WeakReference;

/**
 * 圆角矩形区域引导遮罩
 */
public class RoundRectSpotlightView extends ViewGroup implements View.OnLayoutChangeListener {

    private Paint overlayPaint;
    private Paint bubblePaint;
    private WeakReference<View> targetRef = null;

    private Path highlightPath;
    private Path bubblePath;
    private float centerX;
    private float centerY;
    private float padding = 0F;
    private float cornerRadius = 0F;
    /**
     * True means both paths are current; updatePath returns at once until a change sets it false.
     */
    private boolean dirty = false;
    private boolean darkMode;

    private int viewWidth;
    private int viewHeight;
    private int bubbleX;
    private int bubbleY;
    float arrowSize;
    float arrowCorner;

    public RoundRectSpotlightView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        overlayPaint = new Paint();
        overlayPaint.setColor(0x99000000);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        bubblePaint = new Paint();
        bubblePaint.setColor(Color.WHITE);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bubblePaint.setStrokeCap(Paint.Cap.ROUND);
        bubblePaint.setStrokeJoin(Paint.Join.ROUND);

        arrowSize = 10 * getResources().getDisplayMetrics().density;
        highlightPath = new Path();
        bubblePath = new Path();
    }

    private void clearTarget() {
        if (targetRef != null && targetRef.get() != null) {
            targetRef.get().removeOnLayoutChangeListener(this);
        }
        targetRef = null;
    }

    private void updatePath() {
        if (dirty) return;
        dirty = true;
        highlightPath.reset();
        bubblePath.reset();
        highlightPath.moveTo(0, 0);
        highlightPath.rLineTo(viewWidth, 0);
        highlightPath.rLineTo(0, viewHeight);
        highlightPath.rLineTo(-viewWidth, 0);
        highlightPath.close();
        View target = targetRef == null ? null : targetRef.get();
        // With no live target the path holds only the rectangle, so the whole view is dimmed.
        if (target == null) {
            highlightPath.setFillType(Path.FillType.EVEN_ODD);
            return;
        }
        Rect vr = new Rect();
        // For an invisible target the path is left as the rectangle, and the flag is cleared so
        // the next draw retries.
        if (!target.getGlobalVisibleRect(vr)) {
            dirty = false;
            return;
        }
        Rect vs = new Rect();
        getGlobalVisibleRect(vs);
        // Center in this view's coordinates: the global position minus this view's global origin.
        centerX = vr.centerX() - vs.left;
        centerY = vr.centerY() - vs.top;
        // The visible target rect, grown by padding on each side and shifted up by this view's
        // global top.
        RectF rect = new RectF(vr.left - padding, vr.top - padding - vs.top, vr.right + padding, vr.bottom + padding - vs.top);
        highlightPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        highlightPath.close();
        View content = null;
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        if (content != null) {
            // The bubble goes above the target when its center is in the lower half; hrect is -1
            // when the center is in the left half.
            int vrect = centerY > viewHeight / 2F ? -1 : 1;   //y轴方向
            int hrect = centerX < viewWidth / 2F ? -1 : 1;    //x轴方向
            // For example, centerY 400, vr height 100, padding 8 and vrect 1 give 400 + 50 + 16 =
            // 466.
            float bubbleCenterY = centerY + (vr.height() / 2F + padding * 2) * vrect;
            int w = content.getMeasuredWidth();
            int h = content.getMeasuredHeight();
            // The bubble is centered on the target, then pulled in when it would cross an edge.
            // With viewWidth 1000, w 400 and arrowSize 20, centerX 900 gives 700, which overflows
            // and becomes 560; a negative start becomes 40.
            bubbleX = (int) (centerX - w / 2);
            if (bubbleX < 0) {
                bubbleX = (int) (arrowSize * 2);
            } else if (bubbleX + w > viewWidth) {
                bubbleX = (int) (viewWidth - w - arrowSize * 2);
            }
            // Length of the near edge from the arrow's base to the bubble's far corner on the
            // hrect side: hrect 1, w 400, bubbleX 100, centerX 250 and arrowSize 20 give 400 - 150
            // - 10 = 240.
            float tlw = hrect == 1 ? w - (centerX - bubbleX) - arrowSize / 2 : (centerX - bubbleX) - arrowSize / 2;
            // The bubble's top is one arrow below the tip, or its bottom one arrow above it.
            bubbleY = (int) (vrect == -1 ? bubbleCenterY - arrowSize - h : arrowSize + bubbleCenterY);
            content.layout(bubbleX, bubbleY, bubbleX + content.getMeasuredWidth(), bubbleY + content.getMeasuredHeight());
            // From the tip on the padded edge, the horizontal steps sum to minus half an arrow and
            // the vertical steps to one arrow, so close() draws the arrow's second side with a
            // base arrowSize wide.
            bubblePath.moveTo(centerX, bubbleCenterY);
            bubblePath.rLineTo(arrowSize / 2 * hrect, arrowSize * vrect);
            bubblePath.rLineTo((tlw - arrowCorner) * hrect, 0);
            bubblePath.rCubicTo(0, 0, arrowCorner * hrect, 0, arrowCorner * hrect, arrowCorner * vrect);
            bubblePath.rLineTo(0, (h - arrowCorner * 2) * vrect);
            bubblePath.rCubicTo(0, 0, 0, arrowCorner * vrect, -arrowCorner * hrect, arrowCorner * vrect);
            bubblePath.rLineTo((-w + arrowCorner * 2) * hrect, 0);
            bubblePath.rCubicTo(0, 0, -arrowCorner * hrect, 0, -arrowCorner * hrect, -arrowCorner * vrect);
            bubblePath.rLineTo(0, (-h + arrowCorner * 2) * vrect);
            bubblePath.rCubicTo(0, 0, 0, -arrowCorner * vrect, arrowCorner * hrect, -arrowCorner * vrect);
            bubblePath.rLineTo((w - arrowSize - tlw - arrowCorner) * hrect, 0);
            bubblePath.close();
            highlightPath.addPath(bubblePath);
        }
        highlightPath.setFillType(Path.FillType.EVEN_ODD);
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

    public void setTarget(View target, float padding, float cornerRadius) {
        clearTarget();
        targetRef = new WeakReference<View>(target);
        target.addOnLayoutChangeListener(this);
        this.padding = padding;
        // The corner radius grows with the outset: cornerRadius 8 and padding 4 give 12.
        this.cornerRadius = cornerRadius + padding;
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
            canvas.drawPath(bubblePath, bubblePaint);
            canvas.drawPath(highlightPath, overlayPaint);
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
            int mw = (int) (viewWidth * 0.90F);
            // The child is measured to at most 90% of the width and half the height.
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
        boolean intercept = false;
        if (targetRef != null) {
            View target = targetRef.get();
            if (target != null) {
                // Tests the padded bounds rebuilt around the stored center from the target's
                // current size; inside them the event is not consumed here, so it can reach views
                // underneath.
                intercept = x >= centerX - target.getWidth() / 2F - padding && x <= centerX + target.getWidth() / 2F + padding
                        && y >= centerY - target.getHeight() / 2F - padding && y <= centerY + target.getHeight() / 2F + padding;
            }
        }
        if (intercept) return false;
        return super.onTouchEvent(event);
    }

    public void setDarkMode(boolean value) {
        darkMode = value;
        // Only the bubble fill changes, and the new color appears on the next draw.
        bubblePaint.setColor(darkMode ? 0xFF1E2128 : Color.WHITE);
    }

}

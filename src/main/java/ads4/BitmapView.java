/*
 * Custom view that draws one bitmap stretched into its bounds minus a uniform padding, sizes
 * itself from the bitmap's aspect ratio, and tints the image while pressed. setBitmap stores the
 * bitmap and its display size and requests layout. onMeasure turns that size and the parent's
 * constraints into the view size, and onDraw fills the padded rectangle. onTouchEvent switches the
 * shared paint's filter and clicks on a release inside the view.
 */
package ads4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class BitmapView extends View {
    public Bitmap bitmap;
    public int bitmapHeight;
    public int bitmapWidth;
    public final float density;
    public int padding;
    public final Paint paint;
    public final ColorFilter pressedFilter;
    public final Rect rect;

    public BitmapView(Context context) {
        super(context);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setFilterBitmap(true);
        this.density = DensityHelper.getDensity();
        // Default padding is 10 dp in pixels; setPadding replaces it.
        this.padding = DensityHelper.dpToPx(10, context);
        this.rect = new Rect();
        this.pressedFilter = new LightingColorFilter(-3355444, 1);
    }

    /**
     * With scaleByDensity, the size is treated as drawn for a 2x screen whenever density exceeds
     * 1, then multiplied by the real density: a 200x100 bitmap at density 3 becomes 300x150, and
     * at density 1 it stays 200x100. A null bitmap zeroes the size, so onMeasure reports 0x0.
     */
    public void setBitmap(Bitmap bitmap, boolean scaleByDensity) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            if (!scaleByDensity) {
                this.bitmapWidth = bitmap.getWidth();
                this.bitmapHeight = bitmap.getHeight();
            } else {
                float scale = 1.0f;
                if (this.density > 1.0f) {
                    scale = 2.0f;
                }
                int height = bitmap.getHeight();
                float rawHeight = height;
                float currentDensity = this.density;
                this.bitmapHeight = (int) ((rawHeight / scale) * currentDensity);
                this.bitmapWidth = (int) (((bitmap.getWidth() * 1) / scale) * currentDensity);
            }
        } else {
            this.bitmapWidth = 0;
            this.bitmapHeight = 0;
        }
        requestLayout();
    }

    public int getPadding() {
        return this.padding;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            Rect rect = this.rect;
            int inset = this.padding;
            rect.top = inset;
            rect.left = inset;
            rect.right = getMeasuredWidth() - this.padding;
            this.rect.bottom = getMeasuredHeight() - this.padding;
            // A null source rect draws the whole bitmap stretched to the destination; the aspect
            // ratio is kept only because onMeasure sized the view to it.
            canvas.drawBitmap(this.bitmap, (Rect) null, this.rect, this.paint);
        }
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        // Padding is removed from the available space before fitting and added back when the
        // measured size is set.
        int paddings = this.padding * 2;
        int width = size - paddings;
        int height = sizeHeight - paddings;
        if (this.bitmap != null && this.bitmapWidth > 0 && this.bitmapHeight > 0) {
            float imageWidth = this.bitmapWidth;
            float imageHeight = this.bitmapHeight;
            float ratio = imageWidth / imageHeight;
            // 1073741824 is MeasureSpec.EXACTLY: with both sides fixed, the parent's sizes are
            // used unchanged, padding included.
            if (mode == 1073741824 && modeHeight == 1073741824) {
                setMeasuredDimension(size, sizeHeight);
                return;
            }
            // 0 is MeasureSpec.UNSPECIFIED: an unconstrained side is derived from the other
            // through the ratio, and with both unconstrained the bitmap size is used.
            if (mode == 0 && modeHeight == 0) {
                width = this.bitmapWidth;
                height = this.bitmapHeight;
            } else if (mode == 0) {
                width = (int) (height * ratio);
            } else if (modeHeight == 0) {
                height = (int) (width / ratio);
            } else {
                // Fit into both bounds keeping the aspect ratio
                float widthScale = width / imageWidth;
                // The smaller scale wins: a 200x100 image in 300x300 space has width scale 1.5 and
                // height scale 3, so height becomes 300 / 2 = 150.
                if (Math.min(widthScale, height / imageHeight) != widthScale || !(ratio > 0.0f)) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width / ratio);
                }
            }
            int totalPadding = this.padding * 2;
            setMeasuredDimension(width + totalPadding, height + totalPadding);
            return;
        }
        setMeasuredDimension(0, 0);
    }

    @Override // android.view.View
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Paint paint;
        ColorFilter colorFilter;
        // 0 is ACTION_DOWN, which sets the pressed filter; 1 is ACTION_UP, which clicks only if
        // the release point lies inside the view; 3 is ACTION_CANCEL. Both of the last two clear
        // the filter, and other actions go to the default handling.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action != 3) {
                    return super.onTouchEvent(motionEvent);
                }
            } else if (motionEvent.getX() >= 0.0f && motionEvent.getX() <= getMeasuredWidth() && motionEvent.getY() >= 0.0f && motionEvent.getY() <= getMeasuredHeight()) {
                performClick();
            }
            paint = this.paint;
            colorFilter = null;
        } else {
            paint = this.paint;
            colorFilter = this.pressedFilter;
        }
        paint.setColorFilter(colorFilter);
        invalidate();
        // Returning true consumes the event, so later events of the gesture keep coming here.
        return true;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}

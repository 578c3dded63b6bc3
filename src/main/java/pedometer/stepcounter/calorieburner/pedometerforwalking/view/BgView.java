/*
 * Zoomable, draggable bitmap view that scales its image to cover the view and centers it. draw()
 * and onTouch() both call updateDrawMatrix first, which adopts a matrix queued by setDrawMatrix or
 * else builds the default cover matrix from the image and the measured size. Each gesture copies
 * drawMatrix into savedMatrix when a pointer goes down and rebuilds from it on every move,
 * clamping drags with constrainTranslate and pinches with zoomMatrix. setImage and resetDrawMatrix
 * null the matrix so it is rebuilt on the next draw or touch.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class BgView extends View implements View.OnTouchListener {
    int viewHeight;

    int viewWidth;
    private Bitmap image;
    float centerX;
    float centerY;
    /**
     * Cover scale set by updateDrawMatrix; stays 1 until an image and a size are known.
     */
    float minScale = 1.0f;
    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDouble = 2;
    private final int modeDrag = 3;

    /**
     * Matrix queued by setDrawMatrix; adopted only when drawMatrix is null at the next
     * updateDrawMatrix.
     */
    Matrix pendingMatrix = null;
    double startDistance;
    float touchX;
    float touchY;
    private int touchMode = modeNone;
    /**
     * Scratch buffer shared by zoomMatrix and constrainTranslate for reading and rewriting matrix
     * entries.
     */
    float[] matrixValues = new float[9];
    /**
     * Matrix at the start of the current gesture; each move starts again from it, so a move
     * applies the total offset or scale since touch-down rather than stacking them.
     */
    Matrix savedMatrix = new Matrix();

    PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Paint paint = new Paint();

    public BgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scale = minScale;
        setOnTouchListener(this);
    }

    /**
     * null means the matrix must be rebuilt before the next draw or touch.
     */
    Matrix drawMatrix = null;

    private void updateDrawMatrix() {
        if (drawMatrix == null && pendingMatrix != null) {
            constrainTranslate(pendingMatrix, 0, 0);
            drawMatrix = pendingMatrix;
            pendingMatrix = null;
        }
        if (drawMatrix == null) {
            drawMatrix = new Matrix();
            drawMatrix.reset();
            if (image != null) {
                float layoutHRatio = viewWidth * 1f / image.getWidth();
                float layoutVRatio = viewHeight * 1f / image.getHeight();
                // The larger ratio makes the image cover both axes; e.g. view 1080x1920 and image
                // 1000x1000 give ratios 1.08 and 1.92, scale 1.92, and offsetX = (1080 - 1920) / 2
                // = -420 centers the overflow.
                minScale = Math.max(layoutHRatio, layoutVRatio);
                float offsetX = (viewWidth - image.getWidth() * minScale) / 2;
                float offsetY = (viewHeight - image.getHeight() * minScale) / 2;
                drawMatrix.postScale(minScale, minScale);
                drawMatrix.postTranslate(offsetX, offsetY);
            }
        }
    }

    /**
     * Distance between the first two pointers, with coordinates truncated to whole pixels; the
     * event must carry at least two pointers.
     */
    private double spacing(MotionEvent motionEvent) {
        double x2 = Math.abs(((int) motionEvent.getX(0)) - ((int) motionEvent.getX(1)));
        double y2 = Math.abs(((int) motionEvent.getY(0)) - ((int) motionEvent.getY(1)));
        return Math.sqrt((x2 * x2) + (y2 * y2));
    }

    float scale = 1f;

    /**
     * Scales about (px, py), then clamps the x scale so the image's shorter side spans one to two
     * view widths, copies it to y, and re-clamps translation; e.g. viewWidth 1080, shorter side
     * 1000 and scaleX 2.5 give 2500 ≥ 2160, so the scale becomes 2.16.
     */
    private void zoomMatrix(Matrix matrix, float scale2, float px, float py) {
        if (image == null) {
            return;
        }
        Log.d("share_log", "scale:" + scale2);
        matrix.postScale(scale2, scale2, px, py);
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        Log.d("share_log", "scaleX1:" + scaleX);
        float imageMinW = Math.min(image.getWidth(), image.getHeight());
        if (imageMinW * scaleX >= 2 * viewWidth) {
            scaleX = (2 * viewWidth*1.f) / imageMinW;
        }
        if (imageMinW * scaleX <= viewWidth) {
            scaleX = (viewWidth * 1.f) / imageMinW;
        }
        matrixValues[Matrix.MSCALE_X] = scaleX;
        matrixValues[Matrix.MSCALE_Y] = scaleX;
        Log.d("share_log", "scaleX2:" + scaleX);
        matrix.setValues(matrixValues);

        constrainTranslate(matrix, 0, 0);
    }

    /**
     * Adds (dx, dy) and clamps each translation to [view size - scaled size, 0], since twice
     * pagerXMin equals viewWidth - imageWidth; e.g. view 1080 and scaled width 1500 limit transX
     * to [-420, 0]. When the scaled image is narrower, e.g. 900, the second clamp wins and pins
     * transX at 180, flush with the right edge.
     */
    private void constrainTranslate(Matrix matrix, float dx, float dy) {
        if (image == null) {
            return;
        }
        matrix.postTranslate(dx, dy);
        matrix.getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float imageWidth = image.getWidth() * scaleX;
        float imageHeight = image.getHeight() * scaleY;
        float pagerXMin = (viewWidth - imageWidth) / 2;
        float pagerYMin = (viewHeight - imageHeight) / 2;
        if (transX >= 0) {
            transX = 0;
        }
        if (transX <= pagerXMin * 2) {
            transX = pagerXMin * 2;
        }
        if (transY >= 0) {
            transY = 0;
        }
        if (transY <= pagerYMin * 2) {
            transY = pagerYMin * 2;
        }
        matrixValues[Matrix.MTRANS_X] = transX;
        matrixValues[Matrix.MTRANS_Y] = transY;

        matrix.setValues(matrixValues);
    }

    public void resetDrawMatrix() {
        drawMatrix = null;
    }

    /**
     * Because updateDrawMatrix runs first, drawMatrix is non-null here even with no image; a
     * recycled bitmap is not drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        updateDrawMatrix();
        Log.d("share_log", drawMatrix.toString());
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.setDrawFilter(drawFilter);
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, drawMatrix, paint);
        }
    }

    /**
     * Returns a copy, so callers cannot change the live matrix; null if it was reset and not yet
     * rebuilt.
     */
    public Matrix getDrawMatrix() {
        return drawMatrix != null ? new Matrix(drawMatrix) : null;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Stores the measured size read by updateDrawMatrix and the clamping methods.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String test;
        if (image == null) {
            return true;
        }
        // Masking strips the pointer index so secondary pointer down and up events match their
        // cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Guarantees drawMatrix is non-null before it is copied into savedMatrix.
        updateDrawMatrix();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(drawMatrix);
                touchMode = modeDrag;
                touchX = event.getX();
                touchY = event.getY();
                test = "ACTION_DOWN";
                Log.d("share_log", test);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(drawMatrix);
                // The pinch center is fixed when the second pointer lands and is used for the
                // whole pinch.
                centerX =
                        (((int) event.getX(0)) + ((int) event.getX(1))) / 2.0f;
                centerY =
                        (((int) event.getY(0)) + ((int) event.getY(1))) / 2.0f;
                startDistance = spacing(event);
                touchMode = modeDouble;
                test = "ACTION_POINTER_DOWN";
                Log.d("share_log", test);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeDrag) {
                    Log.d("share_log", "ACTION_MOVE-T");
                    drawMatrix.set(savedMatrix);
                    constrainTranslate(drawMatrix, event.getX() - touchX, event.getY() - touchY);
                } else if (touchMode == modeDouble) {
                    Log.d("share_log", "ACTION_MOVE-S");
                    drawMatrix.set(savedMatrix);
                    // The factor is relative to the starting distance; e.g. fingers 200 px apart
                    // growing to 300 px apply 1.5 to savedMatrix.
                    zoomMatrix(drawMatrix, (float) (spacing(event) / this.startDistance), centerX, centerY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Any pointer lifting ends the gesture, so a finger still down does nothing until a
            // new down event.
            case MotionEvent.ACTION_POINTER_UP:
                savedMatrix.set(drawMatrix);
                touchX = 0f;
                touchY = 0f;
                touchMode = modeNone;
                test = "ACTION_UP";
                Log.d("share_log", test);
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Queued, not applied: it replaces drawMatrix only if drawMatrix is null at the next update,
     * and the passed matrix itself is clamped in place and kept.
     */
    public void setDrawMatrix(Matrix matrix) {
        pendingMatrix = matrix;
        postInvalidate();
    }

    /**
     * Nulling the matrix makes the next draw recompute the cover scale for the new bitmap.
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        resetDrawMatrix();
        invalidate();
    }
}

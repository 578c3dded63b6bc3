/*
 * Draws a pill-shaped progress bar: a full-width track in trackColor, with a gradient-filled part
 * on top whose width is progress times the view width. setProgress stores and adjusts the
 * fraction, then requests a redraw. onDraw reuses one Paint, clearing its shader for the track and
 * setting the cached gradient for the fill.
 */
package com.zaldadex.stepcounter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressView extends View {

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static int defaultTrackColor = 0xfff0f2f6;
    private static int defaultStartColor = 0xff295fda;
    private static int defaultEndColor = 0xff038bff;

    private int trackColor = defaultTrackColor;
    private int startColor = defaultStartColor;
    private int endColor = defaultEndColor;

    /**
     * Fraction of the width to fill, normally from 0 to 1.
     */
    private float progress = 0.0f;

    private Paint paint = new Paint();
    private RectF trackRect = new RectF();
    private RectF progressRect = new RectF();

    private LinearGradient progressGradient;

    private int lastWidth;
    private int lastHeight;

    public void setColors(int trackColor, int startColor, int endColor) {
        this.trackColor = trackColor;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        trackRect.set(0, 0, getWidth(), getHeight());
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(trackRect, getHeight() / 2f, getHeight() / 2f, paint);

        // Width 300 with progress 0.4 fills 120 px; the int cast truncates any fraction of a
        // pixel.
        int progressWidth = (int) (getWidth() * this.progress);
        progressRect.set(0, 0, progressWidth, getHeight());

        // The gradient spans the whole view, not just the filled part, so a short fill shows only
        // colours near startColor; it is rebuilt only when the size changes.
        if (progressGradient == null || lastWidth != getWidth() || lastHeight != getHeight()) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            progressGradient = new LinearGradient(progressRect.left, progressRect.top, getWidth(),
                    getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        }

        paint.setShader(progressGradient);
        canvas.drawRoundRect(progressRect, getHeight() / 2f, getHeight() / 2f, paint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        //Correct if too little progress (since we have round corners)
        if (progress > 0.001 && progress < 0.05)
            this.progress = 0.05f;
        else if (progress > 1.0f)
            this.progress = 1.0f;
        // Worked values: 0.02 is raised to 0.05 so the rounded fill stays visible, 1.3 is cut to
        // 1.0, and values at or below 0.001, negatives included, are kept as given.
        invalidate();
    }
}

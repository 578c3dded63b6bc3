/*
 * Fills the whole view with a radial gradient from opaque blue at the centre to transparent at a
 * radius of half the width, clamped beyond. The shader is cached and rebuilt only when the size
 * changes.
 */
package com.zaldadex.stepcounter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MonthShaderView extends View {

    private Paint paint = new Paint();

    private int color = 0;
    private int endColor = 0;

    private RadialGradient gradient;

    public MonthShaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }


    public MonthShaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public MonthShaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();

    }

    private void setup() {
        paint.setAntiAlias(true);
        try {
            color = Color.parseColor("#0075FF");
            endColor = Color.parseColor("#00000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    float lastWidth = 0;
    float lastHeight = 0;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Example: a 200x100 view centres at (100,50) with radius 100, so the left and right edges
        // reach transparent while the top and bottom edges stay mid-blend.
        if (null == gradient || lastWidth != getWidth() || lastHeight != getHeight()) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            gradient = new RadialGradient(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, color, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

    }
}

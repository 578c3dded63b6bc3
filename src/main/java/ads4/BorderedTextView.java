/*
 * A TextView that paints a GradientDrawable behind its text as a fill and stroked border.
 * setBorder and setBackgroundColor change the drawable and invalidate, while onMeasure widens the
 * view by a border allowance that onDraw also uses to place the drawable.
 */
package ads4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class BorderedTextView extends TextView {
    public final GradientDrawable borderDrawable;

    public int borderWidthPx;

    public BorderedTextView(Context context) {
        this(context, null);
    }

    public BorderedTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BorderedTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        GradientDrawable gradientDrawable = new GradientDrawable();
        this.borderDrawable = gradientDrawable;
        // Stroke width 0 shows no border until setBorder runs, and fill color 0 is fully
        // transparent.
        gradientDrawable.setStroke(0, -13421773);
        gradientDrawable.setColor(0);

        float applyDimension = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2.0f,
                context.getResources().getDisplayMetrics()
        );
        // Converts 2 dp to pixels and truncates to an int: density 2.625 gives 5.25, so 5. This
        // only affects layout and bounds, not the stroke width passed to setBorder.
        this.borderWidthPx = (int) applyDimension;
    }

    public void setBorder(int borderWidth, int strokeColor) {
        setBorderWithRadius(borderWidth, strokeColor, 0);
    }

    public void setBorderWithRadius(int borderWidth, int strokeColor, int radius) {
        this.borderDrawable.setStroke(borderWidth, strokeColor);
        this.borderDrawable.setCornerRadius(radius);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text lands on top. The left edge starts borderWidthPx
        // left of the left padding.
        this.borderDrawable.setBounds(getPaddingLeft() - this.borderWidthPx, getPaddingTop(), getWidth(), getHeight());
        this.borderDrawable.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds the allowance on both sides: a measured width of 100 with a 5 px allowance becomes
        // 110, and the height stays the same.
        setMeasuredDimension(getMeasuredWidth() + (this.borderWidthPx * 2), getMeasuredHeight());
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the drawable's fill instead of setting the view's own background.
        this.borderDrawable.setColor(color);
        invalidate();
    }
}

/*
 * Text span that swaps the paint's font family for a given typeface while keeping the bold or
 * italic style the paint already had, and can also recolor the drawn text from a color list.
 * Measuring and drawing apply the same typeface, so measured widths match the rendered text.
 */
package app.unlock;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class StyleTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;
    private final ColorStateList colorList;

    public StyleTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
        this.colorList = null;
    }

    public StyleTypefaceSpan(Typeface typeface, ColorStateList colorList) {
        this.typeface = typeface;
        this.colorList = colorList;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyTypeface(tp);
        // The color is picked for the paint's current drawable state and falls back to 0 when no
        // entry matches.
        if (colorList != null) tp.setColor(colorList.getColorForState(tp.drawableState, 0));
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    private void applyTypeface(TextPaint paint) {
        if (paint == null) return;
        int oldStyle;
        Typeface oldFont = paint.getTypeface();
        if (oldFont != null) {
            oldStyle = oldFont.getStyle();
        } else {
            oldStyle = 0;
        }
        paint.setTypeface(Typeface.create(typeface, oldStyle));
    }
}

/*
 * Holds the four looks that ReasonAdapter applies to a reason item: a background drawable resource
 * and a text color for the unselected state, and another pair for the selected state. The values
 * are fixed at construction, and the mask constructor swaps in built-in defaults for chosen
 * fields. equals, hashCode and toString all cover the same four fields.
 */
package feedback;

import android.graphics.Color;

import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ButtonStyle {
    /**
     * The two backgrounds are drawable resource ids passed to setBackgroundResource. The two text
     * colors are packed color ints passed to setTextColor.
     */
    private final int unselectedBackground;
    private final int selectedBackground;
    private final int unselectedTextColor;
    private final int selectedTextColor;

    /**
     * Mask 15 sets all four bits, so all four zero arguments are ignored and every field takes its
     * default.
     */
    public ButtonStyle() {
        this(0, 0, 0, 0, 15, null);
    }

    public ButtonStyle(int unselectedBackground, int selectedBackground, int unselectedTextColor, int selectedTextColor) {
        this.unselectedBackground = unselectedBackground;
        this.selectedBackground = selectedBackground;
        this.unselectedTextColor = unselectedTextColor;
        this.selectedTextColor = selectedTextColor;
    }

    public final int getUnselectedBackground() {
        return this.unselectedBackground;
    }

    public final int getSelectedBackground() {
        return this.selectedBackground;
    }

    public final int getUnselectedTextColor() {
        return this.unselectedTextColor;
    }

    public final int getSelectedTextColor() {
        return this.selectedTextColor;
    }

    /**
     * defaultsMask is a bit mask that picks defaults. Bit 1 sets the unselected background, 2 the selected
     * background, 4 the unselected text color and 8 the selected text color. Example: 15 takes all
     * four defaults, while 5 keeps selectedBackground and selectedTextColor.
     */
    public ButtonStyle(int unselectedBackground, int selectedBackground, int unselectedTextColor, int selectedTextColor, int defaultsMask, DefaultConstructorMarker marker) {
        // Each field is chosen on its own. A defaulted text color is parsed by Color.parseColor
        // from TextDecoder output each time this constructor runs.
        this((defaultsMask & 1) != 0 ? R.drawable.feedback_shape_bg_button_gray : unselectedBackground, (defaultsMask & 2) != 0 ? R.drawable.feedback_shape_bg_button : selectedBackground, (defaultsMask & 4) != 0 ? Color.parseColor(TextDecoder.decode("UDJAMkYyNA==", "testflag")) : unselectedTextColor, (defaultsMask & 8) != 0 ? Color.parseColor(TextDecoder.decode("UGYSZhRmZg==", "testflag")) : selectedTextColor);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ButtonStyle)) {
            return false;
        }
        ButtonStyle buttonStyle = (ButtonStyle) other;
        if (this.unselectedBackground != buttonStyle.unselectedBackground) {
            return false;
        }
        if (this.selectedBackground != buttonStyle.selectedBackground) {
            return false;
        }
        if (this.unselectedTextColor != buttonStyle.unselectedTextColor) {
            return false;
        }
        return this.selectedTextColor == buttonStyle.selectedTextColor;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, wrapping on int overflow. For
        // (1, 2, 3, 4) the result is ((1*31+2)*31+3)*31+4 = 31810, so styles that are equal under
        // equals also hash alike.
        return (((((this.unselectedBackground * 31) + this.selectedBackground) * 31) + this.unselectedTextColor) * 31) + this.selectedTextColor;
    }

    @Override
    public String toString() {
        return TextDecoder.decode("IWUVcx1uOnQPdAIoBGEMawByXnVcZD0=", "testflag") + this.unselectedBackground + TextDecoder.decode("XyAWYRFrDnIBdQlkNWUDZQR0VGQ9", "testflag") + this.selectedBackground + TextDecoder.decode("XyAXbx5vGz0=", "testflag") + this.unselectedTextColor + TextDecoder.decode("XyAXbx5vG1MLbAJjEmULPQ==", "testflag") + this.selectedTextColor + ")";
    }
}

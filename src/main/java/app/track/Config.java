/*
 * Serializable settings holder with a color resource id and a target type defaulting to 1, plus a
 * nested set of four display texts.
 */
package app.track;

import java.io.Serializable;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class Config implements Serializable {
    public int colorResId = R.color.color_1151f9;
    public int targetType = 1;

    public static class Labels {
        public CharSequence label;
        public CharSequence summary;
        public CharSequence unit;
        public CharSequence value;
    }
}

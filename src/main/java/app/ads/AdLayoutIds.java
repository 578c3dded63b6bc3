/*
 * Exposes three native ad layout resource ids as constants, so other ad code can refer to them
 * without importing R.
 */
package app.ads;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public final class AdLayoutIds {
    public static final int layoutOne = R.layout.native_ad_layout_1;
    public static final int layoutTwo = R.layout.native_ad_layout_2;

    public static final int layoutThree = R.layout.native_ad_layout_3;
}

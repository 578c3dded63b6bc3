package ads2;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Layout ids grouped by ad size, taken from the generated R class.
 */
public final class AdResourceIds {
    // Constants for layout resource IDs for different ad sizes.
    public static final int LAYOUT_SMALL = R.layout.layout_ad_small;  // Layout for small ads
    public static final int LAYOUT_MEDIUM = R.layout.layout_ad_medium; // Layout for medium ads
    public static final int LAYOUT_LARGE = R.layout.layout_ad_large;  // Layout for large ads
}

/*
 * Gives the in-house ads one place to get their view ids; any layout they inflate must define the
 * ids used here for the lookups to find views.
 */
package ads;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The view ids that the in-house image and native ads look up in their layouts. */
public final class ResourceIds {
    public static final int TITLE = R.id.ad_title_textview;
    public static final int DESCRIPTION = R.id.ad_describe_textview;
    public static final int BUTTON = R.id.ad_action_button;
    public static final int IMAGE = R.id.ad_image;
    /**
     * TOP_IMAGE is the same view as IMAGE, so a layout's main image also serves as its top image.
     */
    public static final int TOP_IMAGE = R.id.ad_image;
    public static final int BOTTOM_IMAGE = R.id.ad_bottom_image;
    public static final int CONTAINER = R.id.ad_container_root;

    private ResourceIds() {
    }
}

/*
 * Each provider asks for views under its own names, so several fields share one id: body and
 * description, action and call to action, icon layout and frame, and image and cover image each
 * resolve to the same view. An ad layout must define every id listed here for the lookups to find
 * views.
 */
package app.ads3;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The view ids that the myTarget native providers look up in an ad layout. */
public final class BestDayArrays {
    public static final int adTitle = R.id.ad_title_textview;
    public static final int adBody = R.id.ad_describe_textview;
    public static final int adDescription = R.id.ad_describe_textview;
    public static final int adAction = R.id.ad_action_button;
    public static final int adCallToAction = R.id.ad_action_button;
    public static final int adIcon = R.id.ad_icon;
    public static final int adIconLayout = R.id.ad_icon_layout;
    public static final int adIconFrame = R.id.ad_icon_layout;
    public static final int adImage = R.id.ad_image;
    public static final int adCoverImage = R.id.ad_image;
    public static final int adMediaFrame = R.id.ad_video;
    public static final int adContainer = R.id.ad_container_root;

    private BestDayArrays() {
    }
}

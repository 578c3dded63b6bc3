/*
 * Gives the native ad providers fixed view ids to bind an ad's text, icon, image and video into;
 * most match the ids the in-house ads use, so one layout can serve both.
 */
package app.ads;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The view ids that the native ad providers look up in an ad layout. */
public final class AdViewIds {
    public static final int headline = R.id.ad_title_textview;
    public static final int body = R.id.ad_describe_textview;
    public static final int callToAction = R.id.ad_action_button;
    public static final int icon = R.id.ad_icon;
    public static final int container = R.id.ad_container_root;
    /**
     * media is the image view, and mediaContainer is the frame that holds a video.
     */
    public static final int media = R.id.ad_image;
    public static final int mediaContainer = R.id.ad_video;

    private AdViewIds() {
    }
}

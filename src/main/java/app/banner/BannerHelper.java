package app.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util.StepUtils;

/**
 * Opens what the profile tab's banner row points at.
 */
public class BannerHelper {

    /**
     * data is the banner's link (a Uri or its text), opened in the browser; a banner without
     * data opens nothing.
     */
    public static void open(Object data, Activity activity) {
        if (data == null || activity == null) {
            return;
        }
        Uri uri = data instanceof Uri ? (Uri) data : Uri.parse(data.toString());
        StepUtils.startActivitySafe(activity, new Intent(Intent.ACTION_VIEW, uri));
    }
}

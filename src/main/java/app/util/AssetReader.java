/*
 * Fires an ACTION_VIEW intent for the parsed address from the given activity.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web address in whatever app handles it.
 */
public class AssetReader {

    /** False when no app can open the address. */
    public static boolean openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // True only means that some app accepted the intent. Only ActivityNotFoundException is
            // caught; any other exception propagates.
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

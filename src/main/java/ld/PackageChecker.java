/*
 * Opens the store page and closes the activity unless the app's package matches the id query
 * parameter of storeUrl.
 */
package ld;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Repackaging check of the splash screen: the app runs only under the package that its store page
 * names. Otherwise the store page is opened and the screen closes.
 */
public class PackageChecker {

    /** True when this app's package is the id= of storeUrl; else opens storeUrl and finishes. */
    public static boolean d(Activity activity, String storeUrl) {
        Uri uri = Uri.parse(storeUrl);
        // A storeUrl with no id parameter gives null, which never matches, so the store page
        // opens.
        String expected = uri.getQueryParameter("id");
        if (expected != null && expected.equals(activity.getPackageName())) {
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.finish();
        return false;
    }
}

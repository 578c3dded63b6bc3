/*
 * Writes one debug line naming the activity's simple class name, for example "MainActivity
 * created", under the tag PageHelper.
 */
package d4;

import android.app.Activity;

import b4.DebugLog;

/** Hook that a page calls once its views are created. */
public class PageHelper {

    /** Notes the page in the debug log. */
    public static void onPageCreated(Activity activity) {
        DebugLog.log("PageHelper", activity.getClass().getSimpleName() + " created");
    }
}

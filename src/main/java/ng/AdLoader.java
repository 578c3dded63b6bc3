/*
 * Adds a two-step life to ad providers for full-screen ads: isReady says whether an ad is loaded,
 * and show displays it and reports the result through ShowCallback.
 */
package ng;

import android.app.Activity;
import android.util.Log;

import adextras.AdExtras;
import dialogs.ProgressDialog2;

/** A provider of full-screen ads (interstitial, app-open, rewarded): loaded first, shown on request. */
public abstract class AdLoader extends BaseAdProvider {
    /** What the loader passes on for the next show, such as a loading cover; may be null. */
    public AdExtras extras;

    public abstract boolean isReady();

    public abstract void show(Activity activity, ShowCallback callback);

    /**
     * The loading cover for the next show, built from extras; null when the loader passed none, in
     * which case the ad shows at once.
     */
    protected ProgressDialog2 createProgressDialog(Activity activity, String adUnitId, String key, String info) {
        // The cover is made only when extras holds a loading layout. Otherwise null is returned
        // and the caller shows the ad without a cover.
        if (extras == null || extras.loadingLayout == null) return null;
        Log.i("AdLoader", getName() + " loading cover " + key + " " + info);
        return new ProgressDialog2(activity, extras);
    }

    /** Told whether the ad was shown. */
    public interface ShowCallback {
        /**
         * The result is reported once per show request.
         */
        void onResult(boolean shown);
    }
}

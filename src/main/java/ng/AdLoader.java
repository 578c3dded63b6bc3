package ng;

import android.app.Activity;

import adextras.AdExtras;

/** A provider of full-screen ads (interstitial, app-open, rewarded): loaded first, shown on request. */
public abstract class AdLoader extends BaseAdProvider {
    /** What the loader passes on for the next show, such as a loading cover; may be null. */
    public AdExtras extras;

    public abstract boolean isReady();

    public abstract void show(Activity activity, ShowCallback callback);

    /** Told whether the ad was shown. */
    public interface ShowCallback {
        void onResult(boolean shown);
    }
}

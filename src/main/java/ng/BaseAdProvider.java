/*
 * Defines the contract each ad provider meets: load an ad for an AdItem, report through AdCallback
 * and release it. The lifecycle hooks only write to the log under the provider's name unless a
 * subclass overrides them.
 */
package ng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import admodel.AdItem;

/**
 * One ad network's provider in the in-house mediation. The loaders in ads3 create it by the class
 * name of an AdItem (public no-arg constructor), call load, and report its life back to it through
 * the hooks below, which log under the provider's name.
 */
public abstract class BaseAdProvider {
    private static final String TAG = "AdProvider";

    /** Guards the provider's ad between the SDK's callbacks and the app's calls. */
    public final Object lock = new Object();

    public abstract void load(Activity activity, AdItem item, AdListener.AdCallback callback);

    public abstract void release(Activity activity);

    /** The provider's name and ad unit, for logs. */
    public abstract String getName();

    public void init(Context context) {
        Log.i(TAG, getName() + " load");
    }

    public void onShown(Context context) {
        Log.i(TAG, getName() + " shown");
    }

    public void onImpression(Context context) {
        Log.i(TAG, getName() + " impression");
    }

    public void onClicked(Context context) {
        Log.i(TAG, getName() + " clicked");
    }

    public void onError(Context context, String message) {
        Log.i(TAG, getName() + " failed: " + message);
    }

    /**
     * Both pause and resume do nothing unless a subclass overrides them.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /** An ad unit or slot id as the names show it: empty for none. */
    protected String formatId(String id) {
        // null and "" both give "", and any other id comes back unchanged.
        return TextUtils.isEmpty(id) ? "" : id;
    }
}

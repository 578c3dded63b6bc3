/*
 * Stands in for an ad network by always failing: load reports an error, isReady returns false and
 * show reports that nothing was shown.
 */
package ng;

import android.app.Activity;

import admodel.AdError;
import admodel.AdItem;

/**
 * A provider that stands in a config for a network that this build does not carry: it has only a
 * name, so every load fails at once and the waterfall goes on to the next config.
 */
public abstract class BaseNamedHandler extends AdLoader {
    @Override
    public void load(Activity activity, AdItem item, AdListener.AdCallback callback) {
        // The failure is reported on the calling thread before load returns, so the caller's
        // failure handling runs inside its own load call.
        callback.onAdFailed(activity, new AdError(getName() + " not available"));
    }

    @Override
    public void release(Activity activity) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show(Activity activity, ShowCallback callback) {
        // A null callback is allowed here; show then does nothing.
        if (callback != null) callback.onResult(false);
    }
}

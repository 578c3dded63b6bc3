/*
 * AdListener for ads delivered without a view: subclasses must implement onAdLoaded, and
 * onAdClosed does nothing unless overridden.
 */
package adlistener;

import android.content.Context;

import admodel.AdInfo2;
import ng.AdListener;

/** Listener of a full-screen request: the ad is loaded, later shown and closed. */
public abstract class InterstitialListener extends AdListener {
    public abstract void onAdLoaded(Context context, AdInfo2 info);

    public void onAdClosed(Context context) {
    }
}

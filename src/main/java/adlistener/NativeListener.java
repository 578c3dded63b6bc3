/*
 * Same shape as AdEventListener: subclasses get the loaded ad as a View together with the Context
 * and AdInfo2.
 */
package adlistener;

import android.content.Context;
import android.view.View;

import admodel.AdInfo2;
import ng.AdListener;

/** Listener of a native card request: the loaded ad comes as a view. */
public abstract class NativeListener extends AdListener {
    public abstract void onAdLoaded(Context context, View view, AdInfo2 info);
}

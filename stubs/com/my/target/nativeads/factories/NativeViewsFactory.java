// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.nativeads.factories;

import android.content.Context;

import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;

/** Makes the SDK's views. */
public final class NativeViewsFactory {
    private NativeViewsFactory() {
    }

    public static IconAdView createIconView(Context context) {
        return new IconAdView(context);
    }

    public static MediaAdView createMediaView(Context context) {
        return new MediaAdView(context);
    }
}

// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** Shows a native ad's image: a grey frame. */
public class MediaAdView extends FrameLayout {
    public MediaAdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}

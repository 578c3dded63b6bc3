// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/** Shows a native ad's icon: a grey square. */
public class IconAdView extends ImageView {
    public IconAdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}

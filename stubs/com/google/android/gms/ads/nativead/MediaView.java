// Stand-in for com.google.android.gms.ads.nativead.MediaView (play-services-ads, not served).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

/** Shows a native ad's media: a grey image. */
public class MediaView extends FrameLayout {
    private final ImageView image;

    public MediaView(Context context) {
        super(context);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }

    public void setMediaContent(MediaContent content) {
        // Here only a grey background stands for the media; the real view shows the content's
        // image or video.
        image.setBackgroundColor(content != null ? Color.LTGRAY : Color.TRANSPARENT);
    }
}

// Stand-in for com.google.android.gms.ads.MediaContent (play-services-ads, not served).
package com.google.android.gms.ads;

/** The media of a native ad: the stand-in's is a still image of 16:9. */
public final class MediaContent {
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Always 16:9 here; the library reports the ad's own ratio.
     */
    public float getAspectRatio() {
        return 16f / 9f;
    }
}

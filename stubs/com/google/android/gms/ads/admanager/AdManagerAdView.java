// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdView (play-services-ads, not served).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** An Ad Manager banner: a banner view that takes its size from the first of its sizes. */
public final class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        // Only the first size is kept here; the real view accepts an ad of any of the sizes given.
        if (sizes.length > 0) setAdSize(sizes[0]);
    }

    public void loadAd(AdManagerAdRequest request) {
        super.loadAd(request);
    }
}

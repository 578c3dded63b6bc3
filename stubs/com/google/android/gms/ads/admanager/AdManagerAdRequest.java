// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdRequest (play-services-ads, not served).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

/** An Ad Manager request. */
public final class AdManagerAdRequest extends AdRequest {
    AdManagerAdRequest() {
    }

    /** Builds a request. */
    public static final class Builder extends AdRequest.Builder {
        @Override
        public AdManagerAdRequest build() {
            // Anything set on the builder is dropped here; the real builder carries it into the
            // request.
            return new AdManagerAdRequest();
        }
    }
}

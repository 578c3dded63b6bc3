// Stand-in for com.google.android.gms.ads.nativead.NativeAdOptions (play-services-ads, not served).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Options of a native ad request; the stand-in's answer does not depend on them. */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    /** Builds the options. */
    public static final class Builder {
        public Builder setReturnUrlsForImageAssets(boolean value) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean value) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setMediaAspectRatio(int ratio) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        /**
         * Every option set above is dropped; the real builder keeps them in the options for the
         * load.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

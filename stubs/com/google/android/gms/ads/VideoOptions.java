// Stand-in for com.google.android.gms.ads.VideoOptions (play-services-ads, not served).
package com.google.android.gms.ads;

/** Video options of a native ad request. */
public final class VideoOptions {
    private VideoOptions() {
    }

    /** Builds the options. */
    public static final class Builder {
        /**
         * The muted flag is ignored here; the real builder keeps it in the options it builds.
         */
        public Builder setStartMuted(boolean muted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

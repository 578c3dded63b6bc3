package com.google.firebase.remoteconfig;

/**
 * Stand-in for Remote Config's settings (firebase-config, not served): how often a fetch may
 * reach the template.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalSeconds;
    private final long fetchTimeoutSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
        fetchTimeoutSeconds = builder.fetchTimeoutSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalSeconds = 12 * 3600L;
        private long fetchTimeoutSeconds = 60L;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // A negative value is kept here; Remote Config's builder throws
            // IllegalArgumentException for it, as it also does in setFetchTimeoutInSeconds.
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            fetchTimeoutSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}

// Stand-in for com.google.android.ump.ConsentRequestParameters (user-messaging-platform, not served).
package com.google.android.ump;

/** The parameters of a consent request. */
public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    /** Builds the parameters. */
    public static class Builder {
        /**
         * Both setters ignore their argument, which the real builder keeps.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

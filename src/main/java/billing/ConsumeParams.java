/*
 * Carries the purchase token to consume. Callers use builder(), call setToken, then build, which
 * copies the token into a new instance through the package-private static setter. build throws
 * IllegalArgumentException if setToken was never called or was given null, so builder output
 * always has a token.
 */
package billing;

public final class ConsumeParams {

    private String token;

    ConsumeParams(ConsumeParamsMarker marker) {
    }

    public static Builder builder() {
        return new Builder(null);
    }

    static void setToken(ConsumeParams instance, String token) {
        instance.token = token;
    }

    /**
     * The token that identifies the purchase.
     */
    public String getToken() {
        return token;
    }

    public static final class Builder {

        private String token;

        Builder(ConsumeParamsBuilderMarker marker) {
        }

        public ConsumeParams build() {
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams instance = new ConsumeParams(null);
            ConsumeParams.setToken(instance, token);
            return instance;
        }

        /**
         * The token that identifies the purchase.
         */
        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}

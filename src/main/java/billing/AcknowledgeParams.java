package billing;

/**
 * Params containing the parameters to be used for acknowledging a purchase.
 */
public final class AcknowledgeParams {

    private String token;

    /**
     * Package-private. Instances come only from Builder.build(), which passes a null marker.
     */
    AcknowledgeParams(AcknowledgeParamsMarker marker) {
    }

    public static Builder builder() {
        return new Builder(null);
    }

    /**
     * Used only by Builder.build(), so the token is set exactly once per instance.
     */
    static void setToken(AcknowledgeParams instance, String token) {
        instance.token = token;
    }

    /**
     * The token that identifies the purchase to be acknowledged.
     */
    public String getToken() {
        return token;
    }

    public static final class Builder {

        private String token;

        Builder(AcknowledgeParamsBuilderMarker marker) {
        }

        public AcknowledgeParams build() {
            // Building without setToken, or after setToken(null), throws IllegalArgumentException.
            // An empty token passes.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgeParams instance = new AcknowledgeParams(null);
            AcknowledgeParams.setToken(instance, token);
            return instance;
        }

        /**
         * The token that identifies the purchase to be acknowledged.
         */
        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}

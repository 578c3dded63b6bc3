// Stand-in for Play Billing (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

/**
 * A product's details as the store lists them. The stand-in store lists no products, so no
 * instance is made; the type is here for the code that reads them.
 */
public final class ProductDetails {
    /**
     * Every getter returns null or 0 here, unlike the library, whose details carry the store's
     * values.
     */
    private ProductDetails() {
    }

    public String getProductId() {
        return null;
    }

    public String getProductType() {
        return null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return null;
    }

    /** The price of a one-time product. */
    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return null;
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return null;
        }
    }

    /** One offer of a subscription. */
    public static final class SubscriptionOfferDetails {
        private SubscriptionOfferDetails() {
        }

        public List<String> getOfferTags() {
            return null;
        }

        public String getOfferToken() {
            return null;
        }

        public PricingPhases getPricingPhases() {
            return null;
        }
    }

    /** The phases of an offer's price. */
    public static final class PricingPhases {
        private PricingPhases() {
        }

        public List<PricingPhase> getPricingPhaseList() {
            return null;
        }
    }

    /** One phase of an offer's price. */
    public static final class PricingPhase {
        private PricingPhase() {
        }

        public int getBillingCycleCount() {
            return 0;
        }

        public String getBillingPeriod() {
            return null;
        }

        public String getFormattedPrice() {
            return null;
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return null;
        }

        public int getRecurrenceMode() {
            return 0;
        }
    }
}

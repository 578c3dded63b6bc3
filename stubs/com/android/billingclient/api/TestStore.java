// Stand-in for Play Billing (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in store's owned purchases. It answers unpaid: nothing is owned unless a test's own
 * call adds a purchase here. It lists no products, so no purchase flow can start.
 */
public final class TestStore {
    static final List<Purchase> OWNED = new ArrayList<>();

    private TestStore() {
    }

    /** For tests only: makes the store report this purchase as owned. */
    public static void own(Purchase purchase) {
        OWNED.add(purchase);
    }

    /** For tests only: forgets every owned purchase. */
    public static void reset() {
        OWNED.clear();
    }
}

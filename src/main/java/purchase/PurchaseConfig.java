/*
 * Immutable pair of the store product id and the base plan id that a purchase page sells; both are
 * set once in the constructor and only read back.
 */
package purchase;

/** Which subscription the remove-ads page sells: the store's product id and the base plan offered. */
public class PurchaseConfig {
    private final String productId;
    private final String basePlanId;

    public PurchaseConfig(String productId, String basePlanId) {
        this.productId = productId;
        this.basePlanId = basePlanId;
    }

    public String getProductId() {
        return productId;
    }

    public String getBasePlanId() {
        return basePlanId;
    }
}

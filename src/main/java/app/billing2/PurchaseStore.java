/*
 * Keeps two in-memory maps keyed by product id: product details stored by putSkuDetails and
 * purchases stored by indexPurchase, each read back by a plain map lookup that returns null for an
 * unknown id.
 */
package app.billing2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseStore {

    Map<String, ProductDetails> skuDetailsBySku = new HashMap<>();

    Map<String, Purchase> purchasesBySku = new HashMap<>();

    void indexPurchase(Purchase purchase) {
        List<String> skus = purchase.getProducts();
        // A purchase with no products is skipped. With several products, only the first id keys
        // it, and a later purchase with the same first id replaces the earlier one.
        if (skus != null && skus.size() > 0) {
            purchasesBySku.put(skus.get(0), purchase);
        }
    }

    public void putSkuDetails(ProductDetails skuDetails) {
        skuDetailsBySku.put(skuDetails.getProductId(), skuDetails);
    }

    public Purchase getPurchaseBySku(String sku) {
        return purchasesBySku.get(sku);
    }

    public ProductDetails getSkuDetailsBySku(String sku) {
        return skuDetailsBySku.get(sku);
    }
}

/*
 * Finds a product id's numeric code in SkuCatalog and supplies a fixed product-type string.
 */
package app.billing2;

import app.lifecycle.TextDecoder;

public class SkuLookup {
    /**
     * Returns cachedRewards[i] for the first match, not the index i itself. A null or unknown sku
     * gives -1.
     */
    public static int indexOfSku(String sku) {
        for (int i = 0; i < SkuCatalog.skuList.length; i++) {
            if (SkuCatalog.skuList[i].equals(sku)) {
                return SkuCatalog.cachedRewards[i];
            }
        }
        return -1;
    }

    public static String getProductType() {
        return TextDecoder.decode("AHUWcw==", "testflag");
    }
}

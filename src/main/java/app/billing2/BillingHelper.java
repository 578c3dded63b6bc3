package app.billing2;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/** The remove-ads page's billing steps (see billing.BillingService): what it tells its page. */
public final class BillingHelper {
    private BillingHelper() {
    }

    /** Told of the products found for the page, or why the query or the purchase failed. */
    public interface PurchaseCallback {
        void onBillingError(String error);

        void onPurchasesLoaded(List<ProductDetails> productList);

        void onPurchaseFailed(String error);
    }
}

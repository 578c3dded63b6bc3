/*
 * Callback for product-details lookups: a details list or a details-specific error, plus the
 * inherited general error.
 */
package app.billing;

import java.util.List;

public interface DetailsListener extends BillingListener {
    void onDetails(List<com.android.billingclient.api.ProductDetails> details);
    void onDetailsError(String msg);
}

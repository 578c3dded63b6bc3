/*
 * Callback for purchase queries: a purchase list or a query-specific error, plus the inherited
 * general error.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface QueryListener extends BillingListener {
    void onPurchases(List<Purchase> purchases);
    void onQueryError(String msg);
}

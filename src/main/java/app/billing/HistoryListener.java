/*
 * Callback for purchase-history queries: purchases as an ArrayList or a history-specific error,
 * plus the inherited general error.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

public interface HistoryListener extends BillingListener {
    void onHistory(ArrayList<Purchase> purchases);
    void onHistoryError(String msg);
}

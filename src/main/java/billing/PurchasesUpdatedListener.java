/*
 * Callback receiving a purchase-update result together with the list of purchases.
 */
package billing;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(
            com.android.billingclient.api.e_2 billingResult, List<com.android.billingclient.api.f_2> purchases
    );
}

/*
 * Callback for a purchase flow: success with an order id, a user cancel, or the inherited error.
 */
package app.billing;

public interface PurchaseListener extends BillingListener {
    void onSuccess(String orderId);
    void onCancel();
}

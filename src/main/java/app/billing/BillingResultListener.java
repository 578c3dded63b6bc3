/*
 * Callback that receives either a Play Billing result object or a failure message.
 */
package app.billing;

public interface BillingResultListener {
    void onResult(com.android.billingclient.api.BillingResult result);
    void onFailure(String message);
}

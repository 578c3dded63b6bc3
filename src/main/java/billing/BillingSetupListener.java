/*
 * Callback invoked when billing setup finishes, receiving the setup result.
 */
package billing;

public interface BillingSetupListener {
    void onBillingSetupFinished(
            com.android.billingclient.api.h_2 billingResult
    );
}

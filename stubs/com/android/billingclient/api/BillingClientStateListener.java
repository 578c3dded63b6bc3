// Stand-in for Play Billing (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

/** Told how a connection to the store went. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}

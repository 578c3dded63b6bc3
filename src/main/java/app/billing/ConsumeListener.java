package app.billing;

/**
 * Result of consuming a purchase. A failed connection arrives through the inherited onError.
 */
public interface ConsumeListener extends BillingListener {
    void onConsumeSuccess();
    void onConsumeError(String msg);
}

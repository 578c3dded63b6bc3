/*
 * Base callback interface whose single method reports a billing failure as a text message.
 */
package app.billing;

public interface BillingListener {
    void onError(String msg);
}

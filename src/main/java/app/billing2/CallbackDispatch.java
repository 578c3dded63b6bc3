/*
 * Holds static hooks for connect, disconnect and error events that take a BillingCallback but
 * ignore it and return at once.
 */
package app.billing2;

public final class CallbackDispatch {
    // Intentionally no-op.
    public static void onConnected(BillingCallback callback) {
    }

    // Intentionally no-op.
    public static void onDisconnected(BillingCallback callback) {
    }

    // Intentionally no-op.
    public static void onError(BillingCallback callback) {
    }
}

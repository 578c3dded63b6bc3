/*
 * Immutable pair holding a billing response code and its debug message text.
 */
package billing;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(
            int responseCode, String debugMessage
    ) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}

/*
 * Holds a message and returns it unchanged from toString, so logging the error prints just the
 * message.
 */
package admodel;

/** Why an ad request or provider failed: a message for logs and listeners. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

/*
 * Generic holder for a value with a message, an error code and two flags; fields are public and
 * written directly.
 */
package ads4;

public class ValueHolder<T> {

    /**
     * Defaults are enabled, not failed, errorCode -1, value and message null; failed has no
     * getter.
     */
    public boolean enabled = true;
    public boolean failed = false;
    public int errorCode = -1;
    public T value = null;
    public String message = null;

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

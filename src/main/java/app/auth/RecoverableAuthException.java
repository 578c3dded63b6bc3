package app.auth;

import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * A {@link GoogleAuthIOException} indicating there was a recoverable error with authenticating
 * with Google.
 */
public class RecoverableAuthException extends GoogleAuthIOException {


    /**
     * The cause is passed up to GoogleAuthIOException, which rejects null.
     */
    public RecoverableAuthException(UserRecoverableAuthException cause) {
        super(cause);
    }

    /**
     * The cast holds because the constructor accepts only this type.
     */
    @Override
    public UserRecoverableAuthException getCause() {
        return (UserRecoverableAuthException) super.getCause();
    }

}

package app.auth;

import authtoken.FatalAuthException;

/**
 * A {@link RecoverableAuthException} wrapping a {@link FatalAuthException}.
 */
public class NonRecoverableAuthException extends RecoverableAuthException {


    /**
     * Extends RecoverableAuthException, so a catch for that type also receives this one.
     */
    public NonRecoverableAuthException(FatalAuthException cause) {
        super(cause);
    }

    /**
     * The cast holds because the constructor accepts only a FatalAuthException.
     */
    @Override
    public FatalAuthException getCause() {
        return (FatalAuthException) super.getCause();
    }

}

package app.auth;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

/**
 * A {@link RecoverableAuthException} wrapping a {@link GooglePlayServicesAvailabilityException}.
 */
public class NonRecoverableAuthException extends RecoverableAuthException {


    /**
     * Extends RecoverableAuthException, so a catch for that type also receives this one.
     */
    public NonRecoverableAuthException(GooglePlayServicesAvailabilityException cause) {
        super(cause);
    }

    /**
     * The cast holds because the constructor accepts only a GooglePlayServicesAvailabilityException.
     */
    @Override
    public GooglePlayServicesAvailabilityException getCause() {
        return (GooglePlayServicesAvailabilityException) super.getCause();
    }

}

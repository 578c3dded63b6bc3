package app.auth;

import com.google.android.gms.auth.GoogleAuthException;

import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * A {@link IOException} indicating an authentication error occurred such as not being able to
 * authenticate the user and/or application.
 */
public class GoogleAuthIOException extends IOException {


    /**
     * The cause must be non-null, so getCause never returns null.
     */
    public GoogleAuthIOException(GoogleAuthException cause) {
        initCause(Preconditions.checkNotNull(cause));
    }

    /**
     * The cast holds because the constructor accepts only an GoogleAuthException.
     */
    @Override
    public GoogleAuthException getCause() {
        return (GoogleAuthException) super.getCause();
    }

}

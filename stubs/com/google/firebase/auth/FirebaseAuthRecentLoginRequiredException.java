package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (firebase-auth, not
 * served): the account change needs a fresh sign-in first.
 */
public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}

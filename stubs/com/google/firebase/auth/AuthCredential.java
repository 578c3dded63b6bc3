package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential (firebase-auth, not served): the token a sign-in
 * presents.
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Fixed to Google's provider always.
     */
    public String getProvider() {
        return GoogleAuthProvider.PROVIDER_ID;
    }
}

package com.google.android.gms.auth;

/**
 * Stand-in for Play services' GoogleAuthException (play-services-auth-base, left out with the
 * Google Sign-In stand-in): a token could not be had.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}

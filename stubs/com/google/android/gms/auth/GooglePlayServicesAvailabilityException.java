package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' GooglePlayServicesAvailabilityException (play-services-auth-base):
 * a token needs Play services to be installed or updated first.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}

package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * Stand-in for Play services' GoogleAuthUtil (play-services-auth-base), part of the plain Google
 * Sign-In stand-in: no network; an account signed in on this machine gets a local token that
 * names it and the scope, any other account must sign in first.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws java.io.IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (accountName == null || account == null || !accountName.equals(account.getEmail())) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent(context, SignInHubActivity.class));
        }
        // The token here is a local string built from the name and scope, not a real OAuth access
        // token.
        return "local:" + accountName + ":" + scope;
    }

    /**
     * Nothing is cleared here; the real call removes the token from the cache.
     */
    public static void clearToken(Context context, String token)
            throws java.io.IOException, GoogleAuthException {
    }
}

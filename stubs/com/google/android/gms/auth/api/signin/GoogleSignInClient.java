package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client (play-services-auth, replaced by the plain sign-in
 * stand-in): no network; the account signed in on this machine answers silent sign-in, and the
 * sign-in intent opens SignInHubActivity, which signs a local account in.
 */
public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return SignInHubActivity.createIntent(context, options);
    }

    /** The stored account when it is the one asked for and holds every scope asked for. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null
                && (options.getAccountName() == null || options.getAccountName().equals(account.getEmail()))
                && account.getGrantedScopes().containsAll(options.getScopes())) {
            // Here the task is already complete on return; the real silent sign-in can finish
            // later.
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(context, null);
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // This only signs out; the real call also revokes the scopes the app was granted.
        return signOut();
    }
}

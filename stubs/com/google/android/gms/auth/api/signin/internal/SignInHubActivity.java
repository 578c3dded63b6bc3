package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Sign-In's sign-in screen (play-services-auth, replaced by the plain sign-in
 * stand-in): with no network it signs in the account asked for, or the first Google account on
 * this device, grants the scopes asked for and returns at once. With no such account the sign-in
 * is cancelled.
 */
public class SignInHubActivity extends Activity {
    private static final String EXTRA_ACCOUNT = "accountName";
    private static final String EXTRA_SCOPES = "scopes";

    public static Intent createIntent(Context context, GoogleSignInOptions options) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_ACCOUNT, options.getAccountName())
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = getIntent().getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            // The first Google account is taken without a chooser, where the real screen lets the
            // user pick.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            email = accounts.length > 0 ? accounts[0].name : null;
        }
        if (email == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> scopes = new ArrayList<>();
        GoogleSignInAccount previous = GoogleSignIn.getLastSignedInAccount(this);
        if (previous != null && email.equals(previous.getEmail())) {
            for (Scope scope : previous.getGrantedScopes()) {
                scopes.add(scope.getScopeUri());
            }
        }
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        // Scopes granted before to the same account are kept, and the asked ones are added with no
        // consent step, so every scope asked for is granted.
        Set<String> all = new LinkedHashSet<>(scopes);
        if (asked != null) {
            all.addAll(asked);
        }
        Intent data = new Intent()
                .putExtra(GoogleSignIn.SIGNED_IN_EMAIL, email)
                .putStringArrayListExtra(GoogleSignIn.SIGNED_IN_SCOPES, new ArrayList<>(all));
        GoogleSignIn.store(this, GoogleSignIn.getSignedInAccountFromIntent(data).getResult());
        setResult(RESULT_OK, data);
        finish();
    }
}

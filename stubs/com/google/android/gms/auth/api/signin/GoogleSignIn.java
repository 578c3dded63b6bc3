package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Sign-In (play-services-auth, which needs the Play services app that no
 * machine here has): a plain sign-in with no network. The signed-in account and its scopes are
 * kept in the app's own preferences.
 */
public final class GoogleSignIn {
    private static final String PREFS = "google_sign_in_standin";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The account comes from this app's private preferences, written by store(), not from Play
        // services, so clearing the app's data signs it out.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String scope : prefs.getStringSet("scopes", new LinkedHashSet<String>())) {
            scopes.add(new Scope(scope));
        }
        return new GoogleSignInAccount(email, scopes);
    }

    /** The signed-in account, or an account with no one signed in that asks for the scopes. */
    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        if (account == null) {
            account = GoogleSignInAccount.createDefault();
        }
        return account.requestExtraScopes(extension.getImpliedScopes().toArray(new Scope[0]));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getRequestedScopes().containsAll(extension.getImpliedScopes());
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder().addExtension(extension);
        if (account != null && account.getEmail() != null) {
            builder.setAccountName(account.getEmail());
        }
        // This opens SignInHubActivity, which grants the scopes at once; the real call shows a
        // consent screen first.
        activity.startActivityForResult(getClient(activity, builder.build()).getSignInIntent(), requestCode);
    }

    /** The account that SignInHubActivity returned, or the sign-in failure. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SIGNED_IN_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(12501, "SIGN_IN_CANCELLED")));
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String scope : data.getStringArrayListExtra(SIGNED_IN_SCOPES)) {
            scopes.add(new Scope(scope));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, scopes));
    }

    /** Result extras of SignInHubActivity. */
    public static final String SIGNED_IN_EMAIL = "signInEmail";
    public static final String SIGNED_IN_SCOPES = "signInScopes";

    /** Keeps account as the signed-in one, or signs out when it is null. */
    public static void store(Context context, GoogleSignInAccount account) {
        // Clearing first means that a sign-out, or a new account, keeps no scopes of the earlier
        // one. The real API has no store(), because Play services keeps the account.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        if (account != null) {
            Set<String> scopes = new LinkedHashSet<>();
            for (Scope scope : account.getGrantedScopes()) {
                scopes.add(scope.getScopeUri());
            }
            editor.putString("email", account.getEmail()).putStringSet("scopes", scopes);
        }
        editor.commit();
    }
}

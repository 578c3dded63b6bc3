package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Sign-In's account (play-services-auth, replaced by the plain sign-in
 * stand-in): an account signed in on this machine and the scopes it holds.
 */
public class GoogleSignInAccount {
    private static final String DEFAULT_ACCOUNT = "<<default account>>";

    private final String email;
    private final Set<Scope> grantedScopes = new LinkedHashSet<>();
    private final Set<Scope> extraScopes = new LinkedHashSet<>();

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes.addAll(grantedScopes);
    }

    /** An account with no one signed in, to which scopes can be requested. */
    public static GoogleSignInAccount createDefault() {
        return new GoogleSignInAccount(null, Collections.<Scope>emptySet());
    }

    public GoogleSignInAccount requestExtraScopes(Scope... scopes) {
        Collections.addAll(extraScopes, scopes);
        return this;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        // The id here is the hex form of the email's String hash code, not the account's Google
        // id.
        return email == null ? null : Integer.toHexString(email.hashCode());
    }

    public String getDisplayName() {
        // Here the name is the part of the email before '@', or empty when there is no '@'
        // (indexOf gives -1, clamped to 0); the real one is the profile name.
        return email == null ? null : email.substring(0, Math.max(0, email.indexOf('@')));
    }

    public Uri getPhotoUrl() {
        // Always null here; the real account gives the profile photo.
        return null;
    }

    /** A token issued on this machine that names the account. */
    public String getIdToken() {
        return email == null ? null : "local-id-token:" + email;
    }

    public Account getAccount() {
        return new Account(email == null ? DEFAULT_ACCOUNT : email, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        return Collections.unmodifiableSet(grantedScopes);
    }

    public Set<Scope> getRequestedScopes() {
        Set<Scope> all = new LinkedHashSet<>(grantedScopes);
        all.addAll(extraScopes);
        return all;
    }
}

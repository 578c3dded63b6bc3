package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/**
 * Stand-in for Google Sign-In's options extension (play-services-auth, replaced by the plain
 * sign-in stand-in): extra scopes an API asks for.
 */
public interface GoogleSignInOptionsExtension {
    List<Scope> getImpliedScopes();
}

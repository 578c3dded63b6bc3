package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Auth (firebase-auth, not served): a plain sign-in with no network. A
 * Google credential issued on this machine signs its account in; the signed-in user is kept in
 * the preferences of the Firebase app's context.
 */
public class FirebaseAuth {
    private static final String ID_TOKEN_PREFIX = "local-id-token:";
    private static FirebaseAuth instance;

    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String email = prefs.getString("email", null);
        return email == null ? null : new FirebaseUser(this, email);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = emailOf(credential);
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        // Completes at once with no network call, whereas the real client checks the token with
        // Firebase's servers.
        prefs.edit().putString("email", email).commit();
        return Tasks.forResult(new AuthResult(new FirebaseUser(this, email)));
    }

    public void signOut() {
        prefs.edit().clear().commit();
    }

    Task<Void> check(AuthCredential credential, FirebaseUser user) {
        if (!user.getEmail().equals(emailOf(credential))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."));
        }
        return Tasks.forResult(null);
    }

    private static String emailOf(AuthCredential credential) {
        String token = credential == null ? null : credential.idToken;
        return token != null && token.startsWith(ID_TOKEN_PREFIX) ? token.substring(ID_TOKEN_PREFIX.length()) : null;
    }
}

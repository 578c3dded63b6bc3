package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served): the user signed in on
 * this machine.
 */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** A stable id for the account, the same on every sign-in with it. */
    public String getUid() {
        return Integer.toHexString(email.hashCode());
    }

    /** Checks the credential against this user. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.check(credential, this);
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        // Only signs out and always succeeds here; Firebase deletes the account on its server, and
        // that call can fail.
        auth.signOut();
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }
}

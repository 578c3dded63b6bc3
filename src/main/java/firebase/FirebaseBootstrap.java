/*
 * Starts the default Firebase app and lets callers check that it is up. initialize must run before
 * ensureInitialized, or anything that needs the default app, or they throw IllegalStateException.
 */
package firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the default Firebase app that Auth, Storage and Remote Config run on.
 */
public final class FirebaseBootstrap {
    private FirebaseBootstrap() {
    }

    /** Throws IllegalStateException while the default app is not started. */
    public static void ensureInitialized() {
        FirebaseApp.getInstance();
    }

    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}

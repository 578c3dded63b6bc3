/*
 * Public final FirebaseAuth subclass whose constructor passes the app and both providers straight
 * to super.
 */
package app.user;

import com.google.firebase.auth.FirebaseAuth;

import firebase.FirebaseApp;
import inject.Provider;

public final class AppFirebaseAuth extends FirebaseAuth {
   public AppFirebaseAuth(FirebaseApp app, Provider provider, Provider otherProvider) {
      super(app, provider, otherProvider);
   }
}

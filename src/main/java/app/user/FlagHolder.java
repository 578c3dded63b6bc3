/*
 * Two private boolean flags, both false, that nothing in this class changes.
 */
package app.user;

public final class FlagHolder extends com.google.firebase.auth.p_2 {
   private boolean verified = false;
   private boolean enabled = false;
}

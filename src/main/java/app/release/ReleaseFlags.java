/*
 * alwaysEnabled returns the constant true and reads no state.
 */
package app.release;

/**
 * Release-build switch: true in the shipped app, so debug logs and debug-only paths stay off.
 */
public class ReleaseFlags {
    public static boolean alwaysEnabled() {
        return true;
    }
}

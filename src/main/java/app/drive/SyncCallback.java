/*
 * Callback that reports a success flag, an untyped result object and an int value back from a sync
 * step.
 */
package app.drive;

public interface SyncCallback {
    void onResult(boolean ok, Object obj, int payload);
}

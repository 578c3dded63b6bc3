/*
 * Listener with success and failure entry points; each receives a SyncCallback through which it
 * reports back.
 */
package app.drive;

public interface SyncListener {
    void onSuccess(SyncCallback syncCallback);

    void onFailure(SyncCallback syncCallback);
}

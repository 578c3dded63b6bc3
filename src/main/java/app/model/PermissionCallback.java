/*
 * A single-method callback that takes an int outcome code.
 */
package app.model;

/**
 * Told how a permission guide ended: 1 shown from the local page, 2 after the remote page timed
 * out.
 */
public interface PermissionCallback {
    void onResult(int result);
}

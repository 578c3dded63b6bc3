/*
 * A single-method callback, so it can be given as a lambda.
 */
package app.listener;

/**
 * Told what the guide's settings button did: 1 settings opened, 2 the maker's page opened
 * instead, -1 nothing could be opened.
 */
public interface PermissionStateListener {
    void onResult(int result);
}

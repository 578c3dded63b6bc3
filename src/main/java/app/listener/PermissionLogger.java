/*
 * A single-method callback that takes each message as one string.
 */
package app.listener;

/**
 * Receives PermissionManager's log lines.
 */
public interface PermissionLogger {
    void log(String msg);
}

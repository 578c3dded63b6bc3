/*
 * Provides one static method that accepts a notification action listener and does nothing with it.
 */
package app.dialog;

public final class NoOpHandler {

    public static void ignore(OpenNotificationDialog.OnNotificationActionListener adjustButton) {
    }
}

/*
 * An implementer receives this callback pair in order, onStart then onStop, for each click
 * animation.
 */
package app.util;

/**
 * Told when a view's click animation starts and when it has finished.
 */
public interface ClickFeedbackListener {
    void onStart();

    void onStop();
}

package app.dialog;

/**
 * What the rate dialog reports: a low rating (feedback wanted), a top rating, and its opening and
 * closing.
 */
public interface RateCallback {
    void onFeedback(int rating);

    void onRated(int rating);

    void onDialogOpened();

    void onDismissed();
}

package app.dialog;

/**
 * What the rate dialog reports: a low rating (feedback wanted), a top rating, its opening and
 * closing, its events and a failure to show.
 */
public interface RateCallback {
    void onFeedback(int rating);

    void onRated(int rating);

    void onDialogOpened();

    void onDismissed();

    /** An event of the dialog for the analytics log: category, action, label. */
    void onRateEvent(String category, String action, String label);

    /** The dialog could not be shown. */
    void onError(Throwable t);
}

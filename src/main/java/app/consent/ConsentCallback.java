package app.consent;

/**
 * Receives consent results; its methods may be called later from consent listeners, and onError
 * also for thrown exceptions.
 */
public interface ConsentCallback {

    /**
     * Called right before the loaded consent form is shown.
     */
    void onFormShowing();

    /**
     * The consent form has been loaded and can be shown.
     */
    void onFormLoaded();

    /**
     * An error occurred while requesting, loading or showing consent.
     * @param reason error message
     */
    void onError(String reason);

    /**
     * The consent form was dismissed without error.
     * @param status ConsentInformation status
     */
    void onStatusChanged(int status);

}

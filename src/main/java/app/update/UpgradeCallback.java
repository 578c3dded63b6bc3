package app.update;

/**
 * The flag repeats whether upgrade type 2 was started.
 */
public interface UpgradeCallback {

    // flexible - background download
    // other - immediately update
    void onUpdateAccepted(boolean isFlexible);

    void onUpdateCanceled(boolean isFlexible);

    /**
     * Reported without an upgrade type.
     */
    void onUpdateFailed();
}

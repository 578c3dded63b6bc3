package app.update;

import ra.a_2;

public interface CheckCallback {

    /**
     * updateInfo is null when the check fails, is canceled or throws.
     */
    void onCheckResult(a_2 updateInfo);
}

/*
 * A process-wide singleton, created lazily under the class lock. The Context argument is unused.
 * status lives only in memory and starts at 0, so isPremium stays false until updateStatus stores
 * a non-zero value.
 */
package app.premium;

import android.content.Context;

/**
 * Holds the subscription status that the purchase flow stores; 0 means no purchase is owned.
 */
public class PremiumChecker {
    private static PremiumChecker instance;
    private int status = 0;

    public static synchronized PremiumChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PremiumChecker();
        }
        return instance;
    }

    public boolean isPremium() {
        return status != 0;
    }

    public void updateStatus(int status) {
        this.status = status;
    }
}

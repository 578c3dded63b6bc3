/*
 * Compares two stored prices to tell whether the discount offer is live.
 */
package app.workout;

import android.content.Context;

import app.billing2.PurchaseManager;

/**
 * State of the discount offer that the profile tab advertises.
 */
public class WorkoutHelperRef {

    /**
     * 1 while the sale product is cheaper than the regular one, else 0. yearly picks the yearly
     * pair (regular 6, sale 7), otherwise the monthly pair (0, 5), as the offer page shows them.
     */
    public static int getStatus(Context context, boolean yearly) {
        long regular = PurchaseManager.getStoredTime(context, yearly ? 6 : 0);
        long sale = PurchaseManager.getStoredTime(context, yearly ? 7 : 5);
        // The sale value must be positive and below the regular one. With regular 999 and sale 499
        // the result is 1; with a sale of 0 or 1200 it is 0.
        return sale > 0 && sale < regular ? 1 : 0;
    }
}

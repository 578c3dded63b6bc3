/*
 * Reports whether the current time is still before an expiry moment read from an integer resource.
 */
package app.region;

import android.content.Context;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class ExpiryChecker {
    public static boolean isValid(Context context) {
        // If the resource cannot be read, expiry stays 0 and the method returns false.
        long expiry = 0;
        try {
            // The configured integer is in units of 10 seconds.
            expiry = context.getResources().getInteger(R.integer.expiry_time) * 10000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a resource value of 170000000 becomes 1,700,000,000,000 ms, and the check
        // passes only while the clock reads less than that. Multiplying by a long literal keeps
        // the product from overflowing an int.
        return expiry > System.currentTimeMillis();
    }

}

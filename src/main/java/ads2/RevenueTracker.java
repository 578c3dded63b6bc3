package ads2;

import android.content.Context;
import android.os.Bundle;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import crashreporting.CrashReporter;

/**
 * Adds each ad value to a running total kept in preferences. Once the total reaches 0.01 it logs
 * one analytics event and resets the total to 0.
 */
public final class RevenueTracker {
    // Singleton instance of RevenueTracker
    public static final RevenueTracker INSTANCE;

    // Tracks revenue by logging it and saving it in shared preferences
    public static final void trackRevenue(Context context, Bundle data) {
        float adValueMicros; // The value of the ad
        float previousRevenue; // Previously stored revenue
        float totalRevenue; // New total revenue after adding the current ad value

        // With no data, nothing is read, stored or logged.
        if (data == null) {
            return; // Exit if no data is available
        }

        // Retrieve the ad value and previous revenue
        adValueMicros = (float) data.getDouble(TextDecoder.decode("BWEYdWU=", "testflag"));
        // A value key missing from data reads as 0.0, which leaves the stored total unchanged.
        previousRevenue = AdPreferences.INSTANCE.getRevenue(context);
        // Example: a stored 0.004 plus 0.003 gives 0.007, which is only saved. A further 0.004
        // gives 0.011, which is sent, and the store is reset to 0.
        totalRevenue = previousRevenue + adValueMicros;

        // Log current and new revenue values for debugging
        INSTANCE.logDebug(context,
                TextDecoder.decode("J2EdQxppIWUCcAJyRmELbQhiYnRTdDZzAGkGIB9hB3Q9", "testflag") + previousRevenue +
                        TextDecoder.decode("U2MBcgA9", "testflag") + adValueMicros +
                        TextDecoder.decode("U2EYbD0=", "testflag") + totalRevenue
        );

        // The negated >= test below also sends a NaN total down the save-and-return path.
        double totalValueMicros = totalRevenue;

        // Check if total revenue is below 0.01
        if (!(totalValueMicros >= 0.01d)) {
            // Save the updated revenue to shared preferences
            AdPreferences.INSTANCE.saveRevenue(context, totalRevenue);
            return; // Exit if total revenue is below the threshold
        }

        // Create a new bundle for the total revenue event
        Bundle bundle = new Bundle();
        // The event carries the whole accumulated total, not just this ad's value. The stored
        // total is reset only after the event is logged.
        bundle.putDouble(TextDecoder.decode("BWEYdWU=", "testflag"), totalValueMicros);
        bundle.putString(TextDecoder.decode("EHUGchduCnk=", "testflag"), TextDecoder.decode("JlNE", "testflag"));

        // Log the total revenue event
        RevenueTracker.INSTANCE.logEvent(context, TextDecoder.decode("J28AYR5fKGQdXzVlEGUBdQJfATAx", "testflag"), bundle);

        // Save the reset revenue value to shared preferences
        AdPreferences.INSTANCE.saveRevenue(context, 0f);
    }

    // Logs debug messages if debugging is enabled
    private final void logDebug(Context context, String message) {
        // Debug text reaches the error reporter only while CrashReporter.debug is on.
        if (CrashReporter.debug) {
            ErrorReporter.getInstance().logMessage(context, message);
        }
    }

    // Logs an event to Firebase Analytics and writes a debug message
    private final void logEvent(Context context, String eventName, Bundle bundle) {
        // The event is always sent to Firebase; only the debug echo depends on the debug flag.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        logDebug(context, TextDecoder.decode("AGUaZDd2DG4aLS0=", "testflag") + eventName + TextDecoder.decode("U3wg", "testflag") + bundle);
    }

    // Private constructor to prevent instantiation
    private RevenueTracker() {
    }

    // Static initializer to create the singleton instance
    static {
        INSTANCE = new RevenueTracker();
    }
}

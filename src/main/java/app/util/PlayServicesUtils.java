/*
 * Asks GoogleApiAvailability about the app context that MyApp returns.
 */
package app.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;

/**
 * Whether Google Play services can be used on this device.
 */
public class PlayServicesUtils {

    public static boolean isAvailable() {
        // Any status other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApp.getAppContext())
                == ConnectionResult.SUCCESS;
    }
}

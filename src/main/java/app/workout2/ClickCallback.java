/*
 * Geometry helpers for GPS locations: distances in metres through the platform Location API, a
 * speed from distance and time, and a plausibility check on a location.
 */
package app.workout2;

import android.location.Location;

/** Distance and speed between GPS fixes, and whether a fix holds a usable position. */
public class ClickCallback {

    public static float computeDistance(Location from, Location to) {
        return from.distanceTo(to);
    }

    public static float computeDistance(double lat1, double lon1, double lat2, double lon2) {
        // distanceBetween writes the distance into result[0], and a one-element array holds only
        // that value.
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /** Metres per second over a span given in milliseconds; 0 for an empty span. */
    public static float computeSpeed(float metres, long millis) {
        // Example: 150 m over 60000 ms gives 150 × 1000 / 60000 = 2.5 m/s.
        return millis > 0 ? metres * 1000f / millis : 0f;
    }

    public static boolean isValid(Location location) {
        if (location == null) return false;
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Besides the range checks, the exact point 0,0 is rejected as unusable.
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0);
    }
}

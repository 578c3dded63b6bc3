/*
 * Checks raw location fixes through one shared instance. evaluate makes each verdict, and check,
 * isAccepted and isValid are aliases for it. The two flag methods always return true.
 */
package gps;

import android.location.Location;

/**
 * Screens the fixes that reach the workout service: a fix counts when its coordinates are real
 * numbers on the globe and not the empty 0,0 that some providers report.
 */
public class LocationFilter {
    private static final LocationFilter instance = new LocationFilter();

    /** The verdict on one fix. */
    public static final class Verdict {
        private final boolean accepted;

        Verdict(boolean accepted) {
            this.accepted = accepted;
        }

        public boolean isAccepted() {
            return accepted;
        }

        public boolean isValid() {
            return accepted;
        }
    }

    public static LocationFilter getInstance() {
        return instance;
    }

    public Verdict evaluate(Location location) {
        if (location == null) {
            return new Verdict(false);
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // NaN fails every comparison here, so a fix with NaN coordinates is rejected as off the
        // globe.
        boolean onGlobe = lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
        // A fix at lat 0, lon 0 is refused, but lat 0, lon 10 passes; only the exact pair 0,0 is
        // refused.
        return new Verdict(onGlobe && !(lat == 0 && lon == 0));
    }

    public Verdict check(Location location) {
        return evaluate(location);
    }

    /** Provider status changes are followed. */
    public boolean isActive() {
        return true;
    }

    /** A loss of fused availability counts as a lost signal. */
    public boolean isStrict() {
        return true;
    }
}

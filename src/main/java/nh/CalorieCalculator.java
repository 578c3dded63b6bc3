/*
 * Keeps a running kilometre total in one static field. Each call converts a step count to distance
 * through SpeedCalculator and adds it to the total, and reset zeroes it.
 */
package nh;

import android.content.Context;

import app.util.SpeedCalculator;

/**
 * The distance walked since the counter service started, from the steps it commits.
 */
public class CalorieCalculator {
    /** Kilometres since the last reset. */
    public static double distance = 0.0;

    /** Adds the steps' distance and returns it in kilometres. */
    public static double calculateDistance(Context context, int steps, long durationMs) {
        double walked = SpeedCalculator.getInstance(context).ticksToDistance(steps);
        distance += walked;
        // Returns only this call's share, not the running total; for example, two calls of 1.0 km
        // each return 1.0 and leave distance at 2.0.
        return walked;
    }

    public static void reset() {
        distance = 0.0;
    }
}

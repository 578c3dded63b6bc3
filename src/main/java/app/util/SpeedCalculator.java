/*
 * Turns step ticks and durations into distance, speed and energy figures, using three scale
 * factors kept in static fields. The constructor reads stride, step duration and weight from
 * StepUtils and converts imperial values to metric. It then passes stride, step duration and
 * weight to setScales, which stores them as sTickToKmFactor, sTickToSecond and sTickToKmPower.
 * Because the scales are static, setScales on any instance changes the results of every instance.
 * getInstance rebuilds the shared instance while any scale is still 0.
 */
package app.util;

import android.content.Context;

public class SpeedCalculator {

    /**
     * Each threshold coefficient is the cubic polynomial at a reference value, divided by that
     * value times 100000; polynomial(18) is about 85.34.
     */
    private static final double highSpeedCoeff = (polynomial(18.0) / 1800000.0f);
    private static final double lowSpeedCoeff = (polynomial(3.6) / 360000.0f);
    private static final double midSpeedCoeff = (polynomial(9.0f) / 900000.0f);
    private static SpeedCalculator sInstance = null;
    private static float sTickToKmFactor = 0.0f;
    private static float sTickToSecond = 0.0f;
    private static float sTickToKmPower = 0.0f;

    /**
     * An inner, non-static class, so it needs an outer instance; createStats supplies one.
     */
    public class TripStats {
        public float distance;
        public float duration;
        public float speed;
        public double energy;
    }

    public SpeedCalculator(Context context) {
        float timePerStep = StepUtils.getStepDuration(context);
        float rawStride = StepUtils.getStrideValue(context);
        float rawWeight = StepUtils.getWeight(context);

        if (StepUtils.getCurrentUnitType(context) != 0) {
            rawStride = inchesToCm(rawStride);
        }
        if (StepUtils.getUnitTypeOrDefault(context) != 0) {
            rawWeight = poundsToKg(rawWeight);
        }

        setScales(rawStride, timePerStep, rawWeight);
    }

    /**
     * Evaluates 0.0215x³ − 0.1765x² + 0.871x + 1.4577; for example, x = 0 gives 1.4577 and x = 7
     * gives about 6.28.
     */
    private static double polynomial(double x) {
        return (Math.pow(x, 3.0) * 0.0215)
                - (Math.pow(x, 2.0) * 0.1765)
                + (x * 0.871)
                + 1.4577;
    }

    public static float poundsToKg(float value) {
        return value / 2.2046f;
    }

    public static float inchesToCm(float value) {
        return value / 0.3937f;
    }

    public static float kilometersToMiles(float km) {
        return km * 0.62137f;
    }

    public static float milesToKilometers(float miles) {
        return miles / 0.62137f;
    }

    public static float kilogramsToPounds(float kg) {
        return kg * 2.2046f;
    }

    public static float cmToInches(float value) {
        return value * 0.3937f;
    }

    /**
     * Rounds half up to one decimal place, for example 3.14159 → 31 tenths → 3.1.
     */
    public static float roundToOneDecimal(float value) {
        return ((float) Math.round(value * 10.0f)) / 10.0f;
    }

    public static SpeedCalculator getInstance(Context context) {
        // A zero scale would make every result 0, so the instance is recreated until all three
        // scales are non-zero.
        if (sInstance == null || sTickToKmFactor == 0.0f || sTickToSecond == 0.0f || sTickToKmPower == 0.0f) {
            sInstance = new SpeedCalculator(context);
        }
        return sInstance;
    }

    public float ticksToDistance(int ticks) {
        return (sTickToKmFactor * ((float) ticks)) / 100000.0f;
    }

    /**
     * Non-positive ticks return 0 and leave stats untouched. Example: 10000 ticks with factor 70
     * give distance 7.0; durationTicks 3600 give duration 1.0 and speed 7.0; energy is then about
     * 6.28 × sTickToKmPower.
     */
    public double computeStats(int ticks, int durationTicks, TripStats stats) {
        double energy = 0.0d;
        if (ticks > 0) {
            float distance = ticks * sTickToKmFactor / 100000.0f;
            float duration = durationTicks / 3600.0f;
            // A non-positive duration gives speed 0 instead of a division by zero.
            float speed = durationTicks > 0 ? distance / duration : 0.0f;
            energy = polynomial(speed) * sTickToKmPower * duration;
            if (stats != null) {
                stats.distance = distance;
                stats.duration = duration;
                stats.speed = speed;
                stats.energy = energy;
            }
        }
        return energy;
    }

    public TripStats createStats(int ticks, int durationTicks) {
        TripStats stats = new TripStats();
        computeStats(ticks, durationTicks, stats);
        return stats;
    }

    // Interpolates a speed-dependent divisor between the low, mid and high reference speeds.
    public int estimateEnergy(int ticks, float speed) {
        double multiplier;
        // All three thresholds grow with ticks and both scales. Below low the multiplier is 1;
        // from low to mid it rises linearly from 1 to 2.5; from mid to high it rises from 2.5 to
        // 5; above high it stays 5.
        double mid = midSpeedCoeff * sTickToKmPower * ((double) ticks) * sTickToKmFactor;
        if (((double) speed) >= mid) {
            double high = highSpeedCoeff * sTickToKmPower * ((double) ticks) * sTickToKmFactor;
            if (((double) speed) > high) {
                multiplier = 5.0d;
            } else {
                multiplier = 2.5d + ((((double) speed) - mid) / (high - mid)) * 2.5d;
            }
        } else {
            double low = lowSpeedCoeff * sTickToKmPower * ((double) ticks) * sTickToKmFactor;
            if (((double) speed) < low) {
                multiplier = 1.0d;
            } else {
                multiplier = 1.0d + ((((double) speed) - low) / (mid - low)) * 1.5d;
            }
        }
        // The cast truncates before multiplying by 1000, so results are whole thousands. For
        // example, ticks × factor = 10000 with multiplier 2.5 gives 40 × 1000 = 40000.
        return (int) (ticks * sTickToKmFactor / (multiplier * 100.0)) * 1000;
    }

    public void setScales(float tickToKmFactor, float tickToSecond, float tickToKmPower) {
        sTickToKmFactor = tickToKmFactor;
        sTickToSecond = tickToSecond;
        sTickToKmPower = tickToKmPower;
    }
}

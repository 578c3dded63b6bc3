package app.diagnostics;

import java.util.Locale;

/**
 * Counts the soft counter's peak-detector outcomes, for the service log. Off unless enabled.
 */
public class StepDiagnostics {
    public static boolean enabled = false;
    private static final int[] counts = new int[8];
    private static float threshold;
    private static float lastAmplitude;
    private static int lastInterval;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setThreshold(float value) {
        threshold = value;
    }

    public static void recordAmplitude(float amplitude) {
        lastAmplitude = amplitude;
    }

    public static void onStep(int intervalMs) {
        lastInterval = intervalMs;
        counts[0]++;
    }

    public static void onPeakTimeout() {
        counts[1]++;
    }

    public static void onGapBelowMin() {
        counts[2]++;
    }

    public static void onGapBelowMax() {
        counts[3]++;
    }

    public static void onTooFewPeaks() {
        counts[4]++;
    }

    public static void onAmplitudeTooHigh() {
        counts[5]++;
    }

    public static void onAmplitudeDrop() {
        counts[6]++;
    }

    public static void onBelowThreshold() {
        counts[7]++;
    }

    /** A copy of the counters: steps, timeouts, gap<min, gap<max, few peaks, too high, drop, below. */
    public static int[] data() {
        return counts.clone();
    }

    public static String format(int[] data) {
        return String.format(Locale.ENGLISH, "threshold %.2f amp %.2f interval %d counts %s",
                threshold, lastAmplitude, lastInterval, java.util.Arrays.toString(data));
    }
}

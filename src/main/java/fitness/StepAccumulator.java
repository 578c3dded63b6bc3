/*
 * Plain public counters that the caller adds to directly, with no checks or averaging of its own.
 * One instance can be reused across runs only if clear is called between them, since every field
 * otherwise keeps growing from the last run.
 */
package fitness;

/**
 * Running sums of steps, calories, seconds and distance over the days of a trend window, as
 * StepInsightManager adds them up. The total* fields and validDays hold one window, the recent*
 * fields and recentDays the window before it; dayCount counts every day handed in.
 */
public class StepAccumulator {
    /**
     * Every day passed in is counted here, whichever window it falls in, so dayCount can be larger
     * than validDays plus recentDays.
     */
    public int dayCount;
    public int totalSteps;
    public double totalCalories;
    public long totalSeconds;
    public double totalDistance;
    public int validDays;
    public int recentSteps;
    public double recentDistance;
    public long recentSeconds;
    public double recentCalories;
    public int recentDays;

    /** Sets every sum and count back to zero. */
    public void clear() {
        dayCount = 0;
        totalSteps = 0;
        totalCalories = 0;
        totalSeconds = 0;
        totalDistance = 0;
        validDays = 0;
        recentSteps = 0;
        recentDistance = 0;
        recentSeconds = 0;
        recentCalories = 0;
        recentDays = 0;
    }
}

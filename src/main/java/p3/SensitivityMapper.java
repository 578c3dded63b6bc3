/*
 * Looks a level up in a fixed five-entry table at index level minus one.
 */
package p3;

/**
 * Maps the sensitivity level (1..5) to the soft counter's peak threshold: a higher level counts
 * smaller swings. Level 3 is the default threshold 2.96.
 */
public class SensitivityMapper {
    private static final float[] THRESHOLDS = {4.0f, 3.5f, 2.96f, 2.5f, 2.0f};

    /** -1 for a level outside 1..5. */
    public static float toSensitivity(int level) {
        // For example, level 1 gives 4.0, level 5 gives 2.0 and level 0 gives -1.
        return level >= 1 && level <= THRESHOLDS.length ? THRESHOLDS[level - 1] : -1.0f;
    }
}

/*
 * Plain mutable statics with no locking. The int and double fields start at zero and the checked
 * flags at false until a debug screen assigns them.
 */
package debug;

/**
 * Debug switches and the last values typed into the debug screens. Off in the shipped app; only
 * the debug screens change them.
 */
public class DebugConfig {
    /** Shows a written share image in a dialog instead of sharing it. */
    public static boolean enabled = false;

    public static int lastSteps;
    public static int lastCombos;
    public static int lastDays;
    public static double lastDistance;
    public static boolean stepsChecked;
    public static boolean combosChecked;
    public static boolean daysChecked;
    public static boolean distanceChecked;
}

package debug;

/**
 * Debug switches set by the debug screens; they keep their values until the process ends.
 * enabled: debug sharing of the annual report. last*: the values the achievement debug screen
 * shows a test achievement with; *Checked: which of them it uses.
 */
public class DebugConfig {
    public static boolean enabled = false;
    public static int lastSteps = 0;
    public static int lastCombos = 0;
    public static int lastDays = 0;
    public static double lastDistance = 0;
    public static boolean stepsChecked = false;
    public static boolean combosChecked = false;
    public static boolean daysChecked = false;
    public static boolean distanceChecked = false;
}

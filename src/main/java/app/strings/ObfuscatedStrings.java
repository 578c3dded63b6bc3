/*
 * Keeps process-wide switches as public static booleans that start false each time the process
 * starts. Because they are not final, any code may flip them at runtime, and a change lasts only
 * until the process ends.
 */
package app.strings;

/**
 * The app's debug switches. This is the release build: every switch is off; the fields are not
 * final because the debug screens turn them on.
 */
public class ObfuscatedStrings {
    public static boolean enabled = false;
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;
    public static boolean debugUnlocked = false;
    public static boolean localBuild = false;
    public static boolean overrideAdIds = false;
    public static boolean overrideEnabled = false;
    public static boolean showAchievements = false;
    public static boolean showTestControls = false;
}

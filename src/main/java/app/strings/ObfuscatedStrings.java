package app.strings;

/**
 * Build switches of the debug and test builds. This is the release build: every switch is off.
 */
public final class ObfuscatedStrings {
    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean debugEnabled = false;
    public static boolean debugLogging = false;
    public static boolean debugUnlocked = false;
    public static boolean enabled = false;
    public static boolean localBuild = false;
    public static boolean overrideAdIds = false;
    public static boolean overrideEnabled = false;
    public static boolean showAchievements = false;
    public static boolean showTestControls = false;

    private ObfuscatedStrings() {
    }
}

package app.constants;

/**
 * Build constants: the shipped app is not a debug build.
 */
public class AppConstants {
    public static final boolean isDebug = false;
}

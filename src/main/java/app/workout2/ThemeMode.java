/*
 * Names the two theme choices, light and dark.
 */
package app.workout2;

public enum ThemeMode {
    LIGHT,
    DARK
}

/*
 * Holds one mutable static switch that other classes read directly.
 */
package config;

/**
 * Switch for the debug-only actions and screens; off in the shipped app.
 */
public class DebugFlags {
    public static boolean enabled = false;
}

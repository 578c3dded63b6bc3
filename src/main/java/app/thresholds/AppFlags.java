/*
 * A bag of public static fields (four booleans, three ints and a double) that start as false and
 * zero. Other code reads and writes them directly, with no accessors or synchronization.
 */
package app.thresholds;

/**
 * Debug overrides of the summary totals that StepRepository computes: while a flag is set (and
 * debug values are enabled) the matching value replaces the computed one; otherwise the value
 * follows the computed total.
 */
public class AppFlags {
    public static boolean flagA;
    public static boolean flagB;
    public static boolean flagC;
    public static boolean flagD;
    public static int countE;
    public static int countF;
    public static int countG;
    public static double ratioH;
}

/*
 * Returns true when both values are null or when a.equals(b), so the result depends on a's equals
 * method.
 */
package app.util;

/** Null-safe comparison of two values. */
public class ObjectHelper {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

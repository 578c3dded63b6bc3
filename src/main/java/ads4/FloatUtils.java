/*
 * Compares two floats, treating differences within 1e-6 as equal.
 */
package ads4;

public final class FloatUtils {
    public static int compare(float f1, float f2) {
        float f3 = f1 - f2;
        if (f3 > 1.0E-6f) {
            return 1;
        }
        return f3 < -1.0E-6f ? -1 : 0;
    }
}

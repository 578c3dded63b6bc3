/*
 * Mutable rectangle of double edges with value equality and a text form listing left, top, right
 * and bottom in that order.
 */
package app.timing;

import app.lifecycle.TextDecoder;

public class Bounds {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public final double centerY() {
        // Vertical midpoint, e.g. top 10 and bottom 30 give 20.
        return (top + bottom) * 0.5;
    }

    public void set(double l, double t, double r, double b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bounds bounds = (Bounds) o;
        // Compares all four edges with ==, so a NaN edge never matches and 0.0 matches -0.0.
        return left == bounds.left &&
                top == bounds.top &&
                right == bounds.right &&
                bottom == bounds.bottom;
    }

    @Override
    public String toString() {
        return TextDecoder.decode("IWUXdCg=", "testflag") + left + TextDecoder.decode("XyA=", "testflag") + top
                + TextDecoder.decode("XyA=", "testflag") + right + TextDecoder.decode("XyA=", "testflag") + bottom
                + TextDecoder.decode("KQ==", "testflag");
    }
}

/*
 * Keeps a longitude/latitude box whose longitude side is an arc that may wrap across ±180, in
 * fields inherited from Bounds. reset seeds it with one point, extend widens it one point at a
 * time, and normalize pads the edges before wrapping or clamping them.
 */
package app.track;

import app.timing.Bounds;

public class AngleRange extends Bounds {
    private double angleDistance(double a, double b) {
        double d = Math.abs(a - b);
        return d > 180 ? (360 - d) : d;
    }

    public double center() {
        double c = left + arcLength() / 2;
        return c > 180 ? (c - 360) : c;
    }

    public void normalize() {
        // Padding is counted in units of 0.00001 degree: 2 units when the arc is at most 0.00004
        // degree, otherwise 1.
        int digits = arcLength() * 100000 <= 4 ? 2 : 1;  // wider padding for a tiny span
        // Each edge first moves outward by the padding, and the int cast then truncates toward
        // zero.
        left = (int) (left * 100000 - digits) / 100000.0;
        right = (int) (right * 100000 + digits) / 100000.0;
        top = (int) (top * 100000 + digits) / 100000.0;
        bottom = (int) (bottom * 100000 - digits) / 100000.0;

        if (left < -180) {
            left += 360;
        }
        if (right > 180) {
            right -= 360;
        }
        if (top > 90) {
            top = 90;
        }
        if (bottom < -90) {
            bottom = -90;
        }
    }

    public double latitudeSpan() {
        return top - bottom;
    }

    public void reset(double x, double y) {
        super.set(x, y, x, y);
    }

    public void extend(double x, double y) {
        double lonDiff = 0, lonSpread = arcLength();
        // With a zero arc, as right after reset, x becomes the end on its nearer side: left 10 and
        // x 20 give -10, so right becomes 20.
        if (lonSpread == 0) {
            lonDiff = left - x;
            if (lonDiff > 180) {
                lonDiff -= 360;
            } else if (lonDiff < -180) {
                lonDiff += 360;
            }

            if (lonDiff < 0) {
                right = x;
            } else if (lonDiff > 0) {
                left = x;
            }
        } else {
            double dl = angleDistance(x, left);
            double dr = angleDistance(x, right);
            // Only a point just outside one end satisfies a sum. A point inside the arc leaves the
            // longitudes unchanged.
            // Compared within the rounding the sums can carry, a few units in the last place of 360.
            if (Math.abs(dl + lonSpread - dr) <= 4 * Math.ulp(360.0)) {
                // For example, with left 0, right 10 and x -5, dl 5 plus the arc of 10 equals dr
                // 15, so left moves to -5.
                left -= dl;
                if (left < -180) {
                    left += 360;
                }
            } else if (Math.abs(dr + lonSpread - dl) <= 4 * Math.ulp(360.0)) {
                right += dr;
                if (right > 180) {
                    right -= 360;
                }
            }
        }
        if (y > top) {
            top = y;
        } else if (y < bottom) {
            bottom = y;
        }
    }

    public double arcLength() {
        // For example, left 170 and right -170 give -340, and adding 360 gives 20.
        double s = right - left;
        return s < 0 ? s + 360 : s;
    }
}

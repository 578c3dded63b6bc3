/*
 * Projects every point to flat metres, then marks which points to keep and copies those, in their
 * original order, into a new list. mark works on index ranges kept on an explicit stack. For each
 * range it finds the inner point farthest from the line through the range's ends. If that distance
 * is above the tolerance, the point is kept and the range is split there.
 */
package workout;

import java.util.ArrayList;
import java.util.List;

import app.track.AngleRange;
import app.track.GeoPoint;

/**
 * Thins a route before it is saved (Douglas-Peucker): points closer than the tolerance, in metres,
 * to the line through their neighbours are dropped. Positions are projected flat around the middle
 * latitude of the route's bounds.
 */
public class PathSimplifier {
    /**
     * Metres in one degree of latitude. A degree of longitude is this times the cosine of the
     * latitude.
     */
    private static final double METRES_PER_DEGREE = 111320.0;

    public static List<GeoPoint> simplify(List<GeoPoint> points, double tolerance, AngleRange bounds) {
        int n = points.size();
        // With two or fewer points there is nothing between the ends to drop. A new list is
        // returned rather than the input list itself.
        if (n < 3) {
            return new ArrayList<>(points);
        }
        // Without bounds, the first point's latitude is used. At 60° the cosine is 0.5, so a
        // degree of longitude counts as 55,660 m.
        double cosLat = Math.cos(Math.toRadians(bounds != null ? bounds.centerY() : points.get(0).latitude));
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            GeoPoint p = points.get(i);
            x[i] = p.longitude * METRES_PER_DEGREE * cosLat;
            y[i] = p.latitude * METRES_PER_DEGREE;
        }
        boolean[] keep = new boolean[n];
        // Both ends are always kept, so a route of three or more points keeps at least two.
        keep[0] = keep[n - 1] = true;
        mark(x, y, 0, n - 1, tolerance, keep);
        List<GeoPoint> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (keep[i]) {
                result.add(points.get(i));
            }
        }
        return result;
    }

    private static void mark(double[] x, double[] y, int first, int last, double tolerance, boolean[] keep) {
        // Holds pairs of (first, last) indices. Each pair is pushed first then last and popped in
        // reverse.
        int[] stack = new int[2 * x.length];
        int top = 0;
        stack[top++] = first;
        stack[top++] = last;
        while (top > 0) {
            int b = stack[--top];
            int a = stack[--top];
            double dx = x[b] - x[a];
            double dy = y[b] - y[a];
            double len = Math.hypot(dx, dy);
            double worst = -1;
            int index = -1;
            for (int i = a + 1; i < b; i++) {
                // If the ends coincide (length 0), the distance is measured to that end point.
                // Otherwise the cross product divided by the length gives the perpendicular
                // distance to the line through the ends. Example: ends (0,0) and (10,0) with point
                // (5,3) give |0·5 − 10·3| / 10 = 3 m.
                double d = len == 0 ? Math.hypot(x[i] - x[a], y[i] - y[a])
                        : Math.abs(dy * (x[i] - x[a]) - dx * (y[i] - y[a])) / len;
                if (d > worst) {
                    worst = d;
                    index = i;
                }
            }
            // A distance exactly equal to the tolerance is dropped. index stays −1 only when the
            // ends are adjacent and have no point between them.
            if (index >= 0 && worst > tolerance) {
                keep[index] = true;
                // The kept point is pushed twice because it ends one sub-range and starts the
                // other.
                stack[top++] = a;
                stack[top++] = index;
                stack[top++] = index;
                stack[top++] = b;
            }
        }
    }
}

/*
 * Stores the western and eastern longitudes, the Mercator values of the southern and northern
 * latitudes, and the four corner pixels once. project then turns any point into fractions tx and
 * ty across the area and blends the corner pixels by those fractions. Only the southwest and
 * northeast coordinates set the bounds.
 */
package workout2;

import android.graphics.Point;

import app.track.GeoPoint;

/**
 * Projects latitude/longitude to view pixels without the map, from the four corners of the visible
 * area as the map projected them once (so a worker thread can project a whole route). Longitude is
 * linear across the area and latitude follows the Mercator scale; the result is interpolated
 * between the four corner pixels.
 */
public class PointProjector {
    private final double west;
    private final double east;
    private final double south;
    private final double north;
    private final Point sw;
    private final Point nw;
    private final Point ne;
    private final Point se;

    public PointProjector(GeoPoint southwest, GeoPoint northwest, GeoPoint northeast, GeoPoint southeast,
                          Point swPoint, Point nwPoint, Point nePoint, Point sePoint) {
        west = southwest.longitude;
        east = northeast.longitude;
        south = mercator(southwest.latitude);
        north = mercator(northeast.latitude);
        sw = swPoint;
        nw = nwPoint;
        ne = nePoint;
        se = sePoint;
    }

    /**
     * ln(tan(π/4 + φ/2)) is 0 at the equator and grows without limit toward ±90°.
     */
    private static double mercator(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    /** Returns {x, y} in view pixels. */
    public float[] project(GeoPoint point) {
        double lonSpan = east - west;
        // A negative span means the area crosses the 180° meridian: west 170 and east −170 give a
        // span of 20.
        if (lonSpan < 0) {
            lonSpan += 360;
        }
        double dLon = point.longitude - west;
        // dLon is wrapped into a 360° window centred on the middle of the area. In the example
        // above, longitude −175 gives −345, plus 360 is 15, so tx is 0.75.
        if (dLon < lonSpan / 2 - 180) {
            dLon += 360;
        } else if (dLon >= lonSpan / 2 + 180) {
            dLon -= 360;
        }
        // A zero span or a zero Mercator height sets that fraction to 0 instead of dividing by
        // zero.
        double tx = lonSpan == 0 ? 0 : dLon / lonSpan;
        double ty = north == south ? 0 : (mercator(point.latitude) - south) / (north - south);
        // Bilinear blend: tx 0, ty 0 gives the southwest pixel, and tx 1, ty 1 the northeast one.
        // Points outside the area give fractions outside 0 to 1, so the result extrapolates beyond
        // the corners.
        double x = (1 - tx) * (1 - ty) * sw.x + tx * (1 - ty) * se.x + tx * ty * ne.x + (1 - tx) * ty * nw.x;
        double y = (1 - tx) * (1 - ty) * sw.y + tx * (1 - ty) * se.y + tx * ty * ne.y + (1 - tx) * ty * nw.y;
        return new float[]{(float) x, (float) y};
    }
}

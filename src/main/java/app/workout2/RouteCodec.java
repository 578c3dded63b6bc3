/*
 * Converts a list of points to and from compact text. Coordinates are scaled to integers, stored
 * as deltas, zigzag-signed and written as printable characters in 5-bit chunks. decodeRoute
 * appends to the caller's list rather than replacing its contents.
 */
package app.workout2;

import java.util.List;

import app.track.GeoPoint;

/**
 * The route text of a saved workout ("route_txt"): points in the encoded polyline format, each
 * latitude and longitude as the difference from the point before, in 1e-5 degrees.
 */
public class RouteCodec {
    public static String encodeRoute(List<GeoPoint> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (GeoPoint point : points) {
            // Each delta is taken from the rounded previous value, so rounding errors do not add
            // up along the route.
            long lat = Math.round(point.latitude * 1e5);
            long lon = Math.round(point.longitude * 1e5);
            encode(lat - lastLat, out);
            encode(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    public static void decodeRoute(String text, List<GeoPoint> points) {
        // A one-element array lets decode advance the shared read position between calls.
        int[] index = {0};
        long lat = 0;
        long lon = 0;
        while (index[0] < text.length()) {
            lat += decode(text, index);
            lon += decode(text, index);
            points.add(new GeoPoint(lat / 1e5, lon / 1e5));
        }
    }

    private static void encode(long value, StringBuilder out) {
        // Zigzag step: the sign moves into the lowest bit, so -1 becomes 1 and 1 becomes 2.
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            // Every chunk except the last carries the 0x20 continuation bit, and adding 63 keeps
            // the characters printable. Example: a delta of 1 becomes 2 and is written as the
            // single character 'A'.
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static long decode(String text, int[] index) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            b = text.charAt(index[0]++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index[0] < text.length());
        // Undoes the zigzag: an odd result is negative, so 1 gives -1 and 2 gives 1.
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}

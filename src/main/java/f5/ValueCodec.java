/*
 * Returns its argument unchanged, null included; the private constructor keeps the class
 * static-only.
 */
package f5;

/**
 * Stand-in for the program's decoder of the ad unit ids that its ad config hides: it hands its
 * argument back, nothing is decoded (as app.lifecycle.TextDecoder).
 */
public final class ValueCodec {
    private ValueCodec() {
    }

    public static String transform(String value) {
        return value;
    }
}

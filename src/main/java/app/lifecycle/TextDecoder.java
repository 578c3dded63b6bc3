/*
 * decode returns its text argument unchanged and never reads key.
 */
package app.lifecycle;

/**
 * Stand-in for the program's string decoder: the encoded strings are not decoded here,
 * each call hands its argument back unchanged.
 */
public final class TextDecoder {
    private TextDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }
}

/*
 * decode ignores key and returns text as given, so null gives null and the result equals the input
 * for any key.
 */
package strings;

/**
 * Stand-in for the program's second string decoder: the encoded strings are not decoded here,
 * each call hands its argument back unchanged.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }
}

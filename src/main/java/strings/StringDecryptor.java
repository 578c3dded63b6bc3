/*
 * decrypt ignores key and returns the same text object, null included, so callers get their input
 * back as it was.
 */
package strings;

/**
 * Stand-in for the program's string decoder (like app.lifecycle.TextDecoder): the encoded strings
 * are not decoded here, each call hands its argument back unchanged.
 */
public final class StringDecryptor {
    private StringDecryptor() {
    }

    public static String decrypt(String text, String key) {
        return text;
    }
}

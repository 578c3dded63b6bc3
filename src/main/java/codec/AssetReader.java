/*
 * Static hook with an empty body, so a caller's buffer is left exactly as it was read.
 */
package codec;

/**
 * Stand-in for the program's hidden asset decoder that CountingInputStream calls on each chunk it
 * reads: it decodes nothing and leaves the bytes as they were read.
 */
public final class AssetReader {
    /**
     * Private constructor, since the class only offers a static method.
     */
    private AssetReader() {
    }

    public static void onBytesRead(byte[] buffer, int offset, int length, long position) {
    }
}

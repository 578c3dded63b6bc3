package app.bits;

/** Packs small values into fixed-width fields of an int; field i covers bits i*width .. i*width+width-1. */
public class BitUtils {

    public static int extractBits(int bits, int index, int width) {
        return (bits >>> (index * width)) & ((1 << width) - 1);
    }

    public static int setBits(int bits, int index, int value, int width) {
        int mask = ((1 << width) - 1) << (index * width);
        return (bits & ~mask) | ((value << (index * width)) & mask);
    }
}

/*
 * Stateless static helpers.
 */
package app.random;

/**
 * Creates the seeded generators and holds the bit helpers that the random classes share.
 */
public final class RandomFactory {
    private RandomFactory() {
    }

    /** A generator seeded from the two halves of seed. */
    public static BaseRandom create(long seed) {
        // The low 32 bits of seed become the first argument and the high 32 bits the second.
        // Example: seed 0x0000000500000003 gives 3 and 5.
        return new XorShiftRandom((int) seed, (int) (seed >> 32));
    }

    /** The upper bitCount bits of value, or 0 when bitCount is 0. */
    public static int takeUpperBits(int value, int bitCount) {
        // -bitCount >> 31 is all ones for 1..32 and 0 for 0. That masks the 0 case, where Java
        // reduces a shift by 32 to no shift. Example: value 0xF0000000 with bitCount 4 gives 0xF.
        return (value >>> (32 - bitCount)) & (-bitCount >> 31);
    }

    public static void checkRangeBounds(int from, int until) {
        if (until <= from) {
            throw new IllegalArgumentException("Random range is empty: [" + from + ", " + until + ").");
        }
    }

    public static int fastLog2(int value) {
        // This is the floor of log2 for positive input, so 8 and 15 both give 3.
        return 31 - Integer.numberOfLeadingZeros(value);
    }
}

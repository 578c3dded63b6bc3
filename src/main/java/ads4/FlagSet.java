/*
 * Wraps an int bitmask and decodes bits 0 through 13 into fourteen final booleans at construction,
 * so each check is a field read. Higher bits stay in bits but have no boolean. LARGE (0x1000) sets
 * only hasFlag4096, and SMALL (0x40) sets only hasFlag64.
 */
package ads4;

public class FlagSet {
    public final int bits;

    public static final FlagSet LARGE = new FlagSet(4096);
    public static final FlagSet SMALL = new FlagSet(64);

    /**
     * For example, FlagSet(5) sets hasFlag1 and hasFlag4 and leaves the rest false.
     */
    public FlagSet(int flags) {
        bits = flags;

        hasFlag1 = (bits & 1) == 1;
        hasFlag2 = (bits & 2) == 2;
        hasFlag4 = (bits & 4) == 4;
        hasFlag8 = (bits & 8) == 8;
        hasFlag16 = (bits & 0x10) == 0x10;
        hasFlag32 = (bits & 0x20) == 0x20;
        hasFlag64 = (bits & 0x40) == 0x40;
        hasFlag128 = (bits & 0x80) == 0x80;
        hasFlag256 = (bits & 0x100) == 0x100;
        hasFlag512 = (bits & 0x200) == 0x200;
        hasFlag1024 = (bits & 0x400) == 0x400;
        hasFlag2048 = (bits & 0x800) == 0x800;
        hasFlag4096 = (bits & 0x1000) == 0x1000;
        hasFlag8192 = (bits & 0x2000) == 0x2000;
    }

    public final boolean hasFlag8192;
    public final boolean hasFlag4096;
    public final boolean hasFlag2048;
    public final boolean hasFlag1024;
    public final boolean hasFlag512;
    public final boolean hasFlag256;
    public final boolean hasFlag128;
    public final boolean hasFlag64;
    public final boolean hasFlag32;
    public final boolean hasFlag16;
    public final boolean hasFlag8;
    public final boolean hasFlag4;
    public final boolean hasFlag2;
    public final boolean hasFlag1;

    public int getBits() {
        return bits;
    }

    /**
     * Builds a new instance on every call, with no caching.
     */
    public static FlagSet of(final int flags) {
        return new FlagSet(flags);
    }
}

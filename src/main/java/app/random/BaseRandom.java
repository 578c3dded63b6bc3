package app.random;

import java.io.Serializable;


public abstract class BaseRandom extends kotlin.random.Random {

    public static final BaseRandom getPlatform() {
        return platform;
    }

    public abstract int nextBits(int i);

    public abstract int nextInt2();

    public static final DelegatingRandom defaultInstance = new DelegatingRandom();

    private static final BaseRandom platform = new ThreadLocalJavaRandom();

    public int nextIntBelow(int i) {
        return nextIntInRange(0, i);
    }

    public int nextIntInRange(int i, int i2) {
        int iNextInt2;
        boolean z;
        RandomFactory.checkRangeBounds(i, i2);
        int i3 = i2 - i;
        // Bounds are checked first, so a width at or below zero (other than MIN_VALUE) means i2 -
        // i overflowed; full ints are drawn until one lands in [i, i2).
        if (i3 <= 0 && i3 != Integer.MIN_VALUE) {
            do {
                iNextInt2 = nextInt2();
                z = false;
                if (i <= iNextInt2 && iNextInt2 < i2) {
                    z = true;
                }
            } while (!z);
            return iNextInt2;
        }
        // (-w & w) == w holds only when w is a power of two, e.g. 8 & -8 = 8; then fastLog2(w)
        // random bits give an exact uniform offset without rejection.
        if (((-i3) & i3) == i3) {
            return i + nextBits(RandomFactory.fastLog2(i3));
        }
        while (true) {
            // The shift leaves a non-negative 31-bit value. The sum goes negative only for draws
            // in the last partial block of size w, which are rejected to keep i + r % w uniform.
            int i4 = nextInt2() >>> 1;
            int i5 = i4 % i3;
            if ((i4 - i5) + (i3 - 1) >= 0) {
                return i + i5;
            }
        }
    }

    /**
     * Forwards every call to the platform instance, so DEFAULT shares that generator's state.
     */
    public static final class DelegatingRandom extends BaseRandom implements Serializable {
        private DelegatingRandom() {
        }

        @Override
        public int nextBits(int i) {
            return BaseRandom.getPlatform().nextBits(i);
        }

        @Override
        public float nextFloat() {
            return BaseRandom.getPlatform().nextFloat();
        }

        @Override
        public int nextInt2() {
            return BaseRandom.getPlatform().nextInt2();
        }

        @Override
        public int nextIntBelow(int i) {
            return BaseRandom.getPlatform().nextIntBelow(i);
        }

        @Override
        public int nextIntInRange(int i, int i2) {
            return BaseRandom.getPlatform().nextIntInRange(i, i2);
        }
    }

    public float nextFloat() {
        // 24 bits fill a float's significand exactly; dividing by 2^24 gives a value in [0, 1).
        return ((float) nextBits(24)) / (1 << 24);
    }
}

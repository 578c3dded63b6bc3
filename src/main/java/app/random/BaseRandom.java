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

    public int nextIntBelow(int until) {
        return nextIntInRange(0, until);
    }

    public int nextIntInRange(int from, int until) {
        int value;
        boolean inRange;
        RandomFactory.checkRangeBounds(from, until);
        int width = until - from;
        // Bounds are checked first, so a width at or below zero (other than MIN_VALUE) means until -
        // from overflowed; full ints are drawn until one lands in [from, until).
        if (width <= 0 && width != Integer.MIN_VALUE) {
            do {
                value = nextInt2();
                inRange = false;
                if (from <= value && value < until) {
                    inRange = true;
                }
            } while (!inRange);
            return value;
        }
        // (-w & w) == w holds only when w is a power of two, e.g. 8 & -8 = 8; then fastLog2(w)
        // random bits give an exact uniform offset without rejection.
        if (((-width) & width) == width) {
            return from + nextBits(RandomFactory.fastLog2(width));
        }
        while (true) {
            // The shift leaves a non-negative 31-bit value. The sum goes negative only for draws
            // in the last partial block of size w, which are rejected to keep from + r % w uniform.
            int draw = nextInt2() >>> 1;
            int remainder = draw % width;
            if ((draw - remainder) + (width - 1) >= 0) {
                return from + remainder;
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

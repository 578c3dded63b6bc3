/*
 * A five-word xorshift generator combined with a Weyl counter that grows by 362437 on each step.
 * Each nextInt2 moves the state words down one slot and computes a new last word from the old
 * first and last words. The two-int constructor fills in the rest of the state. Every construction
 * rejects an all-zero state and throws away 64 outputs before use.
 */
package app.random;

import java.io.Serializable;

public final class XorShiftRandom extends BaseRandom implements Serializable {
    private static final SeedHolder COMPANION = new SeedHolder();
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;
    private int weylCounter;

    public XorShiftRandom(int i, int i2) {
        // c and d start at zero and e is the complement of i, so at least one of a and e is
        // non-zero and this constructor never throws.
        this(i, i2, 0, 0, ~i, (i << 10) ^ (i2 >>> 4));
    }

    public XorShiftRandom(int a, int b, int c, int d, int e, int counter) {
        this.stateA = a;
        this.stateB = b;
        this.stateC = c;
        this.stateD = d;
        this.stateE = e;
        this.weylCounter = counter;

        // The counter is not part of this check; an all-zero set of xorshift words would stay zero
        // on every step.
        if ((a | b | c | d | e) == 0) {
            throw new IllegalArgumentException("Initial state must have at least one non-zero element.");
        }

        // Warm up the generator before first use.
        for (int i = 0; i < 64; i++) {
            nextInt2();
        }
    }

    @Override
    public int nextBits(int i) {
        return RandomFactory.takeUpperBits(nextInt2(), i);
    }

    @Override
    public int nextInt2() {
        int i = this.stateA;
        int i2 = i ^ (i >>> 2);
        this.stateA = this.stateB;
        this.stateB = this.stateC;
        this.stateC = this.stateD;
        int i3 = this.stateE;
        this.stateD = i3;
        int i4 = ((i2 ^ (i2 << 1)) ^ i3) ^ (i3 << 4);
        this.stateE = i4;
        int i5 = this.weylCounter + 362437;
        this.weylCounter = i5;
        // The output is the counter plus the new word, and int overflow wraps around.
        return i5 + i4;
    }

    private static final class SeedHolder {
        private SeedHolder() {
        }
    }
}

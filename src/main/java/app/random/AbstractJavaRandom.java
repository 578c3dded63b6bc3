/*
 * Adapts a java.util.Random, supplied by subclasses through getJavaRandom, to BaseRandom. nextBits
 * passes a full nextInt and the bit count to RandomFactory.takeUpperBits, and the other methods
 * forward directly.
 */
package app.random;

import java.util.Random;

public abstract class AbstractJavaRandom extends BaseRandom {
    @Override
    public int nextBits(int i) {
        return RandomFactory.takeUpperBits(getJavaRandom().nextInt(), i);
    }

    @Override
    public float nextFloat() {
        return getJavaRandom().nextFloat();
    }

    public abstract Random getJavaRandom();

    @Override
    public int nextInt2() {
        return getJavaRandom().nextInt();
    }

    @Override
    public int nextIntBelow(int i) {
        return getJavaRandom().nextInt(i);
    }
}

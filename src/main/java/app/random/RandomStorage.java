/*
 * Each thread lazily gets its own Random on its first get().
 */
package app.random;

import java.util.Random;

/**
 * One java.util.Random per thread for ThreadLocalJavaRandom.
 */
final class RandomStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}

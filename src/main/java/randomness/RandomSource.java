package randomness;

import android.os.SystemClock;

import java.util.Random;

/*
 * Shared pseudo-random source seeded from the elapsed realtime clock.
 */

public class RandomSource {

    private Random random;

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized RandomSource getInstance() {
        if (instance == null)
            instance = new RandomSource();
        return instance;
    }

    private static RandomSource instance = null;

    public RandomSource() {
        // Instances created at the same elapsed time produce the same sequence.
        random = new Random(SystemClock.elapsedRealtime());
    }

    public static Random getRandom() {
        return getInstance().random;
    }

    /**
     * Return a random value selected at equal probability from a set
     */
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    /**
     * Return a random value from a uniform distribution between 0 and 1
     */
    public double nextDouble() {
        return random.nextDouble();
    }

    /**
     * Return a random value from a uniform distribution between min and max
     */
    public double nextDoubleInRange(double min, double max) {
        // Equal bounds return min without drawing.
        if (min == max)
            return min;
        return ((max - min) * nextDouble()) + min;
    }

    /**
     * Selects a random integer modulo n
     */
    public int nextIndex(int n) {
        // n of 0 returns 0 without drawing.
        if (n == 0) return 0;
        // one value is drawn and discarded first
        random.nextInt();
        return Math.abs(random.nextInt()) % n;
    }
}

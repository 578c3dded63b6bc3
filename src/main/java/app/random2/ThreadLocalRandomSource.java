/*
 * Implements wh.a_2 with ThreadLocalRandom, so each thread draws from its own generator and the
 * instance keeps no state.
 */
package app.random2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import th.k_2;

public final class ThreadLocalRandomSource extends wh.a_2 {
    public ThreadLocalRandomSource() {
    }

    @Override  // wh.a_2
    public int f(int i, int i2) {
        // The lower bound is inclusive and the upper bound exclusive, so f(1, 4) returns 1, 2 or
        // 3; ThreadLocalRandom throws IllegalArgumentException when i is not less than i2.
        return ThreadLocalRandom.current().nextInt(i, i2);
    }

    @Override  // wh.a_2
    public Random g() {
        // The Random returned belongs to the calling thread and should not be handed to other
        // threads.
        ThreadLocalRandom threadLocalRandomCurrent = ThreadLocalRandom.current();
        k_2.f(threadLocalRandomCurrent, "current()");
        return threadLocalRandomCurrent;
    }
}

/*
 * Gives AbstractJavaRandom the Random held in its RandomStorage, cast from the stored object on
 * each call.
 */
package app.random;

import java.util.Random;

public final class ThreadLocalJavaRandom extends AbstractJavaRandom {
    private final RandomStorage randomStorage = new RandomStorage();

    @Override
    public Random getJavaRandom() {
        Object obj = this.randomStorage.get();
        return (Random) obj;
    }
}

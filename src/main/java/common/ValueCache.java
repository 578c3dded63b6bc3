/*
 * Holds a process-wide map of cached values that reset empties under the class lock.
 */
package common;

import java.util.HashMap;
import java.util.Map;

/**
 * Values worked out once per process; FeatureFlags.initialize empties it so they are worked out again.
 */
public class ValueCache {
    private static final Map<String, Object> values = new HashMap<>();

    /**
     * Static synchronized, so it locks on the class object, and any other guarded access to values
     * must lock the same class.
     */
    public static synchronized void reset() {
        values.clear();
    }
}

/*
 * Builds the three preset SyncConfig values that SyncConfigRepository uses when nothing is stored
 * and as the base that parsed JSON overwrites. Two are disabled with priority 2 and a 12-hour
 * start, syncing every 30 minutes or every 4 hours. The third is enabled with priority -1 and a
 * 30-minute sync.
 */
package app.config;

import java.util.concurrent.TimeUnit;

public final class SyncConfigFactory {
    public static final SyncConfig createDefaultConfig() {
        // Each call returns a new instance, so parseConfig can mutate the result without affecting
        // later callers.
        SyncConfig config = new SyncConfig(false, 2, TimeUnit.HOURS.toMillis(12), TimeUnit.MINUTES.toMillis(30));
        return config;
    }

    public static final SyncConfig createLongIntervalConfig() {
        SyncConfig config = new SyncConfig(false, 2, TimeUnit.HOURS.toMillis(12), TimeUnit.HOURS.toMillis(4));
        return config;
    }

    public static final SyncConfig createEnabledConfig() {
        SyncConfig config = new SyncConfig(true, -1, TimeUnit.HOURS.toMillis(12), TimeUnit.MINUTES.toMillis(30));
        return config;
    }
}

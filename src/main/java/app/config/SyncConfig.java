/*
 * Mutable holder of one sync schedule: an enabled flag, a priority, start and sync times in
 * milliseconds, and a short and a long delay. The constructor takes the first four, and the two
 * delays start at fixed defaults that only the setters change. equals and hashCode use only
 * enabled, priority, startMillis and syncMillis. Two instances that differ only in their delays
 * therefore compare equal and hash alike.
 */
package app.config;

import java.util.concurrent.TimeUnit;

import app.lifecycle.TextDecoder;

public final class SyncConfig {
    private boolean enabled;

    private int priority;

    private long startMillis;

    private long syncMillis;

    private long shortDelay;

    private long longDelay;

    public SyncConfig(boolean enabled, int priority, long startMillis, long syncMillis) {
        this.enabled = enabled;
        this.priority = priority;
        this.startMillis = startMillis;
        this.syncMillis = syncMillis;
        // The delays ignore the constructor arguments: 4800 ms and four hours (14,400,000 ms).
        // SyncConfigRepository.parseConfig overwrites both from stored JSON.
        this.shortDelay = 4800L;
        this.longDelay = TimeUnit.HOURS.toMillis(4);
    }


    public final long getSyncMillis() {
        return this.syncMillis;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final long getStartMillis() {
        return this.startMillis;
    }

    public final long getLongDelay() {
        return this.longDelay;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }



    public final long getShortDelay() {
        return this.shortDelay;
    }

    public final void setSyncMillis(long syncMillis) {
        this.syncMillis = syncMillis;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }



    public final void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public final void setLongDelay(long longDelay) {
        this.longDelay = longDelay;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setShortDelay(long shortDelay) {
        this.shortDelay = shortDelay;
    }


    public String toString() {
        // Writes all six fields in declaration order between braces, joined by decoded separator
        // strings. Unlike equals, it includes both delays.
        StringBuilder builder = (new StringBuilder("{")).append(this.enabled).append(TextDecoder.decode("Uyw=","testflag")).append(this.priority).append(TextDecoder.decode("Uyw=","testflag")).append(this.startMillis).append(TextDecoder.decode("Uyw=","testflag")).append(this.syncMillis).append(TextDecoder.decode("Uyw=","testflag")).append(this.shortDelay).append(TextDecoder.decode("XyA=","testflag")).append(this.longDelay);
        return builder.append("}").toString();
    }


    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SyncConfig)) {
            return false;
        } else {
            SyncConfig that = (SyncConfig)other;
            // The fields are compared in a fixed order, and the first mismatch returns false.
            // shortDelay and longDelay are never compared, which keeps this consistent with
            // hashCode.
            if (this.enabled != that.enabled) {
                return false;
            } else if (this.priority != that.priority) {
                return false;
            } else if (this.startMillis != that.startMillis) {
                return false;
            } else {
                return this.syncMillis == that.syncMillis;
            }
        }
    }

    public int hashCode() {
        // enabledBits is already 1 or 0, so both branches give result the same value.
        int enabledBits = this.enabled ? 1 : 0;
        int result;
        if (enabledBits != 0) {
            result = 1;
        } else {
            result = enabledBits;
        }

        int startHash = Long.hashCode(this.startMillis);
        int syncHash = Long.hashCode(this.syncMillis);
        // Uses the usual 31-multiplier combination over the same four fields equals compares, with
        // Long.hashCode folding each long into an int. For example, enabled true, priority 2 and
        // both times 0 give ((1*31+2)*31+0)*31+0 = 31713.
        return ((result * 31 + this.priority) * 31 + startHash) * 31 + syncHash;
    }
}

/*
 * Supplies the timestamp and sequence pair that EntryStore orders and matches on.
 */
package app.track;

public interface Timestamped {
    int getSequence();
    long getTimestamp();
}

/*
 * Records (timestamp, sequence) pairs and tells whether a track point's pair is among them.
 * Entries are ordered by timestamp and then by sequence. sort must run after the last add and
 * before contains, because the binary search in contains relies on that order.
 */
package app.track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntryStore {
    /**
     * One comparator serves both Entry and TrackPoint, since it reads only the Timestamped pair.
     */
    private static EntryComparator comparator = new EntryComparator();

    private List<Entry> entries;

    public EntryStore() {
        entries = new ArrayList<Entry>();
    }

    public void add(long timestamp, int sequence) {
        entries.add(new Entry(timestamp, sequence));
    }

    public boolean contains(TrackPoint point) {
        // The other TrackPoint fields play no part in the match.
        return Collections.binarySearch(entries, point, comparator) >= 0;
    }

    public void sort() {
        Collections.sort(entries, comparator);
    }

    private static class EntryComparator implements Comparator<Timestamped> {
        /**
         * Equal timestamps fall through to the sequence comparison, and 0 comes back only when
         * both match.
         */
        @Override
        public int compare(Timestamped a, Timestamped b) {
            if (a.getTimestamp() > b.getTimestamp()) {
                return 1;
            } else if (a.getTimestamp() < b.getTimestamp()) {
                return -1;
            } else {
                if (a.getSequence() > b.getSequence()) {
                    return 1;
                } else if (a.getSequence() < b.getSequence()) {
                    return -1;
                }
            }
            return 0;
        }
    }

    /**
     * An immutable pair, and only add creates one.
     */
    static class Entry implements Timestamped {
        final long timestamp;
        final int sequence;

        private Entry(long timestamp, int sequence) {
            this.timestamp = timestamp;
            this.sequence = sequence;
        }

        @Override
        public int getSequence() {
            return sequence;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }
}

/*
 * Storage contract for transport events keyed by transport context: persist stores an event and
 * returns its record, and deleteEvents and recordFailure act on such records. A next call time is
 * kept per context.
 */
package transport.storage;

import i5.i_2;
import i5.p_2;

import java.io.Closeable;

public interface EventStore extends Closeable {

    Iterable<PersistedEvent> getEventsFor(p_2 transportContext);

    Iterable<p_2> getAllTransportContexts();

    boolean hasPendingEvents(p_2 transportContext);

    PersistedEvent persist(p_2 transportContext, i_2 event);

    void deleteEvents(Iterable<PersistedEvent> events);

    void recordFailure(Iterable<PersistedEvent> events);

    void setNextCallTime(p_2 transportContext, long callTimeMs);

    long getNextCallTime(p_2 transportContext);

    int cleanUp();
}

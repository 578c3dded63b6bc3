/*
 * Immutable PersistedEvent holding an id, a transport context and an event. The constructor
 * rejects a null context or event, so equals, hashCode and toString use those fields without null
 * checks.
 */
package transport.storage;

import i5.i_2;
import i5.p_2;

import java.util.Objects;

final class PersistedEventValue extends PersistedEvent {

    private final long eventId;
    private final p_2 transportContext;
    private final i_2 event;

    PersistedEventValue(long eventId, p_2 transportContext, i_2 event) {
        this.eventId = eventId;
        Objects.requireNonNull(transportContext, "Null transportContext");
        this.transportContext = transportContext;
        Objects.requireNonNull(event, "Null event");
        this.event = event;
    }

    @Override
    public i_2 getEvent() {
        return event;
    }

    @Override
    public long getId() {
        return eventId;
    }

    @Override
    public p_2 getTransportContext() {
        return transportContext;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any PersistedEvent through its getters, so another implementation with
        // the same id, context and event is equal.
        if (o instanceof PersistedEvent) {
            PersistedEvent that = (PersistedEvent) o;
            return this.eventId == that.getId()
                && this.transportContext.equals(that.getTransportContext())
                && this.event.equals(that.getEvent());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its halves (id (1L << 32) | 5 gives 1 ^ 5 =
        // 4), then mixes in each field by multiplying by 1000003 and xoring. This uses the same
        // fields as equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((eventId >>> 32) ^ eventId);
        h$ *= 1000003;
        h$ ^= transportContext.hashCode();
        h$ *= 1000003;
        h$ ^= event.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "PersistedEvent{"
            + "id=" + eventId
            + ", "
            + "transportContext=" + transportContext
            + ", "
            + "event=" + event
            + "}";
    }
}

/*
 * Holds one ad configuration made through create from a type id and a key. It keeps a name-to-slot
 * lookup table, a ConfigStore tracker created with the object, and flags and timings that callers
 * read through getters and change through setters.
 */
package ads4;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdConfig {
    private final wd.ConfigStore tracker = new wd.ConfigStore();
    /**
     * Each single get or put is locked on the map, but iterating the values view returned by
     * getSlots is not locked.
     */
    private final Map<String, ae.AdSlot> slots = Collections.synchronizedMap(new HashMap<String, ae.AdSlot>());
    private String name;
    private int typeId;
    private int version;
    private int status;
    /**
     * Volatile, so a key set through setKey on one thread is seen by reads on other threads.
     */
    private volatile String key;
    /**
     * One day: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This is computed in int arithmetic and
     * fits below Integer.MAX_VALUE.
     */
    private long cacheTtlMillis = 1 * 24 * 60 * 60 * 1000;
    private boolean autoRefresh = true;
    private boolean enabled = true;
    /**
     * 360 seconds, which is six minutes.
     */
    private int timeoutSeconds = 60 * 6;

    /**
     * Private, so instances come only from create; name stays null and version stays 0.
     */
    private AdConfig(int id, String key) {
        this.status = 0;
        this.typeId = id;
        this.key = key;
    }

    public static AdConfig create(int id, String key) {
        return new AdConfig(id, key);
    }

    public ae.AdSlot getSlot(String slot) {
        // Lowercases the requested name before the lookup, so "Banner" and "banner" reach the same
        // entry; a null name throws NullPointerException.
        return slots.get(slot.toLowerCase());
    }

    public Collection<ae.AdSlot> getSlots() {
        // A live view backed by the map, not a copy.
        return slots.values();
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public wd.ConfigStore getTracker() {
        return tracker;
    }

    public String getKey() {
        return key;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}

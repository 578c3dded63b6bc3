/*
 * Holds the settings for one ad slot: an id, url and type fixed at construction, plus a mutable
 * timeout that starts at 10000, a priority, a label, a callback and a map of string extras. A
 * SlotCollection is created with each instance and handed out by reference through getConfig.
 * getExtras instead returns a new HashMap copy, so changing the returned map leaves the stored
 * extras alone.
 */
package ads4;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AdSlotConfig {
    public final String id;
    public final String type;
    public final HashMap<String, String> extras = new HashMap<>();
    public final String url;
    public final SlotCollection config = SlotCollection.create();
    public int timeout = 10000;
    public float priority = 0f;
    public String label;
    public UnitListener callback;

    public AdSlotConfig(String id, String url, String type) {
        this.id = id;
        this.url = url;
        this.type = type;
    }

    public static AdSlotConfig create(String id, String url, String type) {
        return new AdSlotConfig(id, url, type);
    }

    public String getType() {
        return type;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void putExtra(String key, String value) {
        // Null or empty keys are ignored. A null value removes the key instead of storing null, so
        // this method only ever puts non-null values.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getExtras() {
        // Copied on each call, so callers see a snapshot that later putExtra calls do not change.
        return new HashMap<>(extras);
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public float getPriority() {
        return priority;
    }

    public void setCallback(UnitListener callback) {
        this.callback = callback;
    }

    public UnitListener getCallback() {
        return callback;
    }

    public SlotCollection getConfig() {
        return config;
    }

    public int getTimeout() {
        return timeout;
    }
}

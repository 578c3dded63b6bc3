/*
 * Holds one setting record (key, Type, value and edit time) and round-trips it through a JSON
 * object with the fields "key", "type" (the enum name), "value" and "ts". fromJson and toJson
 * report any failure by returning null rather than throwing. Two records merge through mergeWith,
 * which checks sameKind first and then keeps the strictly later timestamp.
 */
package app.steps2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One setting of the "config" prefs as it is backed up and synced: key, value type, value and the
 * time it was last edited. Of two copies of a key, the later edit wins.
 */
public class ConfigItem {
    public enum Type {
        NONE, STRING, LONG, INT, FLOAT, BOOLEAN
    }

    public String key;
    public Type type;
    public Object value;
    public long timestamp;

    public ConfigItem(String key, Type type, Object value, long timestamp) {
        this.key = key;
        this.type = type;
        this.value = value;
        this.timestamp = timestamp;
    }

    /** Null when the object lacks a key, a known type or a value of that type. */
    public static ConfigItem fromJson(JSONObject json) {
        try {
            String key = json.getString("key");
            // Type.valueOf throws IllegalArgumentException for an unknown name, which is caught
            // below. NONE parses but falls into the default branch, so it also yields null.
            Type type = Type.valueOf(json.getString("type"));
            // A missing "ts" reads as 0, so such a record loses every merge against a copy with
            // any later stamp.
            long timestamp = json.optLong("ts", 0L);
            Object value;
            switch (type) {
                case STRING:
                    value = json.getString("value");
                    break;
                case LONG:
                    value = json.getLong("value");
                    break;
                case INT:
                    value = json.getInt("value");
                    break;
                case FLOAT:
                    // The value is read as a double and narrowed, so the stored object is a Float.
                    value = (float) json.getDouble("value");
                    break;
                case BOOLEAN:
                    value = json.getBoolean("value");
                    break;
                default:
                    return null;
            }
            return new ConfigItem(key, type, value, timestamp);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("type", type.name());
            json.put("value", value);
            json.put("ts", timestamp);
            return json;
        } catch (JSONException e) {
            // JSONObject.put throws for a null key or a non-finite number such as a NaN float, and
            // the caller then gets null.
            return null;
        }
    }

    public boolean sameKind(ConfigItem other) {
        return key.equals(other.key) && type == other.type;
    }

    /** Takes the other copy's value when it was edited later; true when this one changed. */
    public boolean mergeWith(ConfigItem other) {
        // Equal timestamps keep this copy. With this copy at ts 100, another at 100 returns false,
        // while one at 150 replaces the value and timestamp.
        if (!sameKind(other) || other.timestamp <= timestamp) {
            return false;
        }
        value = other.value;
        timestamp = other.timestamp;
        return true;
    }

    public String toDebugString() {
        return key + " " + type + " " + value + " @" + timestamp;
    }
}

/*
 * Enum of remote switches, each carrying the string key under which the config value is looked up.
 */
package app.strings;

/**
 * Remote switches that FeatureFlags.isEnabled reads by key; each is off unless the config turns it on.
 */
public enum RemoteFlag {
    /** Restart only the activities after a language change instead of the whole process. */
    SOFT_RESTART("soft_restart");

    public final String key;

    RemoteFlag(String key) {
        this.key = key;
    }
}

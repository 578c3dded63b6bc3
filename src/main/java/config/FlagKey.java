/*
 * Lists the switches in a fixed order whose ordinals index the flag caches, with COUNT last as
 * their size. fromIndex maps a slot back to its constant, the key is the lowercased name, and a
 * switch's default equals whether it is inverted.
 */
package config;

import android.content.Context;

import java.util.Locale;

/**
 * The on/off switches that remote config (or the debug settings list) turns, one slot each in
 * the flag caches. A switch is read under its key; an inverted switch is on unless its value is 0.
 */
public enum FlagKey {
    FORCED_L, FORCED_X, FLAG_C, FLAG_D, FLAG_E, FLAG_F, FLAG_H, FLAG_I, FLAG_K, FLAG_L, FLAG_M, FLAG_N,
    FLAG_S, FLAG_U, FLAG_V, FLAG_W, LEGACY_MODE, DEBUG_STEP, ALTERNATE_DEBUG, STEP_SENSOR, REMOTE_DISABLE,
    SERVICE, ENABLE_ONCE,
    /** Read by RateManager after a top rating. */
    SECOND_PROMPT,
    /** Shows the sub-options of the debug list; local only. */
    SUB_OPTIONS,
    /** Number of switches. */
    COUNT;

    /**
     * Throws ArrayIndexOutOfBoundsException for an index below 0 or above COUNT's ordinal; COUNT's
     * own index returns COUNT.
     */
    public static FlagKey fromIndex(int index) {
        return values()[index];
    }

    /** The config key; local switches have none. */
    public String getKey() {
        // Example: FLAG_C gives "flag_c". Locale.ROOT makes the lowercasing the same under every
        // device locale, Turkish included.
        return this == SUB_OPTIONS || this == COUNT ? "" : name().toLowerCase(Locale.ROOT);
    }

    /** Switches that are on unless turned off: the step sensor and the service may be used by default. */
    public boolean isInverted(Context context) {
        // The context is not read, so the answer is fixed per constant.
        return this == STEP_SENSOR || this == SERVICE;
    }

    public boolean getDefaultValue(Context context) {
        return isInverted(context);
    }

    /** Whether the debug list sets this switch through applyValue instead of its key. */
    public boolean isComputed() {
        return false;
    }

    public void applyValue(Context context, boolean value) {
    }

    public boolean isSubOption() {
        return false;
    }
}

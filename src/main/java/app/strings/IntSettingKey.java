/*
 * Enum of integer settings, each with a fixed default and a key that is its lowercased name.
 */
package app.strings;

import android.content.Context;

import java.util.Locale;

/**
 * The numbers that remote config (or the debug settings list) sets, one slot each in the number
 * cache: THRESHOLD_K is the free storage in MB below which the low-memory warning shows.
 */
public enum IntSettingKey {
    THRESHOLD_K(200), THRESHOLD_L(0), THRESHOLD_M(0), THRESHOLD_N(0),
    /** Number of settings. */
    COUNT(0);

    private final int defaultValue;

    IntSettingKey(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static IntSettingKey fromIndex(int index) {
        // COUNT is itself a constant, so index 4 returns COUNT, and any index below 0 or above 4
        // throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    public String getKey() {
        // Locale.ROOT keeps the mapping the same whatever the device language, so THRESHOLD_K
        // becomes "threshold_k".
        return name().toLowerCase(Locale.ROOT);
    }

    public int getDefault(Context context) {
        return defaultValue;
    }

    public int getDefaultValue(Context context) {
        return getDefault(context);
    }

    /** Number of choices in the debug list; 0 means any value may be typed. */
    public int getRange() {
        return 0;
    }
}

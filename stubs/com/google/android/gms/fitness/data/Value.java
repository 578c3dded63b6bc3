package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's Value (play-services-fitness, not served): one field's value.
 */
public final class Value {
    private final double value;

    Value(double value) {
        this.value = value;
    }

    public int asInt() {
        // Rounds any value, where real Fit throws for float fields.
        return (int) Math.round(value);
    }

    public float asFloat() {
        return (float) value;
    }
}

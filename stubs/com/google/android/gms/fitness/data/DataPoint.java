package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Fit's DataPoint (play-services-fitness, not served): one value of a data
 * type over a time interval.
 */
public final class DataPoint {
    private final DataType dataType;
    private final long startMillis;
    private final long endMillis;
    private final double value;

    DataPoint(DataType dataType, long startMillis, long endMillis, double value) {
        this.dataType = dataType;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Wraps the one stored number in a new Value per call; Google Fit keeps a Value per field.
     */
    public Value getValue(Field field) {
        if (field != dataType.getField()) {
            throw new IllegalArgumentException(field.getName() + " not a field of " + dataType.getName());
        }
        return new Value(value);
    }
}

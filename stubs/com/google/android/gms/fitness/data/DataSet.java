package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Fit's DataSet (play-services-fitness, not served): the points of one data
 * type.
 */
public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> points = new ArrayList<>();

    public DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(points);
    }

    /** Adds one point of this set's type. */
    public void add(long startMillis, long endMillis, double value) {
        points.add(new DataPoint(dataType, startMillis, endMillis, value));
    }
}

package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Fit's DataReadRequest (play-services-fitness, not served): which types to
 * aggregate, over which time range, in buckets of which length.
 */
public final class DataReadRequest {
    private final List<DataType> aggregatedTypes;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;
    private final boolean serverQueriesEnabled;

    private DataReadRequest(Builder builder) {
        aggregatedTypes = Collections.unmodifiableList(builder.aggregatedTypes);
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
        serverQueriesEnabled = builder.serverQueriesEnabled;
    }

    public List<DataType> getAggregatedDataTypes() {
        return aggregatedTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public boolean isServerQueriesEnabled() {
        return serverQueriesEnabled;
    }

    public static final class Builder {
        private final List<DataType> aggregatedTypes = new ArrayList<>();
        private long startMillis;
        private long endMillis;
        private long bucketMillis;
        private boolean serverQueriesEnabled;

        public Builder aggregate(DataSource dataSource) {
            // Keeps only the source's type, so reads sum every stored point of that type whichever
            // stream it came from, unlike Fit, which reads that one source.
            aggregatedTypes.add(dataSource.getDataType().getAggregateType());
            return this;
        }

        public Builder aggregate(DataType dataType) {
            aggregatedTypes.add(dataType.getAggregateType());
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            if (duration <= 0) {
                throw new IllegalArgumentException("Must specify a valid minimum duration for an activity segment: " + duration);
            }
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder enableServerQueries() {
            // Only records the flag: reads here always go to the on-device store, and no server is
            // ever asked.
            serverQueriesEnabled = true;
            return this;
        }

        public DataReadRequest build() {
            if (startMillis <= 0 || endMillis <= startMillis) {
                throw new IllegalStateException("Invalid start time: " + startMillis + ", end time: " + endMillis);
            }
            if (aggregatedTypes.isEmpty() || bucketMillis <= 0) {
                throw new IllegalStateException("Must specify aggregated data types and a bucketing strategy");
            }
            return new DataReadRequest(this);
        }
    }
}

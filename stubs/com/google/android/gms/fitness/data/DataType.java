package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit's DataType (play-services-fitness, not served): the step and calorie
 * types the app reads, with the aggregate type each one sums into and the OAuth scope that
 * guards it.
 */
public final class DataType {
    private static final String ACTIVITY_SCOPE = "https://www.googleapis.com/auth/fitness.activity.";

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS, null);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE =
            new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS, null);
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", Field.FIELD_CALORIES, null);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS, TYPE_STEP_COUNT_DELTA);
    public static final DataType AGGREGATE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", Field.FIELD_CALORIES, TYPE_CALORIES_EXPENDED);

    private final String name;
    private final Field field;
    private final DataType input;

    private DataType(String name, Field field, DataType input) {
        this.name = name;
        this.field = field;
        this.input = input;
    }

    public String getName() {
        return name;
    }

    Field getField() {
        return field;
    }

    /** The aggregate type that readData fills for a request on this type. */
    public DataType getAggregateType() {
        return this == TYPE_CALORIES_EXPENDED || this == AGGREGATE_CALORIES_EXPENDED
                ? AGGREGATE_CALORIES_EXPENDED : AGGREGATE_STEP_COUNT_DELTA;
    }

    /** The raw type whose stored points an aggregate of this type sums. */
    public DataType getRawType() {
        return input != null ? input
                : this == TYPE_STEP_COUNT_CUMULATIVE ? TYPE_STEP_COUNT_DELTA : this;
    }

    public String getScope(boolean write) {
        return ACTIVITY_SCOPE + (write ? "write" : "read");
    }
}
